/*
 * Runs the app's background service, which turns alert messages for known devices into one
 * status-bar notification. Alerts arrive as JSON over UDP (via UDPSocketService and then
 * recvHandler) or as a comma-separated "content" extra in onStartCommand with tag 2. Both paths
 * use the shared existMap of the last send count per device to skip repeats before calling
 * notifyRecv. The service also switches a foreground notification on and off through tags 0 and 1.
 * It asks DeviceManager to reconnect devices when the network changes.
 */
package hsl.p2pipcam.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.DoorbellNotifytionActivity1;
import hsl.p2pipcam.fragment.MainActivity;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.manager.PPCSManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeService extends Service {

    public static boolean isBackground = false;
    private PowerManager.WakeLock mWakeLock;
    private NetWorkChangeReveiver netWorkChangeReveiver;
    private DeviceManager deviceManager;
    private PPCSManager ppcsManager;
    private UDPSocketService udpSocketService;
    private NotificationManager mCustomMgr;
    private AlarmManager mAlarmManager = null;
    private PendingIntent mPendingIntent = null;
    /**
     * Channel shared by the foreground notification and the alert notification; stopForeGround
     * deletes it, and notifyRecv and getNotification recreate it before posting.
     */
    private String channel_id = "smartcamcid";
    private String channel_name = "Smartcam Background Service";
    private SharedPreferences share;
    /**
     * Shared formatter for alert timestamps; SimpleDateFormat is not thread-safe, and it is only
     * used from notifyRecv.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long notify_time;

    /**
     * Promotes the service to foreground, using R.drawable.qj as the notification id, with a
     * launcher-style notification built by getNotification.
     */
    public void startForeGround() {
        String message = getResources().getString(R.string.app_running);
        Notification notification = getNotification(message);
        startForeground(R.drawable.qj, notification);
    }

    /**
     * Removes the foreground notification, and on API 26+ also deletes the channel, which removes
     * any alert notifications posted on it.
     */
    public void stopForeGround() {
        stopForeground(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mCustomMgr.deleteNotificationChannel(channel_id);
        }
    }

    /**
     * Called on the UDP receive thread; it hands each payload to recvHandler so that parsing,
     * device lookup and notification run on the handler's thread instead.
     */
    private UDPSocketService.RecvListener recvListener = new UDPSocketService.RecvListener() {
        @Override
        public void recvData(String recvData) {
            Message message = recvHandler.obtainMessage(0, recvData);
            recvHandler.sendMessage(message);
        }
    };
    /**
     * Last send count seen per device ID. It is read by both alert paths and cleared by
     * pauseHandler, after which the next alert for any device notifies unconditionally.
     */
    private Map<String, Integer> existMap = new HashMap<>();
    private int sendtimes = 0;
    /**
     * Created during service construction, so it runs on the main looper; its messages cannot be
     * handled before onCreate has finished assigning mCustomMgr and share.
     */
    private Handler recvHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            String did;
            int warnType;
            try {
                JSONObject object = new JSONObject(data);
                // getString or getInt throws JSONException when a field is missing or mistyped, so
                // the whole packet is dropped in the catch below.
                did = object.getString("terminalNo");
                warnType = object.getInt("warnType");
                int stime = object.getInt("sendtimes");
                for (final Device device : deviceManager.getDeviceList()) {
                    if (device.getDeviceModel().getDevID().equals(did)) {
                        // A matched device with status 1 ends handling with no notification and no
                        // existMap update.
                        if (device.getStatus() == 1) {
                            return;
                        }
                        // only notify when the device reports a newer send count
                        if (existMap.containsKey(did)) {
                            int save_time = existMap.get(did);
                            System.out.println("save stime ==" + save_time);
                            // Example: existMap holds 3 for a device; a packet with sendtimes 4
                            // notifies, and a later repeat with 4 does not. A packet with 2 does
                            // not notify but still overwrites the stored count, so a following 3
                            // would notify again.
                            if (save_time < stime) {
                                // For warnType 41 the device is also woken and reconnected, unless
                                // its status is already 100.
                                if (warnType == 41) {
                                    if (device.getStatus() != 100) {
                                        DeviceSDK.WakeBroadcast(device.getDeviceModel().getDevID());
                                        device.connectionDevice();
                                    }
                                }

                                notifyRecv(did, warnType);
                            }
                        } else {
                            System.out.println("---------Frist Recv Notice----------");

                            notifyRecv(did, warnType);
                        }
                        existMap.put(did.trim(), stime);
                        sendtimes = stime;

                        // Only the first device whose ID matches is handled.
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Cancels the shared alert notification and forgets all send counts, so every device's next
     * alert is treated as new.
     */
    private Handler pauseHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mCustomMgr.cancel(1515);
            existMap.clear();
            Log.e("hx", "cancel notify 1515");
        }
    };
    /**
     * Posts or replaces the single alert notification (id 1515). It picks the message text from
     * warnType 41, 42 or 43; any other type leaves the message empty.
     */
    public void notifyRecv(String did, int warnType) {

        // The "exit" flag in the AlarmBellSet preferences suppresses every alert.
        if (share.getBoolean("exit", false)) {
            return;
        }
        String time = format.format(new Date());
        String message = "", title = "";
        if (warnType == 41) {

            message = getResources().getString(R.string.doorbell_call_lable);

        } else if (warnType == 42) {
            message = getResources().getString(R.string.doorbell_pir_alarm_lable);
        } else if (warnType == 43) {
            message = getResources().getString(R.string.doorbell_low_bat_lable);
        }
        String title1 = getResources().getString(R.string.app_name);
        title = did + " " + message;
        Intent intent = new Intent();
        intent.setClass(this, DoorbellNotifytionActivity1.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("did", did);
        // The opened activity gets tag 1 for warnType 41 and tag 0 for anything else.
        if (warnType == 41)
            intent.putExtra("tag", 1);
        else
            intent.putExtra("tag", 0);
        intent.putExtra("time", time);
        intent.putExtra("message", message);
        // FLAG_UPDATE_CURRENT with a fixed request code means each new alert overwrites the extras
        // of the previous pending intent, so tapping always opens the latest alert.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.drawable.qj, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout
                .notification_layout);
        mRemoteViews.setTextViewText(R.id.no_title, title1);
        mRemoteViews.setTextViewText(R.id.no_content, message);
        mRemoteViews.setTextViewText(R.id.no_time, time);
        mRemoteViews.setImageViewResource(R.id.no_img, R.drawable.qj);
        NotificationCompat.Builder mid = new NotificationCompat.Builder(this);

        Notification mNotification = mid
                .setSmallIcon(R.drawable.qj)
                .setContentTitle(title1)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setCustomContentView(mRemoteViews)
                .setLights(Color.GREEN, 100, 100)
                .setChannelId(channel_id)
                .build();

        // The channel must exist before notify on API 26+; recreating an existing channel is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_DEFAULT);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            chan.enableLights(true);
            mCustomMgr.createNotificationChannel(chan);
        }
        // Cancelling first and reusing id 1515 keeps at most one alert visible, always showing the
        // newest one.
        mCustomMgr.cancel(1515);
        mCustomMgr.notify(1515, mNotification);
    }

    /**
     * Message 1 takes a screen-dim wake lock and schedules message 0 to release it 500 ms later.
     * Because acquireWakeLock does nothing while a lock is held, repeated 1s within that window do
     * not stack locks.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                releaseWakeLock();
            } else if (msg.what == 1) {
                System.out.println("----msg.what=1---");
                acquireWakeLock();
                handler.sendEmptyMessageDelayed(0, 500);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Holds the "exit" flag checked by notifyRecv.
        share = getSharedPreferences("AlarmBellSet", Context.MODE_MULTI_PROCESS);
        System.out.println("-------onCreate-------");
        initDeviceManager();
        udpSocketService = new UDPSocketService(recvListener, this);
        // The receive thread starts before mCustomMgr is set, which works only because the handler
        // cannot process messages until onCreate returns.
        udpSocketService.startRevcDataThread();
        mCustomMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        netWorkChangeReveiver = new NetWorkChangeReveiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangeReveiver, intentFilter);
    }

    /**
     * Creates and acquires a new lock only when none is held; releaseWakeLock nulls the field, so
     * each acquire is paired with exactly one release.
     */
    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "my Tag");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Registering for CONNECTIVITY_ACTION delivers the current state at once; this flag swallows
     * that first broadcast so that only later changes trigger a reconnect.
     */
    private boolean isFrist = true;

    public class NetWorkChangeReveiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFrist) {
                isFrist = false;
                return;
            }
            System.out.println("---------网络切换111--------");
            // 获得网络联接服务
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is checked first, but both connected cases do the same thing: reconnect all
            // devices on a new thread, off the main thread that runs onReceive.
            if (wifiInfo != null && wifiInfo.isConnected()) {
                new Thread() {
                    @Override
                    public void run() {
                        deviceManager.connectionDevice();
                    }
                }.start();
            } else if (mobNetInfo != null && mobNetInfo.isConnected()) {
                new Thread() {
                    @Override
                    public void run() {
                        deviceManager.connectionDevice();
                    }
                }.start();
            }
        }
    }

    /**
     * The manager instance is obtained synchronously, so handlers can reference it immediately;
     * its initialize runs on a background thread.
     */
    private void initDeviceManager() {
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        new Thread() {
            public void run() {
                deviceManager.initialize();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        System.out.println("-----onDestroy----");
        // The exception from closing the UDP socket is swallowed so that the receiver is still
        // unregistered and the process still ends.
        deviceManager.destory();
        try {
            udpSocketService.ondestroy();
        } catch (Exception e) {

        }
        unregisterReceiver(netWorkChangeReveiver);
        // Tears down the whole process, not just the service.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        System.out.println("-------onStartCommand-------");
        // With START_STICKY the system may restart the service with a null intent, which is then
        // ignored.
        if (intent != null) {
            int type = intent.getIntExtra("tag", -1);
            if (type == 0) {
                System.out.println("-----type 0----");
                startForeGround();
                System.out.println("-----type 0 done----");
            } else if (type == 1) {
                System.out.println("-----type 1----");
                stopForeGround();
                System.out.println("-----type 1 done----");
            } else if (type == 2) {
                String content = intent.getStringExtra("content");
                System.out.println("content==" + content);
                // Each comma-separated part is read after its first '=', by position. For
                // "x=DEV1,y=41,z=7", did is DEV1, warnType is 41 and time is 7.
                String[] str = content.split(",");
                String did = str[0].substring(str[0].indexOf("=") + 1);
                String warnType = str[1].substring(str[1].indexOf("=") + 1);
                String stime = str[2].substring(str[2].indexOf("=") + 1);
                System.out.println("did ==" + did + "  warnType ==" + warnType + "  sendtime" + stime);
                System.out.println("sendtimes ==" + sendtimes);
                int time = Integer.parseInt(stime);
                for (final Device device : deviceManager.getDeviceList()) {
                    if (device.getDeviceModel().getDevID().equals(did)) {
                        // Unlike recvHandler, status 1 only leaves the loop; START_STICKY is still
                        // returned.
                        if (device.getStatus() == 1) {
                            break;
                        }
                        if (existMap.containsKey(did)) {
                            int save_time = existMap.get(did);
                            System.out.println("save stime ==" + save_time);
                            if (save_time < time) {
                                if (Integer.parseInt(warnType) == 41) {
                                    if (device.getStatus() != 100) {
                                        DeviceSDK.WakeBroadcast(device.getDeviceModel().getDevID());
                                        device.connectionDevice();
                                    }
                                }

                                notifyRecv(did, Integer.parseInt(warnType));
                            }
                        } else {
                            System.out.println("---------Service Frist Recv Notice----------");

                            notifyRecv(did, Integer.parseInt(warnType));
                        }
                        existMap.put(did.trim(), time);
                        sendtimes = time;
                        break;
                    }
                }
            }
        }
        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Builds the foreground notification; tapping it opens MainActivity as a launcher entry, and
     * the time shown is the build time.
     */
    private Notification getNotification(String message) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(date);

        String title = getResources().getString(R.string.app_name);
        String text = title + " " + message;
        Intent mIntent = new Intent(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setClass(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.drawable.qj, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
        mRemoteViews.setTextViewText(R.id.no_time, time);
        mRemoteViews.setTextViewText(R.id.no_title, title);
        mRemoteViews.setTextViewText(R.id.no_content, message);
        mRemoteViews.setImageViewResource(R.id.no_img, R.drawable.qj);
        Notification mNotification;
        // Both branches build the same notification; the version check only guards channel
        // creation, which needs API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_DEFAULT);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            chan.enableLights(true);
            mCustomMgr.createNotificationChannel(chan);
            mNotification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.qj)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setCustomContentView(mRemoteViews)
                    .setChannelId(channel_id)
                    .build();
        } else {
            mNotification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.qj)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setCustomContentView(mRemoteViews)
                    .setChannelId(channel_id)
                    .build();
        }
        return mNotification;
    }
}
