/*
 * Shows and toggles the on/off state of a device's switch. onCreate builds the views, registers
 * this activity as the manager's switch listener and asks the device for its status.
 * callbackSwitchStatus parses the reply's status and posts it to the handler, which updates the
 * label and the icon. A tap flips the locally held status, updates the view at once and sends the
 * new value as a JSON "status" command. onDestroy unregisters the listener and drops any pending
 * handler messages.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.SwitchListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchActivity extends BaseActivity implements View.OnClickListener,
		SwitchListener {

	private TextView statusItem;
	private ImageView controllerItem;

	private DeviceManager deviceManager;
	private Device device;

	/**
	 * Last known switch state, where 1 means on and 0 means off. It starts at 0, so a tap before
	 * any reply sends 1.
	 */
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_controller_screen);
		initView();

		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setSwitchListener(this);
		device = deviceManager.getDevice(did);
		device.getSwitchStatus();
	}

	@Override
	protected void onDestroy() {
		deviceManager.setSwitchListener(null);
		// Dropping pending messages stops a late status reply from updating the views of a
		// finished screen.
		frushHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.switch_title_lable));
		setBackText(getResources().getString(R.string.back));
		hideFunction();

		statusItem = (TextView) findViewById(R.id.switch_status_item);
		controllerItem = (ImageView) findViewById(R.id.switch_controller_item);
		controllerItem.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The update is optimistic: the label and icon change before the device answers.
		if (status == 1) {
			status = 0;
			statusItem.setText(getResources().getString(
					R.string.switch_status_close_lable));
			controllerItem.setImageResource(R.drawable.switch_off);

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status", status);
				device.setSwitchOnOff(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			status = 1;
			statusItem.setText(getResources().getString(
					R.string.switch_status_open_lable));
			controllerItem.setImageResource(R.drawable.switch_on);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status", status);
				device.setSwitchOnOff(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void callbackSwitchStatus(long userid, String result) {
		// Only replies for this device's user id are applied, because the listener is shared
		// through the manager.
		if (userid == device.getUserid()) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				status = jsonObject.getInt("status");
				// The status travels in arg1, which the handler reads; what stays 0.
				Message msg = frushHandler.obtainMessage(0, status, 0);
				frushHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private Handler frushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Values other than 0 or 1 leave the view unchanged, although status still holds them.
			if (msg.arg1 == 1) {
				statusItem.setText(getResources().getString(
						R.string.switch_status_open_lable));
				controllerItem.setImageResource(R.drawable.switch_on);
			} else if (msg.arg1 == 0) {
				statusItem.setText(getResources().getString(
						R.string.switch_status_close_lable));
				controllerItem.setImageResource(R.drawable.switch_off);
			}

		}
	};

}
