/*
 * Shows the advanced-settings menu for one camera and opens the chosen settings screen for it.
 * onCreate looks up the Device named by the "did" extra through the shared DeviceManager. click
 * then passes that device's ID on as the same "did" extra, so each child screen can repeat the
 * lookup.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;

public class SettingAdvancedActivity extends BaseActivity {

	private DeviceManager deviceManager;

	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_advanced);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		initView();
	}

	private void initView() {
		initHeaderView();
		// The alias and AP screens override function() to submit their settings; this menu has
		// nothing to submit, so it hides that header action.
		hideFunction();
		setBackText(getResources().getString(R.string.back));
		setTitleText(getResources().getString(R.string.advanced_setting));
	}

	public void click(View v) {
		Intent intent = new Intent();
		// Each case builds the same kind of intent and differs only in the target class; an ID not
		// listed here falls through and nothing is started.
		switch (v.getId()) {
		case R.id.setting_camera_alias:
			// The ID is read back from the device model rather than from the incoming extra, so
			// children get whatever ID the manager's Device holds.
			intent.putExtra("did", device.getDeviceModel()
					.getDevID());
			intent.setClass(SettingAdvancedActivity.this,
					SettingAliasActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_ftp:
			intent.putExtra("did", device.getDeviceModel()
					.getDevID());
			intent.setClass(SettingAdvancedActivity.this,
					SettingFtpActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_telent:
			intent.putExtra("did", device.getDeviceModel()
					.getDevID());
			intent.setClass(SettingAdvancedActivity.this,
					SettingTelentActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_www:
			intent.putExtra("did", device.getDeviceModel()
					.getDevID());
			intent.setClass(SettingAdvancedActivity.this,
					SettingWWWActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_mail:
			intent.putExtra("did", device.getDeviceModel()
					.getDevID());
			intent.setClass(SettingAdvancedActivity.this,
					SettingMailActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_ddns:
			intent.putExtra("did", device.getDeviceModel()
					.getDevID());
			intent.setClass(SettingAdvancedActivity.this,
					SettingDDNSActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_red_lamp:
			intent.putExtra("did", device.getDeviceModel()
					.getDevID());
			intent.setClass(SettingAdvancedActivity.this,
					SettingRedLampActivity.class);
			startActivity(intent);
			break;
		}
	}
}
