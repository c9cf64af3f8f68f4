/*
 * Shows the settings menu for one camera, found through DeviceManager by the "did" string in the
 * starting intent, and closes at once when no device matches. After the lookup, initSettingView
 * binds each row of the layout, shows or hides some rows by the device's type number, and makes
 * this activity the click listener of every row. onClick then opens the matching settings screen
 * with the same "did", asks for confirmation before rebooting, or starts AlarmTimeActivity for a
 * result.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;

public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener{
	
	private DeviceManager deviceManager;
	/**
	 * Set once in onCreate; the click handlers read the device model from it, so it must be
	 * non-null before initSettingView runs.
	 */
	private Device device;
	
	/**
	 * Clickable rows of the settings layout, bound by id in initSettingView; each one gets this
	 * activity as its click listener.
	 */
	private FrameLayout setting_info;
	private FrameLayout wifiSettingBtn;
	private FrameLayout ftpSettingBtn;
	private FrameLayout userSettingBtn;
	private FrameLayout alarmSettingBtn;
	private FrameLayout mailSettingBtn;
	private FrameLayout sdcardSettingBtn;
	private FrameLayout timeSettingBtn;
	private FrameLayout advancedSettingBtn;
	private FrameLayout restartSrttingBtn;
	private FrameLayout settingMyTime;
	private FrameLayout apSettingBtn;
	private FrameLayout smartAlarmSettingBtn;
	private FrameLayout ddnsSettingBtn;
	private FrameLayout aliasSettingBtn;
	private FrameLayout setting_led;
	private FrameLayout setting_onvif;
	private FrameLayout languageSettingBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_setting_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		String did = this.getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		// Without a matching device there is nothing to configure, and returning here keeps
		// initSettingView from reading a null device.
		if(device==null){
			this.finish();
			return;
		}
		initSettingView();
	}
	
	/**
	 * Must run after device is set, since it reads the device name for the title and the device
	 * type to choose visible rows. For example, type 3 shows both the smart alarm and language
	 * rows, type 9 shows language but hides FTP, mail, AP and DDNS, and type 1 hides smart alarm
	 * and language while the other rows keep the layout's visibility.
	 */
	private void initSettingView(){
		initHeaderView();
		hideFunction();
		if(device!=null){
			// The title is the device name followed by the localized "setting" text.
			setTitleText(device.getDeviceModel().getDevName() + " " + getResources().getString(R.string.setting));
		}else{
			setTitleText(getResources().getString(R.string.setting));
		}
		setting_info = (FrameLayout)this.findViewById(R.id.setting_info);
		wifiSettingBtn = (FrameLayout)this.findViewById(R.id.setting_wifi);
		ftpSettingBtn = (FrameLayout)this.findViewById(R.id.setting_ftp);
		userSettingBtn = (FrameLayout)this.findViewById(R.id.setting_user);
		alarmSettingBtn = (FrameLayout)this.findViewById(R.id.setting_alerm);
		mailSettingBtn = (FrameLayout)this.findViewById(R.id.setting_mail);
		sdcardSettingBtn = (FrameLayout)this.findViewById(R.id.setting_sdcard);
		timeSettingBtn = (FrameLayout)this.findViewById(R.id.setting_time);
		advancedSettingBtn = (FrameLayout)this.findViewById(R.id.setting_advanced);
		restartSrttingBtn = (FrameLayout)this.findViewById(R.id.setting_restart_camera);
		settingMyTime = (FrameLayout)this.findViewById(R.id.setting_mytime);
		apSettingBtn = (FrameLayout)this.findViewById(R.id.setting_ap);
		smartAlarmSettingBtn = (FrameLayout)this.findViewById(R.id.setting_smart_alarm);
		ddnsSettingBtn = (FrameLayout)this.findViewById(R.id.setting_ddns);
		aliasSettingBtn = (FrameLayout)this.findViewById(R.id.setting_camera_alias);
		setting_led = (FrameLayout)this.findViewById(R.id.setting_led);
		setting_onvif = (FrameLayout)this.findViewById(R.id.setting_onvif);
		languageSettingBtn = (FrameLayout)this.findViewById(R.id.setting_language);
		if(device.getDeviceModel().getDeviceType()==3){
			smartAlarmSettingBtn.setVisibility(View.VISIBLE);
		}else{
			smartAlarmSettingBtn.setVisibility(View.GONE);
		}
		if(device.getDeviceModel().getDeviceType()==9||device.getDeviceModel().getDeviceType()==0||device.getDeviceModel().getDeviceType()==3){
			languageSettingBtn.setVisibility(View.VISIBLE);
		}else{
			languageSettingBtn.setVisibility(View.GONE);
		}
		// There is no else branch, so for other types these four rows keep the visibility set in
		// the layout.
		if(device.getDeviceModel().getDeviceType()==9||device.getDeviceModel().getDeviceType()==8){
			ftpSettingBtn.setVisibility(View.GONE);
			mailSettingBtn.setVisibility(View.GONE);
			apSettingBtn.setVisibility(View.GONE);
			ddnsSettingBtn.setVisibility(View.GONE);
		}
		// Listeners are attached even to rows hidden above; a GONE view receives no taps, so those
		// branches of onClick just never run.
		wifiSettingBtn.setOnClickListener(this);
		ftpSettingBtn.setOnClickListener(this);
		userSettingBtn.setOnClickListener(this);
		alarmSettingBtn.setOnClickListener(this);
		mailSettingBtn.setOnClickListener(this);
		sdcardSettingBtn.setOnClickListener(this);
		timeSettingBtn.setOnClickListener(this);
		apSettingBtn.setOnClickListener(this);
		smartAlarmSettingBtn.setOnClickListener(this);
		restartSrttingBtn.setOnClickListener(this);
		advancedSettingBtn.setOnClickListener(this);
		ddnsSettingBtn.setOnClickListener(this);
		aliasSettingBtn.setOnClickListener(this);
		languageSettingBtn.setOnClickListener(this);
		setting_info.setOnClickListener(this);
		setting_led.setOnClickListener(this);
		setting_onvif.setOnClickListener(this);
		settingMyTime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.setting_wifi){
			Intent intent = new Intent(this,SettingWifiActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_info){
			Intent intent = new Intent(this,SettingDeviceInfoActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_ftp){
			Intent intent = new Intent(this,SettingFtpActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_user){
			Intent intent = new Intent(this,SettingUserActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_alerm){
			Intent intent = new Intent(this,SettingAlarmActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_mail){
			Intent intent = new Intent(this,SettingMailActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_sdcard){
			Intent intent = new Intent(this,SettingSdcardActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_time){
			Intent intent = new Intent(this,SettingDateActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_ap){
			Intent intent = new Intent(this,SettingApActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_smart_alarm){
			Intent intent = new Intent(this,SettingSmartAlarmActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_ddns){
			Intent intent = new Intent(this,SettingDDNSActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_camera_alias){
			Intent intent = new Intent(this,SettingAliasActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_language){
			Intent intent = new Intent(this,DoorbellLanguageSettingActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_led){
			Intent intent = new Intent(this,SettingLedActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_onvif){
			Intent intent = new Intent(this,SettingOnvifActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_advanced){
			Intent intent = new Intent(this,SettingAdvancedActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			this.startActivity(intent);
		}else if(v.getId()==R.id.setting_restart_camera){
			// The reboot asks first: the dialog cannot be dismissed by back or outside taps,
			// Cancel only closes it, and OK sends the reboot and closes this screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit_show)
					.setMessage(R.string.sure_restart_device)
					.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// finish follows reboot() in the same click, so this screen
									// closes right after the request is made.
									device.reboot();
									DeviceSettingActivity.this.finish();
								}
							}).setNegativeButton(R.string.str_cancel, null);
			builder.setCancelable(false);
			builder.show();
		}else if(v.getId()==R.id.setting_mytime){
			// Unlike the other rows, this one is started for a result with request code 1; the
			// empty Bundle adds no extras beyond "did".
			Intent intent = new Intent(this, AlarmTimeActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			intent.putExtras(new Bundle());
			startActivityForResult(intent, 1);
		}
		
		
	}
}
