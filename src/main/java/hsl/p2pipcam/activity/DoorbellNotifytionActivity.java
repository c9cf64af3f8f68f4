/*
 * Shows an incoming doorbell ring for one device and waits for the user to answer, reject or let
 * it time out. onCreate looks up the device from the "did" extra, cuts the "time" extra down to
 * hours and minutes, fills the views and posts message 3 as a 30 second timeout. Answering (open
 * button or handler message 0) starts DoorbellPlayActivity1. Rejecting (close button, back key or
 * message 1) clears DeviceManager.isDoorBellCalling. Both paths set isFinish, drop the pending
 * timeout and cancel notification 1514. Snapshots reported to the listener reach the image through
 * message 2.
 */
package hsl.p2pipcam.activity;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.component.MySliderRelativeLayout;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AlarmNotityListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DoorbellNotifytionActivity extends BaseActivity implements
        AlarmNotityListener, View.OnClickListener {
    private TextView title_item, nameItem, timeItem;
    private ImageView snap_image_item, closeItem, openItem, ringItem;
    private Device device;
    private DeviceManager deviceManager;
    private Bitmap image;
    private String time;
    /**
     * format reads the full "time" extra. format1 rebuilds it as hours and minutes only, so the
     * seconds and the date part are dropped on screen.
     */
    private SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
    private int tag;
    private Date date;
    private AnimationDrawable animationDrawable;
    private NotificationManager notifyManager;
    private MySliderRelativeLayout slider_layout;
    /**
     * Set to true as soon as the user answers or rejects, so a timeout message that still fires
     * returns early instead of closing the screen a second time.
     */
    public boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doorbell_notifytion_screen);
        notifyManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        // Registers this screen with the manager so snapshot results come back through
        // callBack_SnapShot.
        deviceManager.setAlarmNotityListener(this);

        String did = getIntent().getStringExtra("did");
        device = deviceManager.getDevice(did);
        // An unknown device ID ends the screen before any extra is read. onDestroy checks device
        // for null, so this early finish is handled.
        if (device == null) {
            finish();
            return;
        }
        // The "time" extra is required here, because toString is called on the value that
        // getStringExtra returns.
        time = getIntent().getStringExtra("time").toString();
        // tag defaults to 0. Only tag 1 makes the reject paths call setDoorBellBusy, and the
        // answer paths pass it on to the play screen.
        tag = getIntent().getIntExtra("tag", 0);
        initDate();
        initView();
        handler.sendEmptyMessageDelayed(3, 30 * 1000);
    }

    private void initDate() {
        try {
            // If parsing fails, date stays null and time keeps the raw extra, so timeItem shows
            // the unformatted string.
            date = format.parse(time);
            time = format1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        title_item = (TextView) findViewById(R.id.title_item);
        if (device != null && device.getDeviceModel() != null)
            title_item.setText(device.getDeviceModel().getDevName());
        slider_layout = (MySliderRelativeLayout) findViewById(R.id.door_slider_layout);
        // Hands the activity handler to the slider layout so it can post to it; messages 0 and 1
        // there carry out answer and reject.
        slider_layout.setMainHandler(handler);

        snap_image_item = (ImageView) findViewById(R.id.snap_image_item);
        // Shows the device's cached bitmap straight away. A fresh snapshot later replaces it
        // through message 2.
        if (device.getBitmap() != null)
            snap_image_item.setImageBitmap(device.getBitmap());
        nameItem = (TextView) findViewById(R.id.name_item);
        timeItem = (TextView) findViewById(R.id.time_item);
        nameItem.setText(device.getDeviceModel().getDevName());
        timeItem.setText(time);

        closeItem = (ImageView) findViewById(R.id.close_doorbell_item);
        openItem = (ImageView) findViewById(R.id.open_doorbell_item);
        ringItem = (ImageView) findViewById(R.id.door_slider_icon);
        startAnimation();
        closeItem.setOnClickListener(this);
        openItem.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this device's entry, keyed by device ID, from the shared doorBellAlarmMap
        // whenever the screen is destroyed, whichever path closed it.
        if (device != null)
            DeviceManager.doorBellAlarmMap.remove(device.getDeviceModel().getDevID());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled as a reject, with the same steps as the close button, and the event is
        // consumed by returning true.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            isFinish = true;
            handler.removeMessages(3);
            if (tag == 1) {
                device.setDoorBellBusy();
            }
            virbate();
            DeviceManager.isDoorBellCalling = false;
            // When the app is marked as running in the background, moveTaskToBack(true) puts the
            // whole task behind other apps instead of showing the previous activity.
            if (DeviceManager.isBackgroundRunning) {
                moveTaskToBack(true);
            }
            notifyManager.cancel(1514);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_doorbell_item:
                isFinish = true;
                handler.removeMessages(3);
                Intent intent = new Intent(
                        DoorbellNotifytionActivity.this,
                        DoorbellPlayActivity1.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                // NEW_TASK lets the play screen start from this context. CLEAR_TOP removes
                // activities above an existing instance of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("tag", tag);
                startActivity(intent);
                notifyManager.cancel(1514);
                virbate();
                finish();
                break;
            case R.id.close_doorbell_item:
                DeviceManager.isDoorBellCalling = false;
                isFinish = true;
                handler.removeMessages(3);
                if (tag == 1) {
                    device.setDoorBellBusy();
                }
                virbate();
                if (DeviceManager.isBackgroundRunning) {
                    moveTaskToBack(true);
                }
                notifyManager.cancel(1514);
                finish();
                break;
            default:
                break;
        }
    }

    private void startAnimation() {
        ringItem.setImageResource(R.drawable.ring_anim);
        animationDrawable = (AnimationDrawable) ringItem.getDrawable();
        animationDrawable.start();
    }

    // 截图
    @Override
    public void callBack_SnapShot(Bitmap image) {
        // Stores the bitmap and posts message 2, so the ImageView is updated on the handler's
        // thread rather than on the caller's.
        this.image = image;
        handler.sendEmptyMessage(2);
    }

    private void virbate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // A 200 ms vibration confirms answer, reject or back. The handler's slider and timeout
        // paths do not vibrate.
        vibrator.vibrate(200);
    }

    // 0: answer, 1: reject, 2: snapshot arrived, 3: ring timeout
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 answers exactly like the open button, except that it does not vibrate.
            if (msg.what == 0) {
                isFinish = true;
                handler.removeMessages(3);
                Intent intent = new Intent(
                        DoorbellNotifytionActivity.this,
                        DoorbellPlayActivity1.class);
                intent.putExtra("tag", tag);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                notifyManager.cancel(1514);
                finish();
            } else if (msg.what == 1) {
                // Message 1 rejects exactly like the close button, except that it does not
                // vibrate.
                DeviceManager.isDoorBellCalling = false;
                isFinish = true;
                handler.removeMessages(3);
                if (tag == 1) {
                    device.setDoorBellBusy();
                }
                if (DeviceManager.isBackgroundRunning) {
                    moveTaskToBack(true);
                }
                notifyManager.cancel(1514);
                finish();
            } else if (msg.what == 2) {
                // Shows the snapshot stored by callBack_SnapShot. It is skipped if that callback
                // passed null.
                if (image != null)
                    snap_image_item.setImageBitmap(image);
            }
            else if (msg.what == 3) {
                // The calling flag is cleared before the isFinish check, so even a late timeout
                // after the user acted resets it. Only an untouched ring is closed here.
                DeviceManager.isDoorBellCalling = false;
                if (isFinish) {
                    return;
                }
                if (DeviceManager.isBackgroundRunning) {
                    moveTaskToBack(true);
                }
                notifyManager.cancel(1514);
                finish();
            }
        }

    };

}
