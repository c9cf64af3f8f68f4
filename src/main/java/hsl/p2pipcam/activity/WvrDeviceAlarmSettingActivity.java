/*
 * Reads the WVR's alarm parameters as JSON and ticks one checkbox per flag. On save it writes the
 * boxes back into the same JSON and sends it. onCreate requests parameter 8453, callBackParams
 * keeps only that type from this device, and the handler updates the boxes on the main thread. The
 * code passed to callBackSetResult chooses success, which closes the screen, or failure.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WVR's alarm service (get 8453, set 8198): alarms on, and whether an alarm sends mail, records and
 * sounds.
 */
public class WvrDeviceAlarmSettingActivity extends BaseActivity implements WvrDeviceSettingListener {

	private static final int GET_ALARM = 8453, SET_ALARM = 8198;
	/**
	 * KEYS and ITEMS run in parallel: KEYS[i] is read into and written from the checkbox ITEMS[i],
	 * so both arrays must keep the same order and length.
	 */
	private static final String[] KEYS = { "alarm_enable", "alarm_mail", "alarm_record", "alarm_audio" };
	private static final int[] ITEMS = { R.id.alarm_enable_item, R.id.alarm_mail_item, R.id.alarm_record_item,
			R.id.alarm_audio_item };

	private Device device;
	/**
	 * Null until the WVR answers; function() does nothing before then.
	 */
	private JSONObject alarmJson;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgressDialog();
			if (msg.what == 0) {
				// A box is checked only when its value is exactly 1, so a missing key clears it.
				for (int i = 0; i < KEYS.length; i++) {
					((CheckBox) findViewById(ITEMS[i])).setChecked(alarmJson.optInt(KEYS[i]) == 1);
				}
			} else if (msg.arg1 == 1) {
				showToast(getString(R.string.alias_setting_success));
				finish();
			} else {
				showToast(getString(R.string.alias_setting_failes));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_alarm_setting_screen);
		DeviceManager deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		device = deviceManager.getDevice(getIntent().getStringExtra("did"));
		if (device == null) {
			finish();
			return;
		}
		deviceManager.setWvrDeviceSettingListener(this);
		initHeaderView();
		setTitleText(getString(R.string.alerm_setting));
		setfunctionText(getString(R.string.str_ok));
		showProgressDialog(getString(R.string.get_wvr_device_param_lable));
		device.getWvrDeviceParam(GET_ALARM);
	}

	@Override
	protected void onDestroy() {
		// The listener was set only when the device was found.
		if (device != null) {
			DeviceManager.getDeviceManager(getApplicationContext()).setWvrDeviceSettingListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void callBackParams(int userId, String params, int paramType) {
		// The listener also receives other parameter types and answers from other sessions.
		if (userId == device.getUserid() && paramType == GET_ALARM) {
			try {
				alarmJson = new JSONObject(params);
				handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void callBackSetResult(int userId, int result) {
		if (userId == device.getUserid()) {
			handler.sendMessage(handler.obtainMessage(1, result, 0));
		}
	}

	@Override
	protected void function() {
		if (alarmJson == null) {
			return;
		}
		try {
			for (int i = 0; i < KEYS.length; i++) {
				// Keys the screen does not show stay in the JSON as they were received.
				alarmJson.put(KEYS[i], ((CheckBox) findViewById(ITEMS[i])).isChecked() ? 1 : 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		showProgressDialog(getString(R.string.setting_commit_lable));
		device.setWvrDeviceParam(SET_ALARM, alarmJson.toString());
	}
}
