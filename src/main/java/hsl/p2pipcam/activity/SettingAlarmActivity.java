/*
 * Loads the camera's alarm parameters as JSON and shows motion arming and sensitivity. It also
 * copies the 21 schedule values into an AlarmModel, which AlarmTimeActivity2 edits and returns.
 * onCreate asks the device for the parameters, alarmGetParamsResult keeps the JSON and fills the
 * model, and the handler moves the display onto the main thread. Saving writes the checkbox, seek
 * bar and model back into the same JSON object, so keys this screen does not edit are sent back as
 * received. The code passed to setAlarmParamsResult decides between success, which closes the
 * screen, and failure.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.AlarmModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AlarmListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera's motion alarm: on or off, its sensitivity (1-10) and its weekly schedule (edited in
 * AlarmTimeActivity2), read with getAlarmParam (8216) and saved with setAlarmParam (8215).
 */
public class SettingAlarmActivity extends BaseActivity implements AlarmListener {

	/**
	 * Index 0 is Sunday. With a part from 0 to 2 it forms keys such as "schedule_sun_0", and the
	 * day index is also what getSchedule and setSchedule take.
	 */
	private static final String[] DAYS = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
	/**
	 * Request code for AlarmTimeActivity2, matched in onActivityResult.
	 */
	private static final int SCHEDULE = 1;

	private Device device;
	/**
	 * Null until the camera answers; function() does nothing while it is null.
	 */
	private JSONObject alarmJson;
	private AlarmModel alarmModel = new AlarmModel();
	private CheckBox motionItem;
	private SeekBar sensitivityItem;

	/**
	 * what 0 means the parameters arrived. Any other what carries the set result in arg1, where 1
	 * is success. Both cases hide the progress dialog first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgressDialog();
			if (msg.what == 0) {
				show();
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
		setContentView(R.layout.setting_alarm_screen);
		DeviceManager deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		device = deviceManager.getDevice(getIntent().getStringExtra("did"));
		// Without the device there is nothing to load; onDestroy still clears the listener.
		if (device == null) {
			finish();
			return;
		}
		deviceManager.setAlarmListener(this);
		initHeaderView();
		setTitleText(getString(R.string.alerm_setting));
		setfunctionText(getString(R.string.str_ok));
		motionItem = (CheckBox) findViewById(R.id.motion_armed_item);
		sensitivityItem = (SeekBar) findViewById(R.id.sensitivity_item);
		findViewById(R.id.schedule_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingAlarmActivity.this, AlarmTimeActivity2.class);
				// The model carries the schedule read from the camera, or the last one returned by
				// the editor.
				intent.putExtra("alarmModel", alarmModel);
				startActivityForResult(intent, SCHEDULE);
			}
		});
		showProgressDialog(getString(R.string.load_str));
		// The answer comes back through alarmGetParamsResult.
		device.getAlarmParam();
	}

	@Override
	public void alarmGetParamsResult(long nUserID, String param) {
		// The manager passes on answers for every device's session, so one with another user id is
		// ignored.
		if (nUserID == device.getUserid()) {
			try {
				alarmJson = new JSONObject(param);
				for (int d = 0; d < DAYS.length; d++) {
					for (int i = 0; i < 3; i++) {
						// For example, d = 2 and i = 1 read "schedule_tue_1" into
						// setSchedule_tue_1; a missing key gives 0.
						setSchedule(d, i, alarmJson.optInt("schedule_" + DAYS[d] + "_" + i));
					}
				}
				handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				// On unreadable JSON no message is sent, so the progress dialog stays until the
				// user cancels it.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setAlarmParamsResult(long nUserID, long nType, int result) {
		if (nUserID == device.getUserid()) {
			handler.sendMessage(handler.obtainMessage(1, result, 0));
		}
	}

	private void show() {
		motionItem.setChecked(alarmJson.optInt("motion_armed") == 1);
		// The bar starts at 0 and the sensitivity at 1. A stored 10 gives progress 9; a missing
		// value counts as 1 and gives progress 0.
		sensitivityItem.setProgress(alarmJson.optInt("motion_sensitivity", 1) - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit, or a result without data, keeps the earlier model.
		if (requestCode == SCHEDULE && resultCode == RESULT_OK && data != null) {
			alarmModel = (AlarmModel) data.getExtras().getSerializable("alarmModel");
		}
	}

	/** Saves the changes into the camera's alarm settings. */
	@Override
	protected void function() {
		// Nothing can be saved until the load has succeeded.
		if (alarmJson == null) {
			return;
		}
		try {
			alarmJson.put("motion_armed", motionItem.isChecked() ? 1 : 0);
			// Progress 4 is saved as sensitivity 5.
			alarmJson.put("motion_sensitivity", sensitivityItem.getProgress() + 1);
			for (int d = 0; d < DAYS.length; d++) {
				for (int i = 0; i < 3; i++) {
					alarmJson.put("schedule_" + DAYS[d] + "_" + i, getSchedule(d, i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// After a failed put nothing is sent.
			return;
		}
		showProgressDialog(getString(R.string.setting_commit_lable));
		device.setAlarmParam(alarmJson.toString());
	}

	@Override
	protected void onDestroy() {
		DeviceManager.getDeviceManager(getApplicationContext()).setAlarmListener(null);
		super.onDestroy();
	}

	/**
	 * Builds the 7 × 3 table from the getters on each call. day follows DAYS and part runs from 0
	 * to 2, so (1, 2) returns getSchedule_mon_2().
	 */
	private int getSchedule(int day, int part) {
		AlarmModel m = alarmModel;
		int[][] all = { { m.getSchedule_sun_0(), m.getSchedule_sun_1(), m.getSchedule_sun_2() },
				{ m.getSchedule_mon_0(), m.getSchedule_mon_1(), m.getSchedule_mon_2() },
				{ m.getSchedule_tue_0(), m.getSchedule_tue_1(), m.getSchedule_tue_2() },
				{ m.getSchedule_wed_0(), m.getSchedule_wed_1(), m.getSchedule_wed_2() },
				{ m.getSchedule_thu_0(), m.getSchedule_thu_1(), m.getSchedule_thu_2() },
				{ m.getSchedule_fri_0(), m.getSchedule_fri_1(), m.getSchedule_fri_2() },
				{ m.getSchedule_sat_0(), m.getSchedule_sat_1(), m.getSchedule_sat_2() } };
		return all[day][part];
	}

	private void setSchedule(int day, int part, int value) {
		AlarmModel m = alarmModel;
		// Flattens day and part to day * 3 + part. For example, Wednesday part 1 is 3 * 3 + 1 =
		// 10, which is setSchedule_wed_1. Index 20, Saturday part 2, is the default branch.
		switch (day * 3 + part) {
		case 0: m.setSchedule_sun_0(value); break;
		case 1: m.setSchedule_sun_1(value); break;
		case 2: m.setSchedule_sun_2(value); break;
		case 3: m.setSchedule_mon_0(value); break;
		case 4: m.setSchedule_mon_1(value); break;
		case 5: m.setSchedule_mon_2(value); break;
		case 6: m.setSchedule_tue_0(value); break;
		case 7: m.setSchedule_tue_1(value); break;
		case 8: m.setSchedule_tue_2(value); break;
		case 9: m.setSchedule_wed_0(value); break;
		case 10: m.setSchedule_wed_1(value); break;
		case 11: m.setSchedule_wed_2(value); break;
		case 12: m.setSchedule_thu_0(value); break;
		case 13: m.setSchedule_thu_1(value); break;
		case 14: m.setSchedule_thu_2(value); break;
		case 15: m.setSchedule_fri_0(value); break;
		case 16: m.setSchedule_fri_1(value); break;
		case 17: m.setSchedule_fri_2(value); break;
		case 18: m.setSchedule_sat_0(value); break;
		case 19: m.setSchedule_sat_1(value); break;
		default: m.setSchedule_sat_2(value);
		}
	}
}
