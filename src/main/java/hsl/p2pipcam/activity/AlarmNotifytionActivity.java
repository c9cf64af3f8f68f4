/*
 * Shows one device alarm and lets the user open that device's live view or dismiss it. The device
 * is found by the "did" extra. onCreate fills in the name, message and time, and shows the
 * device's last bitmap if it has one. It also registers the screen as the manager's alarm
 * listener, so a new snapshot can replace the picture; onDestroy clears that listener. Snapshots
 * arrive through callBack_SnapShot and reach the image view only through snapHandler.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AlarmNotityListener;

/**
 * An alarm from a camera or WVR, opened by DeviceManager.showNotification with "did", "time", "message"
 * and, for a WVR, "channel" and "type": shows the device's name, the message, the time and its snapshot,
 * and opens the device's live view or closes.
 */
public class AlarmNotifytionActivity extends BaseActivity implements AlarmNotityListener, View.OnClickListener {

	private DeviceManager deviceManager;
	private Device device;
	private int channel;
	private ImageView snapImageItem;

	/**
	 * Created with the activity, so handleMessage runs on the main thread. callBack_SnapShot
	 * passes its bitmap over in msg.obj rather than touching the view itself.
	 */
	private Handler snapHandler = new Handler() {
		public void handleMessage(Message msg) {
			snapImageItem.setImageBitmap((Bitmap) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_notifytion_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		device = deviceManager.getDevice(getIntent().getStringExtra("did"));
		// An unknown "did" ends the screen before any view is set up. onDestroy still works then,
		// because deviceManager is already assigned.
		if (device == null) {
			finish();
			return;
		}
		// -1 is kept when no channel was sent; the value is only forwarded for type 1.
		channel = getIntent().getIntExtra("channel", -1);
		deviceManager.setAlarmNotityListener(this);
		((TextView) findViewById(R.id.name_item)).setText(device.getDeviceModel().getDevName());
		((TextView) findViewById(R.id.message_item)).setText(getIntent().getStringExtra("message"));
		((TextView) findViewById(R.id.time_item)).setText(getIntent().getStringExtra("time"));
		snapImageItem = (ImageView) findViewById(R.id.snap_image_item);
		if (device.getBitmap() != null) {
			snapImageItem.setImageBitmap(device.getBitmap());
		}
		findViewById(R.id.open_item).setOnClickListener(this);
		findViewById(R.id.close_item).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		deviceManager.setAlarmNotityListener(null);
		super.onDestroy();
	}

	@Override
	public void callBack_SnapShot(Bitmap bitmap) {
		snapHandler.sendMessage(snapHandler.obtainMessage(0, bitmap));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_item:
			Class<?> screen;
			// The play screen is picked from the device's type code, and every type not listed
			// falls to DevicePlayActivity.
			switch (device.getDeviceModel().getDeviceType()) {
			case 1:
				screen = WvrDevicePlayActivity1.class;
				break;
			case 8:
				screen = BatDevicePlayActivity.class;
				break;
			case 9:
				screen = DoorbellPlayActivity.class;
				break;
			default:
				screen = DevicePlayActivity.class;
			}
			Intent intent = new Intent(this, screen);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			// Only type 1 gets the alarm's channel and tag 1 along with "did".
			if (device.getDeviceModel().getDeviceType() == 1) {
				intent.putExtra("channel", channel);
				intent.putExtra("tag", 1);
			}
			startActivity(intent);
			// Closes the alert, so going back from the live view does not return to it.
			finish();
			break;
		case R.id.close_item:
			finish();
			break;
		}
	}
}
