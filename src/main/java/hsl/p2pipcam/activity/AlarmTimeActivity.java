/*
 * Lets the user view and edit a camera's weekly alarm schedule, which holds one start time and one
 * end time for each of seven days. onCreate finds the device from the "did" extra, asks it for its
 * schedule and waits behind a progress dialog. The DeviceManager callback parses the JSON reply
 * into timeArray and one object per day, and freshHandler redraws the fourteen time labels on the
 * UI thread. Tapping a label opens a wheel popup whose Done button checks the new time against the
 * same day's other edge, then stores it in the label, timeArray and alarmTime. function() checks
 * every day again and sends the whole array back, and the set result also returns through
 * freshHandler.
 */
package hsl.p2pipcam.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.component.wheelview1.WheelView;
import hsl.p2pipcam.component.wheelview1.adapter.NumericWheelAdapter;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AlarmTimeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmTimeActivity extends BaseActivity implements
		AlarmTimeListener {
	/**
	 * Shared manager obtained as a singleton; it delivers the get and set replies to this activity
	 * through AlarmTimeListener.
	 */
	private DeviceManager deviceManager;
	private Device device;
	/**
	 * Schedule as received from the device: index 0 is Sunday and 1..6 are Monday..Saturday, each
	 * an array whose first object holds starthour, startmin, endhour and endmin. Null until a
	 * reply parses.
	 */
	private JSONArray timeArray;
	private TextView alarm_mon_on_time;
	private TextView alarm_mon_off_time;
	private TextView alarm_tues_on_time;
	private TextView alarm_tues_off_time;
	private TextView alarm_wednes_on_time;
	private TextView alarm_wednes_off_time;
	private TextView alarm_thurs_on_time;
	private TextView alarm_thurs_off_time;
	private TextView alarm_fri_on_time;
	private TextView alarm_fri_off_time;
	private TextView alarm_satur_on_time;
	private TextView alarm_satur_off_time;
	private TextView alarm_sun_on_time;
	private TextView alarm_sun_off_time;

	/**
	 * Each holds the first object of one day's entry in timeArray, the same objects that setTime
	 * edits in place, so function() sends the edits without rebuilding anything.
	 */
	private JSONObject tuesobj;
	private JSONObject wednesobj;
	private JSONObject thursobj;
	private JSONObject friobj;
	private JSONObject saturobj;
	private JSONObject monobj;
	private JSONObject sunobj;
	private PopupWindow editWindow;
	/**
	 * Scratch values for the open popup: seeded from the tapped label, then replaced by the wheel
	 * positions on Done.
	 */
	private int hour=0;
	private int minute=0;
	/**
	 * Minutes since midnight, [day][0] start and [day][1] end, indexed like timeArray; for example
	 * 08:30 becomes 8*60+30 = 510.
	 */
	private int[][] alarmTime = new int[7][2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_time);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// Registered before the request below is sent, so the reply cannot arrive while no
		// listener is set.
		deviceManager.setAlarmTimeListener(this);

		String did = this.getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		// For an unknown id nothing is set up and no request is made, so the screen stays empty.
		if (device != null) {
			initview();
			device.getAlarmTimeParam();
			showProgressDialog(getResources().getString(
					R.string.having_get_alias_info));
			// Timeout guard: message 2 fires after 5000 ms and closes the screen if no schedule
			// has parsed by then.
			freshHandler.sendEmptyMessageDelayed(2, 5000);
		}
	}

	@Override
	protected void onDestroy() {
		// The manager is a singleton that outlives this screen, so the listener is cleared to stop
		// replies reaching a destroyed activity.
		deviceManager.setAlarmTimeListener(null);
		super.onDestroy();
	}

	private void initview() {
		initHeaderView();
		this.setTitleText(getResources().getString(R.string.alerm_time_setting));
		this.setBackText(getResources().getString(R.string.back));
		alarm_mon_on_time = (TextView) findViewById(R.id.alarm_mon_on_time);
		alarm_mon_off_time = (TextView) findViewById(R.id.alarm_mon_off_time);
		alarm_tues_on_time = (TextView) findViewById(R.id.alarm_tues_on_time);
		alarm_tues_off_time = (TextView) findViewById(R.id.alarm_tues_off_time);
		alarm_wednes_on_time = (TextView) findViewById(R.id.alarm_wednes_on_time);
		alarm_wednes_off_time = (TextView) findViewById(R.id.alarm_wednes_off_time);
		alarm_thurs_on_time = (TextView) findViewById(R.id.alarm_thurs_on_time);
		alarm_thurs_off_time = (TextView) findViewById(R.id.alarm_thurs_off_time);
		alarm_fri_on_time = (TextView) findViewById(R.id.alarm_fri_on_time);
		alarm_fri_off_time = (TextView) findViewById(R.id.alarm_fri_off_time);
		alarm_satur_on_time = (TextView) findViewById(R.id.alarm_satur_on_time);
		alarm_satur_off_time = (TextView) findViewById(R.id.alarm_satur_off_time);
		alarm_sun_on_time = (TextView) findViewById(R.id.alarm_sun_on_time);
		alarm_sun_off_time = (TextView) findViewById(R.id.alarm_sun_off_time);
	}

	/**
	 * Save action: rejects the whole schedule if any day starts after it ends, for example start
	 * 09:00 (540) with end 08:00 (480).
	 */
	@Override
	protected void function() {
		super.function();
		for (int i = 0; i < alarmTime.length; i++) {
			if (alarmTime[i][0]>alarmTime[i][1]) {
				showToast(getResources().getString(R.string.alarm_time_toast));
				return;
			}
		}
		showProgressDialog(getResources().getString(
				R.string.setting_commit_lable));
		// Returns at once; the outcome arrives later in setAlarmTimeParamsResult.
		device.setAlarmTimeParam(timeArray.toString());
	}
	
	/**
	 * Splits an "HH:mm" label into its numbers, so "07:45" gives {7, 45}. A part that is not a
	 * number makes Integer.parseInt throw NumberFormatException.
	 */
	private int[] textToInt(TextView view){
		String str=view.getText().toString();
		String[] strs=str.split(":");
		int[]  i=new int[strs.length];
		for (int j = 0; j < i.length; j++) {
			i[j]=Integer.parseInt(strs[j]);
		}
		return i;
	}

	/**
	 * Maps each of the fourteen labels to its day (1 = Monday through 7 = Sunday), its edge (0 =
	 * start, 1 = end) and the same day's opposite label, which is used for the order check.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.alarm_fri_off_time:
			showTimeSetWindow(alarm_fri_off_time,5,1,alarm_fri_on_time);
			break;
		case R.id.alarm_fri_on_time:
			showTimeSetWindow(alarm_fri_on_time,5,0,alarm_fri_off_time);
			break;
		case R.id.alarm_mon_off_time:
			showTimeSetWindow(alarm_mon_off_time,1,1,alarm_mon_on_time);
			break;
		case R.id.alarm_mon_on_time:
			showTimeSetWindow(alarm_mon_on_time,1,0,alarm_mon_off_time);
			break;
		case R.id.alarm_satur_off_time:
			showTimeSetWindow(alarm_satur_off_time,6,1,alarm_satur_on_time);
			break;
		case R.id.alarm_satur_on_time:
			showTimeSetWindow(alarm_satur_on_time,6,0,alarm_satur_off_time);
			break;
		case R.id.alarm_sun_off_time:
			showTimeSetWindow(alarm_sun_off_time,7,1,alarm_sun_on_time);
			break;
		case R.id.alarm_sun_on_time:
			showTimeSetWindow(alarm_sun_on_time,7,0,alarm_sun_off_time);
			break;
		case R.id.alarm_thurs_off_time:
			showTimeSetWindow(alarm_thurs_off_time,4,1,alarm_thurs_on_time);
			break;
		case R.id.alarm_thurs_on_time:
			showTimeSetWindow(alarm_thurs_on_time,4,0,alarm_thurs_off_time);
			break;
		case R.id.alarm_tues_off_time:
			showTimeSetWindow(alarm_tues_off_time,2,1,alarm_tues_on_time);
			break;
		case R.id.alarm_tues_on_time:
			showTimeSetWindow(alarm_tues_on_time,2,0,alarm_tues_off_time);
			break;
		case R.id.alarm_wednes_off_time:
			showTimeSetWindow(alarm_wednes_off_time,3,1,alarm_wednes_on_time);
			break;
		case R.id.alarm_wednes_on_time:
			showTimeSetWindow(alarm_wednes_on_time,3,0,alarm_wednes_off_time);
			break;
		default:
			break;
		}
	}

	/**
	 * Message codes: 0 means the schedule parsed, 1 carries the save result in arg1, 2 is the load
	 * timeout and 3 means there is no schedule to show. Created on the main thread, so every
	 * branch may touch views.
	 */
	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				hideProgressDialog();
				int nResult = msg.arg1;
				// A result of 0 counts as success and closes the screen; any other value keeps it
				// open.
				if (nResult==0) {
					showToast(getResources().getString(R.string.alias_setting_success));
					finish();
				}else {
					showToast(getResources().getString(R.string.alias_setting_failes));
				}
			}else if (msg.what==0) {
				showTime();
				hideProgressDialog();
			}else if (msg.what==2) {
				hideProgressDialog();
				// When the schedule has already arrived, the timeout only hides the dialog.
				if (timeArray==null) {
					finish();
					showToast(getResources().getString(R.string.recv_error));
				}
			}else if (msg.what==3) {
				finish();
				showToast(getResources().getString(R.string.recv_error));
			}
		}
	};

	/**
	 * Turns each day's object into minute values in alarmTime and zero-padded labels. A missing
	 * key throws JSONException, which stops the remaining days, so they keep their earlier values.
	 */
	private void showTime() {
		// Message 3 asks the handler to close the screen with an error toast.
		if (timeArray==null) {
			freshHandler.sendEmptyMessage(3);
		}
		try {
			int on_hour = monobj.getInt("starthour");
			int on_min = monobj.getInt("startmin");
			int off_hour = monobj.getInt("endhour");
			int off_min = monobj.getInt("endmin");
			// Monday goes in row 1, matching its index in timeArray.
			alarmTime[1][0] = on_hour*60+on_min;
			alarmTime[1][1] = off_hour*60+off_min;
			alarm_mon_on_time
					.setText(one2two(monobj.getInt("starthour")) + ":"
							+ one2two(monobj.getInt("startmin")));
			alarm_mon_off_time.setText(one2two(monobj.getInt("endhour")) + ":"
					+ one2two(monobj.getInt("endmin")));

			on_hour = tuesobj.getInt("starthour");
			on_min = tuesobj.getInt("startmin");
			off_hour = tuesobj.getInt("endhour");
			off_min = tuesobj.getInt("endmin");
			alarmTime[2][0] = on_hour*60+on_min;
			alarmTime[2][1] = off_hour*60+off_min;
			
			alarm_tues_on_time.setText(one2two(tuesobj.getInt("starthour"))
					+ ":" + one2two(tuesobj.getInt("startmin")));
			alarm_tues_off_time.setText(one2two(tuesobj.getInt("endhour"))
					+ ":" + one2two(tuesobj.getInt("endmin")));
			
			on_hour = wednesobj.getInt("starthour");
			on_min = wednesobj.getInt("startmin");
			off_hour = wednesobj.getInt("endhour");
			off_min = wednesobj.getInt("endmin");
			alarmTime[3][0] = on_hour*60+on_min;
			alarmTime[3][1] = off_hour*60+off_min;
			
			alarm_wednes_on_time.setText(one2two(wednesobj
					.getInt("starthour"))
					+ ":"
					+ one2two(wednesobj.getInt("startmin")));
			alarm_wednes_off_time.setText(one2two(wednesobj.getInt("endhour"))
					+ ":" + one2two(wednesobj.getInt("endmin")));
			
			on_hour = thursobj.getInt("starthour");
			on_min = thursobj.getInt("startmin");
			off_hour = thursobj.getInt("endhour");
			off_min = thursobj.getInt("endmin");
			alarmTime[4][0] = on_hour*60+on_min;
			alarmTime[4][1] = off_hour*60+off_min;
			
			alarm_thurs_on_time.setText(one2two(thursobj.getInt("starthour"))
					+ ":" + one2two(thursobj.getInt("startmin")));
			alarm_thurs_off_time.setText(one2two(thursobj.getInt("endhour"))
					+ ":" + one2two(thursobj.getInt("endmin")));
			
			on_hour = friobj.getInt("starthour");
			on_min = friobj.getInt("startmin");
			off_hour = friobj.getInt("endhour");
			off_min = friobj.getInt("endmin");
			alarmTime[5][0] = on_hour*60+on_min;
			alarmTime[5][1] = off_hour*60+off_min;
			
			alarm_fri_on_time.setText(one2two(friobj.getInt("starthour")) + ":"
					+ one2two(friobj.getInt("startmin")));
			alarm_fri_off_time.setText(one2two(friobj.getInt("endhour")) + ":"
					+ one2two(friobj.getInt("endmin")));
			
			on_hour = saturobj.getInt("starthour");
			on_min = saturobj.getInt("startmin");
			off_hour = saturobj.getInt("endhour");
			off_min = saturobj.getInt("endmin");
			alarmTime[6][0] = on_hour*60+on_min;
			alarmTime[6][1] = off_hour*60+off_min;
			
			alarm_satur_on_time.setText(one2two(saturobj.getInt("starthour"))
					+ ":" + one2two(saturobj.getInt("startmin")));
			alarm_satur_off_time.setText(one2two(saturobj.getInt("endhour"))
					+ ":" + one2two(saturobj.getInt("endmin")));
			
			on_hour = sunobj.getInt("starthour");
			on_min = sunobj.getInt("startmin");
			off_hour = sunobj.getInt("endhour");
			off_min = sunobj.getInt("endmin");
			// Sunday goes in row 0, matching timeArray index 0 rather than click's day number 7.
			alarmTime[0][0] = on_hour*60+on_min;
			alarmTime[0][1] = off_hour*60+off_min;
			
			alarm_sun_on_time.setText(one2two(sunobj.getInt("starthour")) + ":"
					+ one2two(sunobj.getInt("startmin")));
			alarm_sun_off_time.setText(one2two(sunobj.getInt("endhour")) + ":"
					+ one2two(sunobj.getInt("endmin")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pads a value below ten to two digits, so 5 gives "05" and 14 gives "14". This keeps labels
	 * in the "HH:mm" form that textToInt and showTimeSetWindow split.
	 */
	private String one2two(int num) {
		String string = "";
		if (num < 10) {
			string = "0" + num;
		} else {
			string = num + "";
		}
		return string;
	}

	/**
	 * Ignores replies for any other device, because the shared manager reports results for every
	 * device.
	 */
	@Override
	public void alarmtimeGetParamsResult(long nUserID, String timeParams) {
		System.out.println("timeParams========="+timeParams);
		if (nUserID == device.getUserid()) {
			if (timeParams != null) {
				try {
					// If the reply has fewer than seven entries or an entry is not an array,
					// JSONException is caught here and message 0 is never sent, so the 5-second
					// timeout closes the screen.
					JSONArray array = new JSONArray(timeParams);
					timeArray = array;
					// Index 1..6 are Monday..Saturday and index 0 is Sunday, the same layout
					// setTime uses.
					monobj = timeArray.getJSONArray(1).getJSONObject(0);
					tuesobj = timeArray.getJSONArray(2).getJSONObject(0);
					wednesobj = timeArray.getJSONArray(3).getJSONObject(0);
					thursobj = timeArray.getJSONArray(4).getJSONObject(0);
					friobj = timeArray.getJSONArray(5).getJSONObject(0);
					saturobj = timeArray.getJSONArray(6).getJSONObject(0);
					sunobj = timeArray.getJSONArray(0).getJSONObject(0);

					// Parsing is done here, but drawing is handed to freshHandler so the labels
					// change on the main thread.
					freshHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void setAlarmTimeParamsResult(long userId, long arg1, int result) {
		if (userId == device.getUserid()) {
			System.out.println("nResult================="+result);
			// what = 1 and arg1 = result; the handler reads only arg1.
			Message msg = freshHandler.obtainMessage(1, result, 1);
			freshHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Opens a popup with hour and minute wheels for one label. day and type pick the slot that
	 * setTime and alarmTime update, and otherView is the same day's opposite edge used for the
	 * order check.
	 */
	private void showTimeSetWindow(final TextView timeView, final int day, final int type, final TextView otherView) {
		timeView.setBackgroundColor(getResources().getColor(R.color.color_white));
		String time=(String) timeView.getText();
		String times[]=time.split(":");
		// The label must be in "HH:mm" form; parseInt reads padded text, so "08" gives 8.
		hour = Integer.parseInt(times[0]);
		minute = Integer.parseInt(times[1]);
		LayoutInflater inflater = LayoutInflater.from(this);
		View popView = inflater.inflate(R.layout.alarm_time_set_window,null);
		TextView cancelItem = (TextView) popView.findViewById(R.id.cancel_item);
		TextView doneItem = (TextView) popView.findViewById(R.id.done_item);
		final WheelView hour_item = (WheelView) popView.findViewById(R.id.alarm_hour_item);
		final WheelView min_item = (WheelView) popView.findViewById(R.id.alarm_min_item);
		// Items 0..23 start at zero, so a wheel index equals the hour, and setCurrentItem and
		// getCurrentItem need no offset. The minute wheel works the same way with 0..59.
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, 0, 23);
		adapter.setLabel(" "+getStringText(R.string.alarm_time_hour));
		adapter.setTextColor(getResources().getColor(R.color.color_black));
		adapter.setTextSize(26);
		hour_item.setViewAdapter(adapter);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);
		NumericWheelAdapter adapter1 = new NumericWheelAdapter(this, 0, 59);
		adapter1.setLabel(" "+getStringText(R.string.alarm_time_min));
		adapter1.setTextColor(getResources().getColor(R.color.color_black));
		adapter1.setTextSize(26);
		min_item.setViewAdapter(adapter1);
		min_item.setCyclic(true);
		min_item.setCurrentItem(minute);
		// The full-screen, focusable popup takes input until it is dismissed by Cancel, Done or an
		// outside touch.
		editWindow = new PopupWindow(
				popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		// The colour has an alpha of zero, so the backdrop stays transparent while the popup still
		// has a background drawable.
		ColorDrawable cd = new ColorDrawable(0x000000);
		editWindow.setBackgroundDrawable(cd);
		editWindow.setOutsideTouchable(true);
		editWindow.setAnimationStyle(R.style.take_photo_anim);
		// The anchor view only supplies the window token, and the popup is placed at the bottom
		// whichever label was tapped.
		editWindow.showAtLocation(alarm_sun_off_time, Gravity.BOTTOM, 0, 0);
		cancelItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
					timeView.setBackgroundColor(getResources().getColor(android.R.color.white));
				}
			}
		});
		doneItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wheel values are read before the popup closes, and they overwrite the hour and
				// minute seeded from the label.
				hour = hour_item.getCurrentItem();
				minute = min_item.getCurrentItem();
				// The opposite edge is read from its label rather than from alarmTime, so it
				// reflects what is shown.
				int[] otherTimes=textToInt(otherView);
				int other=otherTimes[0]*60+otherTimes[1];
				int current=hour*60+minute;
				if (editWindow.isShowing()) {
					editWindow.dismiss();
					timeView.setBackgroundColor(getResources().getColor(android.R.color.white));
					// Editing an end time: with start 08:00 (480), a new end of 07:00 (420) gives
					// 480 > 420, so a toast appears and nothing is stored.
					if (type==1) {
						if(other>current){
							showToast(getResources().getString(R.string.alarm_time_toast1));
							return;
						}
					}else if (type==0) {
						// Editing a start time: the check is skipped when this label still shows
						// 00:00, because setText below has not run yet. Otherwise a start later
						// than the end is refused.
						if (!timeView.getText().equals(
								"00:00")) {
							if(other<current){
								showToast(getResources().getString(R.string.alarm_time_toast));
								return;
							}
						}
					}
				}
				// Reached only when the order check passes; the label changes before the JSON
				// update.
				timeView.setText(one2two(hour) + ":" + one2two(minute));

				try {
					// setTime edits timeArray in place. If it throws, alarmTime is not updated
					// even though the label already shows the new time.
					setTime(hour, minute, day, type);
					// Monday..Saturday are days 1..6; Sunday (day 7) is stored at index 0
					alarmTime[day % 7][type] = hour*60+minute;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		});
	}

	/**
	 * Writes hour and minute into the first object of the day's entry: the start keys for type 0
	 * and the end keys for any other type. Day 7 writes to index 0, and days outside 1..7 change
	 * nothing.
	 */
	private void setTime(int hour, int minute, int day, int type)
			throws JSONException {
		switch (day) {
		case 1:
			if (type == 0) {
				timeArray.getJSONArray(1).getJSONObject(0).put("starthour", hour);
				timeArray.getJSONArray(1).getJSONObject(0).put("startmin", minute);
			} else {
				timeArray.getJSONArray(1).getJSONObject(0).put("endhour", hour);
				timeArray.getJSONArray(1).getJSONObject(0).put("endmin", minute);
			}
			break;
		case 2:
			if (type == 0) {
				timeArray.getJSONArray(2).getJSONObject(0).put("starthour", hour);
				timeArray.getJSONArray(2).getJSONObject(0).put("startmin", minute);
			} else {
				timeArray.getJSONArray(2).getJSONObject(0).put("endhour", hour);
				timeArray.getJSONArray(2).getJSONObject(0).put("endmin", minute);
			}
			break;
		case 3:
			if (type == 0) {
				timeArray.getJSONArray(3).getJSONObject(0).put("starthour", hour);
				timeArray.getJSONArray(3).getJSONObject(0).put("startmin", minute);
			} else {
				timeArray.getJSONArray(3).getJSONObject(0).put("endhour", hour);
				timeArray.getJSONArray(3).getJSONObject(0).put("endmin", minute);
			}
			break;
		case 4:
			if (type == 0) {
				timeArray.getJSONArray(4).getJSONObject(0).put("starthour", hour);
				timeArray.getJSONArray(4).getJSONObject(0).put("startmin", minute);
			} else {
				timeArray.getJSONArray(4).getJSONObject(0).put("endhour", hour);
				timeArray.getJSONArray(4).getJSONObject(0).put("endmin", minute);
			}
			break;
		case 5:
			if (type == 0) {
				timeArray.getJSONArray(5).getJSONObject(0).put("starthour", hour);
				timeArray.getJSONArray(5).getJSONObject(0).put("startmin", minute);
			} else {
				timeArray.getJSONArray(5).getJSONObject(0).put("endhour", hour);
				timeArray.getJSONArray(5).getJSONObject(0).put("endmin", minute);
			}
			break;
		case 6:
			if (type == 0) {
				timeArray.getJSONArray(6).getJSONObject(0).put("starthour", hour);
				timeArray.getJSONArray(6).getJSONObject(0).put("startmin", minute);
			} else {
				timeArray.getJSONArray(6).getJSONObject(0).put("endhour", hour);
				timeArray.getJSONArray(6).getJSONObject(0).put("endmin", minute);
			}
			break;
		case 7:
			if (type == 0) {
				timeArray.getJSONArray(0).getJSONObject(0).put("starthour", hour);
				timeArray.getJSONArray(0).getJSONObject(0).put("startmin", minute);
			} else {
				timeArray.getJSONArray(0).getJSONObject(0).put("endhour", hour);
				timeArray.getJSONArray(0).getJSONObject(0).put("endmin", minute);
			}
			break;
		default:
			break;
		}
	}
}
