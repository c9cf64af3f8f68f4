/*
 * Reads the device's clock as JSON, shows it as local date and zone, can overwrite it with the
 * phone's clock, and writes the JSON back. onCreate requests the parameters, dateGetParamsResult
 * stores the JSON, and the handler shows it on the main thread. The code passed to
 * setDateParamsResult chooses success, which closes the screen, or failure.
 * WvrDeviceDateSettingActivity reuses all of this unchanged.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.DateListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's date, time and time zone (get 8214: "now" in seconds since 1970 and "tz" in seconds east
 * of UTC); the sync button takes the phone's, and saving sends them (set 8213).
 */
public class SettingDateActivity extends BaseActivity implements DateListener, View.OnClickListener {

	private Device device;
	/**
	 * Null until the device answers; sync and save both do nothing before then.
	 */
	private JSONObject dateJson;
	private TextView dateItem;
	private TextView timezoneItem;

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
		setContentView(R.layout.setting_date_screen);
		DeviceManager deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		device = deviceManager.getDevice(getIntent().getStringExtra("did"));
		if (device == null) {
			finish();
			return;
		}
		deviceManager.setDateListener(this);
		initHeaderView();
		setTitleText(getString(R.string.date_setting_lable));
		setfunctionText(getString(R.string.str_ok));
		dateItem = (TextView) findViewById(R.id.date_item);
		timezoneItem = (TextView) findViewById(R.id.timezone_item);
		findViewById(R.id.sync_item).setOnClickListener(this);
		showProgressDialog(getString(R.string.load_str));
		device.getDateParam();
	}

	@Override
	public void dateGetParamsResult(long nUserID, String param) {
		// Answers that belong to other devices' sessions are ignored.
		if (nUserID == device.getUserid()) {
			try {
				dateJson = new JSONObject(param);
				handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setDateParamsResult(long nUserID, long nType, int result) {
		if (nUserID == device.getUserid()) {
			handler.sendMessage(handler.obtainMessage(1, result, 0));
		}
	}

	private void show() {
		int tz = dateJson.optInt("tz");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Adding tz and formatting in UTC shows the device's own wall time, whatever the phone's
		// zone. For example, now 0 with tz 3600 gives "1970-01-01 01:00:00".
		dateItem.setText(format.format(new Date((dateJson.optLong("now") + tz) * 1000)));
		// Hours are truncated, and minutes come from the absolute remainder. tz 19800 gives
		// "UTC+05:30"; tz -12600 gives -3 and 30, so "UTC-03:30".
		timezoneItem.setText(String.format("UTC%+03d:%02d", tz / 3600, Math.abs(tz) % 3600 / 60));
	}

	/** Takes the phone's time and zone. */
	@Override
	public void onClick(View v) {
		if (dateJson == null) {
			return;
		}
		// One instant feeds both keys, so the offset, including any daylight saving, matches the
		// time that is sent.
		long now = System.currentTimeMillis();
		try {
			// The milliseconds are dropped here.
			dateJson.put("now", now / 1000);
			dateJson.put("tz", TimeZone.getDefault().getOffset(now) / 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The new values are only shown at this point; they reach the device when the header's
		// save button calls function().
		show();
	}

	@Override
	protected void function() {
		if (dateJson != null) {
			showProgressDialog(getString(R.string.setting_commit_lable));
			device.setDateParam(dateJson.toString());
		}
	}

	@Override
	protected void onDestroy() {
		DeviceManager.getDeviceManager(getApplicationContext()).setDateListener(null);
		super.onDestroy();
	}
}
