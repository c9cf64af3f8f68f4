/*
 * Shows a 15-second countdown while the device scans for terminals to bind, then opens the
 * terminal search screen. Each message 0 tick decrements num, schedules the next tick and polls
 * the bound-terminal list. callBackParams sends message 1 as soon as a poll reply lists any
 * device. Either path opens WvrSearchTerminalActivity with the device id and name and finishes
 * this screen. The listener and pending ticks follow onResume and onPause.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WvrDeviceBindActivity extends BaseActivity implements
		WvrDeviceSettingListener {

	private ImageView loading;
	private AnimationDrawable animationDrawable;
	private DeviceManager deviceManager;
	private Device device;
	/**
	 * Seconds left on the countdown, shown in num_item.
	 */
	private int num = 15;
	private TextView num_item;
	private String name;
	private int selected = 0;
	/**
	 * Passed to the search screen only for the remote-control entry.
	 */
	private int sit = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_bind_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		if (device == null) {
			finish();
			return;
		}
		// The listener is set only once a device was found, because the callbacks read device.
		deviceManager.setWvrDeviceSettingListener(this);
		name = getIntent().getStringExtra("name");
		selected = getIntent().getIntExtra("selected", 0);
		sit = getIntent().getIntExtra("sit", 0);
		// start scanning for terminals to bind
		device.getWvrDeviceParam(8477);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending ticks keeps the countdown from opening the search screen after this
		// activity is gone.
		freshHandler.removeMessages(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		deviceManager.setWvrDeviceSettingListener(this);
		freshHandler.removeMessages(0);
		// onResume runs right after onCreate, so this replaces the tick queued by initView instead
		// of adding a second one; after a pause the countdown resumes from the current num.
		freshHandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		freshHandler.removeMessages(0);
		// Clearing the listener while paused stops poll replies from posting message 1 in the
		// background.
		deviceManager.setWvrDeviceSettingListener(null);
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.bind_terminal_lable));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		loading = (ImageView) findViewById(R.id.loading);
		loading.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) loading.getDrawable();
		animationDrawable.start();
		num_item = (TextView) findViewById(R.id.num_item);
		num_item.setText(num + "");
		freshHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private Handler freshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Starting at 15, num reaches 1 after 14 one-second decrements, so the 15th tick
				// opens the search screen.
				if (num == 1) {
					Intent intent = new Intent(WvrDeviceBindActivity.this,
							WvrSearchTerminalActivity.class);
					intent.putExtra("did", device.getDeviceModel().getDevID());
					// Only the remote-control entry gets type 2 and the sit value.
					if (name.equals(getResources().getString(
							R.string.remote_control_lable))) {
						intent.putExtra("type", 2);
						intent.putExtra("sit", sit);
					}
					intent.putExtra("name", name);
					startActivity(intent);
					finish();
				} else {
					num--;
					num_item.setText("" + num);
					freshHandler.sendEmptyMessageDelayed(0, 1000);
					// poll the list of bound terminals
					device.getWvrDeviceParam(8478);
				}
			} else {
				// Any other message is the early exit sent by callBackParams: a poll found a
				// device, so the search screen opens without waiting, and pending ticks are
				// removed so the countdown cannot open it again.
				Intent intent = new Intent(WvrDeviceBindActivity.this,
						WvrSearchTerminalActivity.class);
				intent.putExtra("did", device.getDeviceModel().getDevID());
				if (name.equals(getResources().getString(
						R.string.remote_control_lable))) {
					intent.putExtra("type", 2);
					intent.putExtra("sit", sit);
				}
				intent.putExtra("name", name);
				startActivity(intent);
				finish();
				freshHandler.removeMessages(0);
			}

		}
	};

	@Override
	public void callBackParams(int userId, String data, int type) {
		if (userId == device.getUserid()) {
			// Only replies of the polled type are checked, and a non-empty alarm_device_list ends
			// the wait; a reply without that array throws and is ignored.
			if (type == 8478) {
				JSONObject obj;
				try {
					obj = new JSONObject(data);
					JSONArray tmp = obj.getJSONArray("alarm_device_list");
					if (tmp != null && tmp.length() > 0) {
						freshHandler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void callBackSetResult(int userId, int type) {

	}
}
