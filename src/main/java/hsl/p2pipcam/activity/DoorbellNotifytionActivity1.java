/*
 * Shows an incoming ring for a doorbell or battery device, with three looping animations, and
 * waits up to 90 seconds for the user to act. onCreate only reads the "time" extra and builds the
 * views when the "did" extra matches a known device. Answering (open button or message 0) opens a
 * play screen chosen by device type. Rejecting (close button, back key or message 1) clears
 * DeviceManager.isDoorBellCalling. Every answer, reject or timeout cancels notifications 1514 and
 * 1515, and any of these paths sets isFinish and removes the pending message 3, so the timeout
 * will not close the screen again.
 */
package hsl.p2pipcam.activity;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.component.MySliderRelativeLayout1;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AlarmNotityListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DoorbellNotifytionActivity1 extends BaseActivity implements AlarmNotityListener, View.OnClickListener
{
	private TextView title_item;
	private ImageView snap_image_item, closeItem, openItem, ringItem;
	private ImageView leftItem, rightItem;
	private Device device;
	private DeviceManager deviceManager;
	private Bitmap image;
	private String time;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
	private int tag;
	private Date date;
	private AnimationDrawable animationDrawable, leftAnimationDrawable, rightAnimationDrawable;
	private NotificationManager notifyManager;
	private MySliderRelativeLayout1 slider_layout;
	/**
	 * Set once the user answers or rejects. A message 3 still arriving then skips the close steps.
	 */
	public boolean isFinish = false;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doorbell_notifytion_screen1);
		notifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setAlarmNotityListener(this);
		sp = getSharedPreferences("AlarmBellSet", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);

		// tag defaults to 0. Only tag 1 makes the reject paths call setDoorBellBusy.
		tag = getIntent().getIntExtra("tag", 0);

		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		if (device != null)
		{
			// The "time" extra must be present when the device exists, because toString is called
			// on it.
			time = getIntent().getStringExtra("time").toString();
			initDate();
			initView();
			// Message 3 is the ring timeout, here 90 seconds after the screen opens.
			handler.sendEmptyMessageDelayed(3, 90 * 1000);
		}
		else
			finish();
	}

	private void initDate()
	{
		try
		{
			// On a parse failure, date stays null and time keeps the raw extra text.
			date = format.parse(time);
			time = format1.format(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	private void initView()
	{
		title_item = (TextView) findViewById(R.id.title_item);
		title_item.setText(device.getDeviceModel().getDevName());
		slider_layout = (MySliderRelativeLayout1) findViewById(R.id.door_slider_layout);
		// The slider layout gets the handler so it can post to it; messages 0 and 1 there mean
		// answer and reject.
		slider_layout.setMainHandler(handler);

		snap_image_item = (ImageView) findViewById(R.id.snap_image_item);
		if (device.getBitmap() != null)
		{
			// The snapshot is shown as the view background, wrapped in a BitmapDrawable built with
			// the app resources. Message 2 uses the same approach for later snapshots.
			BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), device.getBitmap());
			snap_image_item.setBackgroundDrawable(bmpDraw);
		}

		closeItem = (ImageView) findViewById(R.id.close_doorbell_item);
		openItem = (ImageView) findViewById(R.id.open_doorbell_item);
		ringItem = (ImageView) findViewById(R.id.door_slider_icon);
		startAnimation();

		leftItem = (ImageView) findViewById(R.id.left_item);
		rightItem = (ImageView) findViewById(R.id.right_item);
		startLeftAnimation();
		startRightAnimation();

		closeItem.setOnClickListener(this);
		openItem.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (device != null)
			DeviceManager.doorBellAlarmMap.remove(device.getDeviceModel().getDevID());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back acts as a reject. It vibrates, cancels both notifications, finishes and may move
		// the task behind other apps.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			isFinish = true;
			handler.removeMessages(3);
			if (tag == 1)
				device.setDoorBellBusy();
			virbate();
			notifyManager.cancel(1514);
			notifyManager.cancel(1515);
			finish();
			if(DeviceManager.isBackgroundRunning)
			{
				moveTaskToBack(true);
			}
			DeviceManager.isDoorBellCalling = false;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.open_doorbell_item:
			isFinish = true;
			handler.removeMessages(3);
			Intent intent = null;
			// The play screen depends on the device type: 9 opens DoorbellPlayActivity and 8 opens
			// BatDevicePlayActivity, and only the device ID is passed on.
			if (device.getDeviceModel().getDeviceType() == 9)
				intent = new Intent(DoorbellNotifytionActivity1.this, DoorbellPlayActivity.class);
			else if (device.getDeviceModel().getDeviceType() == 8)
				intent = new Intent(DoorbellNotifytionActivity1.this, BatDevicePlayActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			// CLEAR_TOP reuses an existing play screen by removing activities above it. NEW_TASK
			// allows the start from this context.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			notifyManager.cancel(1514);
			notifyManager.cancel(1515);
			virbate();

			finish();
			break;
		case R.id.close_doorbell_item:
			// The calling flag is cleared both before and after finish, and the task moves back
			// only when the app is flagged as running in the background.
			DeviceManager.isDoorBellCalling = false;
			isFinish = true;
			handler.removeMessages(3);
			System.out.println(" -------DoorbellNotifytion tag===" + tag);
			if (tag == 1)
				device.setDoorBellBusy();
			virbate();
			notifyManager.cancel(1514);
			notifyManager.cancel(1515);
			finish();
			DeviceManager.isDoorBellCalling = false;
			if(DeviceManager.isBackgroundRunning)
			{
				moveTaskToBack(true);
			}
			break;
		default:
			break;
		}
	}

	private void startAnimation()
	{
		// Loads the ring animation list into the icon and starts it. The left and right helpers
		// below do the same for their own views.
		ringItem.setImageResource(R.drawable.ring_alarm_anim);
		animationDrawable = (AnimationDrawable) ringItem.getDrawable();
		animationDrawable.start();
	}

	private void startLeftAnimation()
	{
		leftItem.setImageResource(R.drawable.left_anim);
		leftAnimationDrawable = (AnimationDrawable) leftItem.getDrawable();
		leftAnimationDrawable.start();
	}

	private void startRightAnimation()
	{
		rightItem.setImageResource(R.drawable.right_anim);
		rightAnimationDrawable = (AnimationDrawable) rightItem.getDrawable();
		rightAnimationDrawable.start();
	}

	// 截图
	@Override
	public void callBack_SnapShot(Bitmap image)
	{
		// Keeps the bitmap and posts message 2, so the image view is changed only on the handler's
		// thread.
		this.image = image;
		handler.sendEmptyMessage(2);
	}

	// 0: answer, 1: reject, 2: snapshot arrived, 3: ring timeout
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 0)
			{
				// Message 0 answers like the open button but without vibrating.
				isFinish = true;
				handler.removeMessages(3);
				Intent intent = null;
				if (device.getDeviceModel().getDeviceType() == 9)
					intent = new Intent(DoorbellNotifytionActivity1.this, DoorbellPlayActivity.class);
				else if (device.getDeviceModel().getDeviceType() == 8)
					intent = new Intent(DoorbellNotifytionActivity1.this, BatDevicePlayActivity.class);
				intent.putExtra("did", device.getDeviceModel().getDevID());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				notifyManager.cancel(1514);
				notifyManager.cancel(1515);
				finish();
			}
			else if (msg.what == 1)
			{
				// Message 1 rejects like the close button but without vibrating.
				DeviceManager.isDoorBellCalling = false;
				isFinish = true;
				handler.removeMessages(3);
				System.out.println(" -------DoorbellNotifytion tag===" + tag);
				if (tag == 1)
					device.setDoorBellBusy();

				notifyManager.cancel(1514);
				notifyManager.cancel(1515);
				finish();
				if(DeviceManager.isBackgroundRunning)
					moveTaskToBack(true);
			}
			else if (msg.what == 2)
			{
				// Shows the snapshot saved by callBack_SnapShot, unless that snapshot was null.
				if (image != null)
				{
					BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), image);
					snap_image_item.setBackgroundDrawable(bmpDraw);
				}
			}
			else if (msg.what == 3)
			{
				// Sends message 0 to the manager's pauseHandler and clears the calling flag before
				// the isFinish check, so both run even when the user already acted.
				deviceManager.pauseHandler.sendEmptyMessage(0);
				DeviceManager.isDoorBellCalling = false;
				if (isFinish)
					return;
				notifyManager.cancel(1514);
				notifyManager.cancel(1515);
				finish();
				if (DeviceManager.isBackgroundRunning)
				{
					moveTaskToBack(true);
				}
			}
		}

	};

	private void virbate()
	{
		Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// A 200 ms vibration on button presses and back. The handler's paths do not vibrate.
		vibrator.vibrate(200);
	}

}
