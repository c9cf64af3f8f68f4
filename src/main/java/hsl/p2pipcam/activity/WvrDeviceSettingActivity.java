/*
 * Settings menu for one device. It resolves the device from the "did" intent extra, then turns a
 * tap on any of ten rows into the launch of a dedicated settings activity. Every launched intent
 * carries the device id under the same "did" key. initView wires all rows before the device
 * lookup. When no device matches, the activity finishes at once, and onClick is the only other
 * place that reads `device`.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;

/**
 * 无线可录设备设置界面
 */
public class WvrDeviceSettingActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Looked up in onCreate; each row click reads its model's device id to hand on to the next
	 * screen.
	 */
	private Device device;
	private DeviceManager deviceManager;
	
	private LinearLayout wvr_info_item;
	private LinearLayout wvr_wifi_item;
	private LinearLayout wvr_ap_item;
	private LinearLayout wvr_user_item;
	private LinearLayout wvr_time_item;
	private LinearLayout wvr_mail_item;
	private LinearLayout wvr_record_item;
	private LinearLayout wvr_alerm_service_item;
	private LinearLayout wvr_smart_alarm_item;
	private LinearLayout wvr_tongdao_item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_device_setting_screen);

		// Views and click listeners are set up before the lookup, so they exist even when the
		// activity then finishes.
		initView();
		deviceManager = DeviceManager.getDeviceManager(WvrDeviceSettingActivity.this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		// getDevice gives null for an unknown did. Finishing and returning closes the screen
		// instead of leaving rows whose clicks would dereference a null device.
		if (device == null) {
			finish();
			return;
		}
	}
	
	private void initView(){
		initHeaderView();
		hideFunction();
		setTitleText(getResources().getString(R.string.setting));
		setBackText(getResources().getString(R.string.back));

		wvr_info_item = (LinearLayout) findViewById(R.id.wvr_info_item);
		wvr_wifi_item = (LinearLayout) findViewById(R.id.wvr_wifi_item);
		wvr_ap_item = (LinearLayout) findViewById(R.id.wvr_ap_item);
		wvr_user_item = (LinearLayout) findViewById(R.id.wvr_user_item);
		wvr_time_item = (LinearLayout) findViewById(R.id.wvr_time_item);
		wvr_mail_item = (LinearLayout) findViewById(R.id.wvr_mail_item);
		wvr_record_item = (LinearLayout) findViewById(R.id.wvr_record_item);
		wvr_alerm_service_item = (LinearLayout) findViewById(R.id.wvr_alerm_service_item);
		wvr_smart_alarm_item = (LinearLayout) findViewById(R.id.wvr_smart_alarm_item);
		wvr_tongdao_item = (LinearLayout) findViewById(R.id.wvr_tongdao_item);
		
		// All ten rows share this activity as their listener; onClick tells them apart by view id.
		wvr_info_item.setOnClickListener(this);
		wvr_wifi_item.setOnClickListener(this);
		wvr_ap_item.setOnClickListener(this);
		wvr_user_item.setOnClickListener(this);
		wvr_time_item.setOnClickListener(this);
		wvr_mail_item.setOnClickListener(this);
		wvr_record_item.setOnClickListener(this);
		wvr_alerm_service_item.setOnClickListener(this);
		wvr_smart_alarm_item.setOnClickListener(this);
		wvr_tongdao_item.setOnClickListener(this);
	}
 
	@Override
	public void onClick(View arg0) {
		// The view id is matched against each row id in turn. The matching branch builds an
		// explicit intent to that row's activity and puts the id from
		// device.getDeviceModel().getDevID() under "did", not the raw extra this screen received.
		// A view id that matches no row does nothing.
		int id = arg0.getId();
		if (id == R.id.wvr_info_item) {
			Intent infoIt = new Intent(WvrDeviceSettingActivity.this,WvrDeviceInfoActivity.class);
			infoIt.putExtra("did", device.getDeviceModel().getDevID());
			startActivity(infoIt);
		} else if (id == R.id.wvr_wifi_item) {
			Intent wifiIt = new Intent(WvrDeviceSettingActivity.this,WvrDeviceWifiSettingActivity.class);
			wifiIt.putExtra("did", device.getDeviceModel().getDevID());
			startActivity(wifiIt);
		} else if (id == R.id.wvr_ap_item) {
			Intent apIt = new Intent(WvrDeviceSettingActivity.this,WvrDeviceApSettingActivity.class);
			apIt.putExtra("did", device.getDeviceModel().getDevID());
			startActivity(apIt);
		} else if (id == R.id.wvr_user_item) {
			Intent userIt = new Intent(WvrDeviceSettingActivity.this,WvrDeviceUserSettingActivity.class);
			userIt.putExtra("did", device.getDeviceModel().getDevID());
			startActivity(userIt);
		} else if (id == R.id.wvr_time_item) {
			Intent timeIt = new Intent(WvrDeviceSettingActivity.this,WvrDeviceDateSettingActivity.class);
			timeIt.putExtra("did", device.getDeviceModel().getDevID());
			startActivity(timeIt);
		} else if (id == R.id.wvr_mail_item) {
			Intent mailIt = new Intent(WvrDeviceSettingActivity.this,WvrDeviceMailSettingActivity.class);
			mailIt.putExtra("did", device.getDeviceModel().getDevID());
			startActivity(mailIt);
		} else if (id == R.id.wvr_record_item) {
			Intent recordIt = new Intent(WvrDeviceSettingActivity.this,WvrRecordPlanSettingActivity.class);
			recordIt.putExtra("did", device.getDeviceModel().getDevID());
			startActivity(recordIt);
		} else if (id == R.id.wvr_alerm_service_item) {
			Intent wvr_alerm_serviceIt = new Intent(WvrDeviceSettingActivity.this,WvrDeviceAlarmSettingActivity.class);
			wvr_alerm_serviceIt.putExtra("did", device.getDeviceModel().getDevID());
			startActivity(wvr_alerm_serviceIt);
		} else if (id == R.id.wvr_smart_alarm_item) {
			// The smart-alarm row opens WvrDeviceTerminalActivity.
			Intent wvr_smart_alarmIt = new Intent(WvrDeviceSettingActivity.this,WvrDeviceTerminalActivity.class);
			wvr_smart_alarmIt.putExtra("did", device.getDeviceModel().getDevID());
			startActivity(wvr_smart_alarmIt);
		} else if (id == R.id.wvr_tongdao_item) {
			Intent wvr_tongdaoIt = new Intent(WvrDeviceSettingActivity.this,WvrDeviceChannelSettingActivity.class);
			wvr_tongdaoIt.putExtra("did", device.getDeviceModel().getDevID());
			startActivity(wvr_tongdaoIt);
		}
	}
}
