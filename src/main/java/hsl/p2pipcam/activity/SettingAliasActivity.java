/*
 * Loads and edits a camera's alias. onCreate registers this screen as the manager's alias
 * listener, requests the current alias, shows progress and schedules a 5-second timeout. The two
 * listener callbacks keep only replies whose userId matches this device and post them to
 * freshHandler, so the UI is updated on the main thread. function sends the edited alias as
 * {"alias": ...}, and a result of 1 closes the screen.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AliasListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAliasActivity extends BaseActivity implements AliasListener {

	private DeviceManager deviceManager;

	private Device device;

	private EditText aliasItem;

	private String aliasName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_camera_alias_screen);
		// Views are bound before the request goes out, so aliasItem exists when a reply fills it.
		initView();
		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// The listener is set before getAliasParam so that an early reply is not lost.
		deviceManager.setAliasListener(this);
		device = deviceManager.getDevice(did);
		device.getAliasParam();
		showProgressDialog(getResources().getString(
				R.string.having_get_alias_info));
		// The timeout only hides the dialog; a reply arriving after 5 s still posts message 0 and
		// fills the field.
		freshHandler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listener stops later callbacks from reaching this finished screen.
		deviceManager.setAliasListener(null);
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.alias_setting_title));
		setBackText(getResources().getString(R.string.back));
		aliasItem = (EditText) findViewById(R.id.camera_alias_edt);
	}

	@Override
	protected void function() {
		// The text is sent untrimmed, and an empty alias is sent as well.
		String alias = aliasItem.getText().toString();
		try {
			JSONObject json = new JSONObject();
			json.put("alias", alias);
			device.setAliasParam(json.toString(), SettingAliasActivity.this,
					alias);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// what: 0 = alias loaded, 1 = loading timeout, 2 = set result in arg1
	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				// aliasName was written by aliasGetParamsResult just before it posted message 0.
				aliasItem.setText(aliasName);
			} else if (msg.what == 1) {
				hideProgressDialog();
			} else if (msg.what == 2) {
				// A result other than 0 or 1 shows nothing and leaves the screen open.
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
	public void aliasGetParamsResult(long userId, String paramJson) {
		// The listener is shared by the manager, so replies for other devices arrive here too and
		// are dropped.
		if (userId == device.getUserid()) {
			JSONObject json;
			try {
				json = new JSONObject(paramJson);
				// If the reply lacks "alias", getString throws, message 0 is never posted, and
				// only the timeout hides the dialog.
				aliasName = json.getString("alias");
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setAliasParamsResult(long userId, long nType, int result) {
		if (userId == device.getUserid()) {
			// The result travels in arg1 and nType is not used.
			Message msg = freshHandler.obtainMessage(2, result, 0);
			freshHandler.sendMessage(msg);
		}
	}

}
