/*
 * Loads, shows and saves a device's ONVIF and RTSP on/off switches. onCreate requests both
 * parameter sets and arms a 5-second message that hides the progress dialog even if a reply is
 * missing. Each reply is parsed into its own JSONObject plus the enable and port fields, and
 * freshHandler then updates the checkboxes and port field. function() writes only the two enable
 * flags back into those objects and sends both, so every other key returns unchanged. Only the
 * ONVIF save reply decides the toast and closing.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.OnvifListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingOnvifActivity extends BaseActivity implements OnvifListener {

	private CheckBox cbx_onvif_open, cbx_rtsp_allow;
	private DeviceManager deviceManager;
	private Device device;
	/**
	 * 0/1 flags mirrored from the checkboxes by their listeners and overwritten by each loaded
	 * reply; port is only displayed.
	 */
	private int enable = 0, rtsp_enable = 0, port = 0;
	private JSONObject onvifObj;
	private JSONObject rtspObj;
	private EditText nas_rtsp_port_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_onvif_screen);
		initView();
		Intent intent = getIntent();
		String did = intent.getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setOnvifListener(this);
		device = deviceManager.getDevice(did);
		device.getOnvifParam();
		device.getRtspParam();
		showProgressDialog(getResources().getString(R.string.having_get_alias_info));
		// Message 1 only hides the dialog, so the screen becomes usable even if one or both
		// replies never come.
		freshHandler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	protected void onDestroy() {
		deviceManager.setOnvifListener(null);
		// Drops the pending 5-second message and any queued replies so none touch the activity
		// after it is gone.
		freshHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.rtsp_onvif_setting));
		setBackText(getResources().getString(R.string.back));
		cbx_onvif_open = (CheckBox) findViewById(R.id.cbx_onvif_open);
		cbx_rtsp_allow = (CheckBox) findViewById(R.id.cbx_rtsp_allow);
		nas_rtsp_port_edt = (EditText) findViewById(R.id.nas_rtsp_port_edt);
		cbx_onvif_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					enable = 1;
				} else {
					enable = 0;
				}
			}
		});
		cbx_rtsp_allow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rtsp_enable = 1;
				} else {
					rtsp_enable = 0;
				}
			}
		});
	}

	@Override
	protected void function() {
		// Nothing is sent until both replies have been parsed, since the objects sent are the
		// device's own replies.
		if (onvifObj == null || rtspObj == null) {
			return;
		}
		try {
			// Only "enable" is replaced. The port shown in nas_rtsp_port_edt is not read, so the
			// RTSP port goes back as loaded.
			onvifObj.put("enable", enable);
			rtspObj.put("enable", rtsp_enable);
			device.setOnvifParam(onvifObj.toString());
			device.setRtspParam(rtspObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler freshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				// setChecked fires the checkbox listener, which writes the same value back into
				// enable.
				if (enable == 1) {
					cbx_onvif_open.setChecked(true);
				} else {
					cbx_onvif_open.setChecked(false);
				}
			} else if (msg.what == 1) {
				hideProgressDialog();
			} else if (msg.what == 2) {
				// arg1 is the device's code: 0 shows failure, and 1 shows success and closes.
				// Other codes show nothing.
				if (msg.arg1 == 0) {
					showToast(getResources().getString(
							R.string.alias_setting_failes));
				} else if (msg.arg1 == 1) {
					showToast(getResources().getString(
							R.string.alias_setting_success));
					finish();
				}
			} else if (msg.what == 3) {
				hideProgressDialog();
				if (rtsp_enable == 1) {
					cbx_rtsp_allow.setChecked(true);
				} else {
					cbx_rtsp_allow.setChecked(false);
				}
				nas_rtsp_port_edt.setText("" + port);
			}
		};
	};

	@Override
	public void onvifGetParamsResult(long sessionId, String result) {
		if (sessionId == device.getUserid()) {
			try {
				System.out.println("params==" + result);
				// A reply that is not JSON, or that lacks an integer "enable", posts no message,
				// so the checkbox keeps its default.
				onvifObj = new JSONObject(result);
				enable = onvifObj.getInt("enable");
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setonvifParamsResult(long sessionId, long requestId, int result) {
		if (sessionId == device.getUserid()) {
			Message msg = freshHandler.obtainMessage(2, result, 0);
			freshHandler.sendMessage(msg);
		}
	}

	@Override
	public void rtspGetParamsResult(long sessionId, String result) {
		if (sessionId == device.getUserid()) {
			try {
				System.out.println("params==" + result);
				rtspObj = new JSONObject(result);
				rtsp_enable = rtspObj.getInt("enable");
				// Both keys are needed. If "port" is missing, rtspObj and rtsp_enable are already
				// set but message 3 is not sent.
				port = rtspObj.getInt("port");
				freshHandler.sendEmptyMessage(3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setrtspParamsResult(long sessionId, long requestId, int result) {

	}

}
