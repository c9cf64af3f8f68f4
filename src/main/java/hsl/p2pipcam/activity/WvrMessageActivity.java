/*
 * Lets the user pick a year, month, day and hour on four wheels, then opens WvrRecordActivity for
 * the one-hour span starting at that time, passed as Unix seconds. The fields year, month, day and
 * hour are the shared state. They start from the current time, are set by changeStartTime from the
 * wheel positions, and are read by onClick. Changing the year or month rebuilds the day wheel for
 * that month's length and for leap years.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.component.wheelview.NumericWheelAdapter;
import hsl.p2pipcam.component.wheelview.OnWheelChangedListener;
import hsl.p2pipcam.component.wheelview.OnWheelScrollListener;
import hsl.p2pipcam.component.wheelview.WheelView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WvrMessageActivity extends BaseActivity implements
		View.OnClickListener {
	private DeviceManager deviceManager;
	private Device device;

	private Button searchBtn;

	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private Calendar startCalendar = Calendar.getInstance();

	/**
	 * The year wheel index is the year minus START_YEAR; for example, 2024 sits at item 54, and
	 * changeStartTime adds the offset back.
	 */
	private static int START_YEAR = 1970, END_YEAR = 3000;

	/**
	 * Months with 31 days and with 30 days, held as 1-based strings matched against String.valueOf
	 * of the month number. February matches neither list and falls to the leap-year check.
	 */
	private String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
	private String months_little[] = { "4", "6", "9", "11" };

	private final List<String> list_big = Arrays.asList(months_big);
	private final List<String> list_little = Arrays.asList(months_little);

	/**
	 * month is 0-based as Calendar uses it (0 = January), day is 1-based, and hour runs from 0 to
	 * 23.
	 */
	private int year, month, day, hour;
	
	/** 滚轮是否正在滚动 */
	private boolean timeScrolled = false;
	
	private WheelView yearItem;
	private WheelView mounthItem;
	private WheelView dayItem;
	private WheelView hourItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_message_screen);
		initView();
		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		device = deviceManager.getDevice(did);
		// The screen closes without a device or its model, because onClick reads the device id
		// from the model. initView has already run by this point, so the wheels are built before
		// it closes.
		if(device==null){
			finish();
			return;
		}
		if(device.getDeviceModel()==null){
			finish();
		}
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.main_pic));
		hideFunction();
		setBackText(getResources().getString(R.string.back));

		initStartTimeWheelView();

		searchBtn = (Button) findViewById(R.id.search_item);

		searchBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_item) {
			Intent i = new Intent(WvrMessageActivity.this,
					WvrRecordActivity.class);
			i.putExtra("did", device.getDeviceModel().getDevID());
			Calendar startCal = Calendar.getInstance();
			Calendar endCal = Calendar.getInstance();
			// Example: 2024, month 2 (March), day 5, hour 14 gives 2024-03-05 14:00:00 to 14:59:59
			// in the default time zone. set leaves the current milliseconds in place, and dividing
			// by 1000 drops them.
			startCal.set(year, month, day, hour, 0, 0);
			endCal.set(year, month, day, hour, 59, 59);
			long starttime = startCal.getTimeInMillis() / 1000;
			long endtime = endCal.getTimeInMillis() / 1000;
			i.putExtra("starttime", starttime);
			i.putExtra("endtime", endtime);
			startActivity(i);
		}
	}

	private void initStartTimeWheelView() {
		year = startCalendar.get(Calendar.YEAR);
		month = startCalendar.get(Calendar.MONTH);
		day = startCalendar.get(Calendar.DATE);
		hour = startCalendar.get(Calendar.HOUR_OF_DAY);
		yearItem = (WheelView) findViewById(R.id.year_item);
		NumericWheelAdapter adapter = new NumericWheelAdapter(START_YEAR,
				END_YEAR);
		yearItem.setAdapter(adapter);
		yearItem.setCyclic(true);
		yearItem.setCurrentItem(year - START_YEAR);
		yearItem.setLabel(getResources().getString(R.string.wvr_year_lable));

		mounthItem = (WheelView) findViewById(R.id.mounth_item);
		NumericWheelAdapter adapter1 = new NumericWheelAdapter(1, 12);
		mounthItem.setAdapter(adapter1);
		mounthItem.setCyclic(true);
		// The month wheel shows 1 to 12, so its item index equals the 0-based Calendar month.
		mounthItem.setCurrentItem(month);
		mounthItem.setLabel(getResources().getString(R.string.wvr_month_lable));

		dayItem = (WheelView) findViewById(R.id.day_item);
		// The day count for the starting month is 31 or 30 from the lists. Otherwise it is
		// February, with 29 days in leap years: divisible by 4 but not by 100, or divisible by
		// 400. So 2000 and 2024 get 29, and 1900 gets 28.
		if (list_big.contains(String.valueOf(month + 1))) {
			NumericWheelAdapter adapter3 = new NumericWheelAdapter(1, 31);
			dayItem.setAdapter(adapter3);
		} else if (list_little.contains(String.valueOf(month + 1))) {
			NumericWheelAdapter adapter2 = new NumericWheelAdapter(1, 30);
			dayItem.setAdapter(adapter2);
		} else {
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				NumericWheelAdapter adapter2 = new NumericWheelAdapter(1, 29);
				dayItem.setAdapter(adapter2);
			} else {
				NumericWheelAdapter adapter2 = new NumericWheelAdapter(1, 28);
				dayItem.setAdapter(adapter2);
			}
		}
		dayItem.setCyclic(true);
		// Item 0 is day 1.
		dayItem.setCurrentItem(day-1);
		dayItem.setLabel(getResources().getString(R.string.wvr_day_lable));

		// 添加change事件
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Sizes the day wheel from the new year and the month wheel's current position;
				// only February's length depends on the year.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(mounthItem
						.getCurrentItem() + 1))) {
					NumericWheelAdapter adapter3 = new NumericWheelAdapter(1,
							31);
					dayItem.setAdapter(adapter3);
				} else if (list_little.contains(String.valueOf(mounthItem
						.getCurrentItem() + 1))) {
					NumericWheelAdapter adapter2 = new NumericWheelAdapter(1,
							30);
					dayItem.setAdapter(adapter2);
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0) {
						NumericWheelAdapter adapter2 = new NumericWheelAdapter(
								1, 29);
						dayItem.setAdapter(adapter2);
					} else {
						NumericWheelAdapter adapter2 = new NumericWheelAdapter(
								1, 28);
						dayItem.setAdapter(adapter2);
					}
				}
				// While a wheel is being dragged, changes are not copied to the fields. The scroll
				// listener copies all four once scrolling ends.
				if (!timeScrolled) {
					changeStartTime();
				}
			}
		};

		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the 0-based index, so adding 1 gives the 1-based month the lists
				// hold. The year comes from the year wheel's current position.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					NumericWheelAdapter adapter3 = new NumericWheelAdapter(1,
							31);
					dayItem.setAdapter(adapter3);
				} else if (list_little.contains(String.valueOf(month_num))) {
					NumericWheelAdapter adapter2 = new NumericWheelAdapter(1,
							30);
					dayItem.setAdapter(adapter2);
				} else {
					if (((yearItem.getCurrentItem() + START_YEAR) % 4 == 0 && (yearItem
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (yearItem.getCurrentItem() + START_YEAR) % 400 == 0) {
						NumericWheelAdapter adapter2 = new NumericWheelAdapter(
								1, 29);
						dayItem.setAdapter(adapter2);
					} else {
						NumericWheelAdapter adapter2 = new NumericWheelAdapter(
								1, 28);
						dayItem.setAdapter(adapter2);
					}
				}
				if (!timeScrolled) {
					changeStartTime();
				}
			}
		};

		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					changeStartTime();
				}
			}
		};

		// The hour wheel gets no change listener, so its value reaches the hour field only through
		// onScrollingFinished.
		yearItem.addChangingListener(wheelListener_year);
		mounthItem.addChangingListener(wheelListener_month);
		dayItem.addChangingListener(wheelListener_day);

		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				changeStartTime();
			}
		};

		hourItem = (WheelView) findViewById(R.id.hour_item);
		NumericWheelAdapter adapter4 = new NumericWheelAdapter(0, 23);
		hourItem.setAdapter(adapter4);
		hourItem.setCyclic(true);
		hourItem.setLabel(getResources().getString(R.string.wvr_hour_lable));
		hourItem.setCurrentItem(hour);

		yearItem.addScrollingListener(scrollListener);
		mounthItem.addScrollingListener(scrollListener);
		dayItem.addScrollingListener(scrollListener);
		hourItem.addScrollingListener(scrollListener);
	}

	/**
	 * Turns wheel indices back into field values. year adds START_YEAR, month stays 0-based, day
	 * adds 1, and hour is the index itself because its wheel starts at 0.
	 */
	private void changeStartTime() {
		year = yearItem.getCurrentItem() + START_YEAR;
		month = mounthItem.getCurrentItem();
		day = dayItem.getCurrentItem() + 1;
		hour = hourItem.getCurrentItem();
	}
}
