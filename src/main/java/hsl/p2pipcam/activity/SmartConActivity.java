/*
 * Shows a countdown starting at 15 with a looping animation, then returns RESULT_OK to the caller.
 * onCreate reads the device id plus the zone and sit extras and finishes at once if no device
 * matches. initview starts the animation and the first one-second tick, and each handler tick
 * lowers the counter and schedules the next one until the counter reaches 1.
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

public class SmartConActivity extends BaseActivity {

	/**
	 * Seconds shown on screen; starts at 15 and drops by one per tick.
	 */
	private int num = 15;
	private TextView num_item;
	private ImageView smart_loading;
	private AnimationDrawable animationDrawable;

	private int zone;
	private int sit;

	private DeviceManager deviceManager;
	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_con_screen);
		String did = getIntent().getStringExtra("did");
		zone = getIntent().getIntExtra("zone", 0);
		sit = getIntent().getIntExtra("sit", 0);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		device = deviceManager.getDevice(did);
		if (device != null) {
			initview();
		} else {
			finish();
		}
	}

	private void initview() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.smart_con_title_lable));
		setBackText(getResources().getString(R.string.back));
		hideFunction();

		num_item = (TextView) findViewById(R.id.num_item);
		num_item.setText("" + num);
		smart_loading = (ImageView) findViewById(R.id.smart_loading);
		smart_loading.setImageResource(R.drawable.smart_con_anim);
		animationDrawable = (AnimationDrawable) smart_loading.getDrawable();
		animationDrawable.start();
		// Starts the chain of ticks; each later tick is posted by the handler itself.
		freshHandler.sendEmptyMessageDelayed(0, 1000);

	}

	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The test runs before the decrement, so the screen shows 15 down to 1 and closes
				// on the 15th tick, about 15 s after start.
				if (num == 1) {
					Intent intent = new Intent(SmartConActivity.this,
							SettingSmartAlarmActivity.class);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					num--;
					num_item.setText("" + num);
					freshHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	};

}
