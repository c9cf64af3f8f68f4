/*
 * Shows read-only information about one device: its system version, alias, ID, MAC, Wi-Fi MAC and
 * Wi-Fi connection state. onCreate registers for alias results, requests them, shows a progress
 * dialog and queues a 5-second message that hides it. aliasGetParamsResult forwards the raw JSON
 * string to freshHandler, which parses it and fills the text views.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AliasListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceInfoActivity extends BaseActivity implements AliasListener {

	private Device device;
	private DeviceManager deviceManager;
	private TextView sys_version_item,dev_name_item,dev_id_item,dev_mac_item,dev_wifi_mac_item,dev_wifi_status_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_device_info_screen);
		initActivity();
		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setAliasListener(this);
		device = deviceManager.getDevice(did);
		device.getAliasParam();
		showProgressDialog(getResources().getString(R.string.having_get_alias_info));
		freshHandler.sendEmptyMessageDelayed(1, 5000);
	}

    private void initActivity(){
        initHeaderView();
        // The header's action is hidden, since this screen has nothing to save.
        hideFunction();
		setTitleText(getResources().getString(R.string.wvr_device_info_lable));
        setBackText(getResources().getString(R.string.back));
        sys_version_item = (TextView) findViewById(R.id.sys_version_item);
        dev_name_item = (TextView) findViewById(R.id.dev_name_item);
        dev_id_item = (TextView) findViewById(R.id.dev_id_item);
        dev_mac_item = (TextView) findViewById(R.id.dev_mac_item);
        dev_wifi_mac_item = (TextView) findViewById(R.id.dev_wifi_mac_item);
        dev_wifi_status_item = (TextView) findViewById(R.id.dev_wifi_status_item);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		deviceManager.setAliasListener(null);
	}

	
	/**
	 * what 0 carries the JSON string in obj, and what 1 is the load timeout. The what 2 branch
	 * handles save results, but setAliasParamsResult posts nothing.
	 */
	private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
			if (msg.what == 0) {
                hideProgressDialog();
                String params = (String) msg.obj;
				try {
					// A missing key or wrong type throws partway through, so the views filled
					// before it keep their new text and the rest stay unchanged. wifi_status 1
					// reads as connected, and any other value as not connected.
					JSONObject jsonObject = new JSONObject(params);
					sys_version_item.setText(jsonObject.getString("sys_ver"));
					dev_name_item.setText(jsonObject.getString("alias"));
					dev_id_item.setText(jsonObject.getString("deviceid"));
					dev_mac_item.setText(jsonObject.getString("mac"));
					dev_wifi_mac_item.setText(jsonObject.getString("wifimac"));
					 if (jsonObject.getInt("wifi_status") == 1) {
						 dev_wifi_status_item.setText(getResources().getString(R.string.connected));
					 } else {
						 dev_wifi_status_item.setText(getResources().getString(
							 R.string.wifi_not_connected));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            } else if (msg.what == 1) {
                hideProgressDialog();
            } else if (msg.what == 2) {
				if (msg.arg1 == 0) {
                    showToast(getResources().getString(
                        R.string.alias_setting_failes));
                } else if (msg.arg1 == 1) {
                    showToast(getResources().getString(
                        R.string.alias_setting_success));
                    finish();
                }
            }
        }
    };

	
	@Override
	public void aliasGetParamsResult(long uid, String params) {
		// Results for other devices are dropped, and parsing is left to the handler.
		if (uid == device.getUserid()) {
			Message msg = freshHandler.obtainMessage(0,params);
			freshHandler.sendMessage(msg);
		}
	}

	/**
	 * Save results are ignored because this screen never saves.
	 */
	@Override
	public void setAliasParamsResult(long uid, long requestId, int result) {
	}

}
