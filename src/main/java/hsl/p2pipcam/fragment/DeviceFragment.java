/*
 * Shows the cameras that DeviceManager knows about in a pull-to-refresh list with swipe menus, and
 * keeps the rows current as DeviceManager calls back. Taps and swipe-menu actions open other
 * screens, chosen by each device's status and type number. Callbacks change the Device objects in
 * listData and then queue a 2 on RefreshThread. That thread turns each 2 into frushHandler message
 * 0, which redraws the list on the handler's looper. frushHandler also fills the list once, 1 s
 * after onCreate, and polls refreshSmartDeviceStatus every 15 s. onDestroy stops the thread, drops
 * pending frushHandler messages and unregisters both listeners.
 */
package hsl.p2pipcam.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import digma.p2pipcamvl.R;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnSwipeListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;
import edu.swu.pulltorefreshswipemenulistview.library.util.RefreshTime;

import hsl.p2pipcam.activity.AboutActivity;
import hsl.p2pipcam.activity.BatDevicePlayActivity;
import hsl.p2pipcam.activity.DeviceAddActivity;
import hsl.p2pipcam.activity.DeviceInfoEditActivity;
import hsl.p2pipcam.activity.DevicePlayActivity;
import hsl.p2pipcam.activity.DeviceSettingActivity;
import hsl.p2pipcam.activity.DoorbellPlayActivity;
import hsl.p2pipcam.activity.SettingUserActivity;
import hsl.p2pipcam.activity.SwitchActivity;
import hsl.p2pipcam.activity.SwitchWifiActivity;
import hsl.p2pipcam.activity.WvrDevicePlayActivity1;
import hsl.p2pipcam.activity.WvrDeviceSettingActivity;
import hsl.p2pipcam.activity.adapter.DeviceAdapter;
import hsl.p2pipcam.component.PullToRefreshListView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.manager.listener.AlarmSwitchListener;
import hsl.p2pipcam.manager.listener.DeviceStatusListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class  DeviceFragment extends Fragment implements
        View.OnClickListener, DeviceStatusListener, AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener,
        IXListViewListener, AlarmSwitchListener {

    /**
     * Request code shared by the add and edit screens; onActivityResult redraws the list only when
     * a RESULT_OK comes back with this code.
     */
    private static final int OPT_CAMERA = 1;
    private PullToRefreshSwipeMenuListView devicelistView;
    private ImageView refreshBtn;
    private ImageView editBtn;
    private RelativeLayout addCameraBtn;
    private Context context;
    /**
     * The adapter holds this same list instance, so its contents are always changed in place
     * (clear/addAll), never by assigning a new list.
     */
    private List<Device> listData = new ArrayList<Device>();
    private DeviceManager deviceManager;
    private DeviceAdapter deviceAdapter;
    private RefreshThread refreshThread;
    private ProgressBar refreshProgress;
    private LinearLayout loadingItem;
    private ImageView add_refresh;
    /**
     * Time of the last refresh start, set in onCreate and whenever a refresh begins; used with
     * isFristFresh for the refresh button's 3-second guard.
     */
    private long curTime = 0;
    private boolean isFristFresh = false;
    /**
     * True while a ReOpenDeviceTask refresh is in progress; blocks a second task until
     * onPostExecute or the delayed handler message clears it.
     */
    private boolean isFresh = false;
    /**
     * One counter shared by every wake-retry chain in resendBoradcastHandler, not one per device.
     */
    private int times = 0;

    /**
     * Retries waking a device, with the Device carried in msg.obj. Trace from a tap at t=0, with
     * the first message at 11 s: times goes 0→1 and a retry is sent, then 2 and 3 on later retries
     * about 10.5 s apart; the fourth message finds times == 3, resets it and stops, so at most
     * three retries follow the first wake.
     */
    private Handler resendBoradcastHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (times == 3) {
                times = 0 ;
                return ;
            }

            times ++;

            final Device device = (Device) msg.obj;

            // Once the device reports status 100 the counter is reset, no task runs and nothing is
            // rescheduled, so the chain ends here.
            if (device.getStatus() == 100) {
                times = 0;
                return;
            }
                // The broadcast, pause and reopen block for over half a second, so they run on an
                // AsyncTask worker rather than on the handler's thread.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // 发送广播唤醒设备
                        DeviceSDK.WakeBroadcast(device.getDeviceModel().getDevID());

                        System.out.println("----------send baoadcast---------------");

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                        device.reOpenDevice();
                        Message mes = resendBoradcastHandler.obtainMessage(0, device);
                        // Queuing from the worker thread is allowed because the message goes to
                        // the handler's own looper; this is what keeps the chain going until
                        // status 100 or the retry limit.
                        resendBoradcastHandler.sendMessageDelayed(mes, 10 * 1000);

                        return null;
                    }
                }.execute();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting Activity; it is used for intents, dialogs, the adapter and toasts.
        context = getActivity();
        curTime = System.currentTimeMillis();
        deviceManager = DeviceManager.getDeviceManager(context
                .getApplicationContext());

        // From here on, status, image, list and alarm callbacks arrive at this fragment; onDestroy
        // sets both listeners back to null.
        deviceManager.setDeviceStatusListener(this);
        deviceManager.setAlarmSwitchListener(this);
        // The consumer thread must be running before any callback calls notifyRefresh, since it
        // alone turns queued items into redraws.
        refreshThread = new RefreshThread();
        refreshThread.start();
        // Message 2 copies getDeviceList into listData only if loadListData has not filled it
        // already, then redraws.
        frushHandler.sendEmptyMessageDelayed(2, 1000);

        // Starts the 15-second status poll, which reschedules itself and ends only when onDestroy
        // removes frushHandler's messages.
        frushHandler.sendEmptyMessageDelayed(4,15000);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_screen, container, false);
        this.initView(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the thread and clearing frushHandler's queue before unregistering means no
        // redraw or poll is still pending against views of a destroyed fragment.
        refreshThread.stopTask();
        frushHandler.removeCallbacksAndMessages(null);
        deviceManager.setDeviceStatusListener(null);
        deviceManager.setAlarmSwitchListener(null);
        listData.clear();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Confirm opens SettingUserActivity for this device's ID under the "did" extra; cancel just
     * closes the dialog.
     */
    public void showUserDialog(final Device device, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent2 = new Intent(context, SettingUserActivity.class);
                intent2.putExtra("did", device.getDeviceModel().getDevID());
                context.startActivity(intent2);
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }
    @Override
    public void updateDeviceUsernameAndPwd(long userid, String username,
                                           String pwd) {
        // Only the first device with a matching userid is updated; the loop stops there.
        for (Device device : listData) {
            if (device.getUserid() == userid) {
                device.getDeviceModel().setUsername(username);
                device.getDeviceModel().setPassword(pwd);
                break;
            }
        }
        refreshThread.notifyRefresh(2);
    }

    private void initView(View view) {
        editBtn = (ImageView) view.findViewById(R.id.about_btn);
        refreshProgress = (ProgressBar) view.findViewById(R.id.refresh_progress);
        addCameraBtn = (RelativeLayout) view.findViewById(R.id.add_devices);
        loadingItem = (LinearLayout) view.findViewById(R.id.load_item);
        add_refresh = (ImageView) view.findViewById(R.id.add_refresh);
        devicelistView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.list_devices);

        // The adapter wraps listData itself, so every notifyDataSetChanged shows whatever listData
        // holds at that moment.
        deviceAdapter = new DeviceAdapter(context, listData);

        devicelistView.setAdapter(deviceAdapter);
        devicelistView.setOnItemClickListener(this);

        addCameraBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        add_refresh.setOnClickListener(this);

        // Pulling down calls onRefresh through the XListView listener; load-more is switched off.
        devicelistView.setPullRefreshEnable(true);
        devicelistView.setPullLoadEnable(false);
        devicelistView.setXListViewListener( this);

        // Items are added as delete, edit, setting, each 60 dp wide; this order fixes the index
        // values 0, 1 and 2 seen by onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // set item width
                deleteItem.setWidth(dp2px(60));
                // set a icon
                deleteItem.setIcon(R.drawable.swipe_itme_delete1);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.device_itme_swipe_del)));
                // add to menu
                menu.addMenuItem(deleteItem);

                // create "edit" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        context);
                // set item width
                openItem.setWidth(dp2px(60));
                openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.device_itme_swipe_login)));
                openItem.setIcon(R.drawable.swipe_itme_edito1);
                menu.addMenuItem(openItem);

                // create "setting" item
                SwipeMenuItem settingItem = new SwipeMenuItem(context);
                settingItem.setWidth(dp2px(60));
                settingItem.setBackground(new ColorDrawable(getResources().getColor(R.color.device_itme_swipe_setting)));
                settingItem.setIcon(R.drawable.swipt_itme_setting1);
                menu.addMenuItem(settingItem);
            }
        };

        devicelistView.setMenuCreator(creator);

        devicelistView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu,
                                        int index) {

                // The swipe position is used directly as an index into listData.
                final Device device = listData.get(position);

                switch (index) {
                    case 0:
                        // delete
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(getResources().getString(R.string.exit_show));
                        builder.setMessage(getResources().getString(R.string.del_alert));
                        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is redrawn right after deleteDevice returns, on the
                                // dialog's click thread.
                                deviceManager.deleteDevice(device);
                                deviceAdapter.notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton(R.string.str_cancel, null);
                        builder.show();

                        break;
                    case 1:
                        Intent intent = new Intent(context, DeviceInfoEditActivity.class);
                        intent.putExtra("did", listData.get(position).getDeviceModel().getDevID());
                        // The edit screen reports back through OPT_CAMERA, so a RESULT_OK from it
                        // redraws the list.
                        startActivityForResult(intent, OPT_CAMERA);
                        break;
                    case 2:
                        // Settings open only at status 100. Type 1 opens WvrDeviceSettingActivity
                        // and type 2 opens SwitchWifiActivity. Any other type opens
                        // DeviceSettingActivity only when getSystemUser equals the stored
                        // username; otherwise the set_right toast is shown.
                        if (device.getStatus() != 100) {
                            Toast.makeText(context, R.string.main_setting_prompt, Toast.LENGTH_LONG).show();
                            return;
                        } else if (device.getDeviceModel().getDeviceType() == 1) {
                            Intent intent3 = new Intent(context, WvrDeviceSettingActivity.class);
                            intent3.putExtra("did", device.getDeviceModel().getDevID());
                            context.startActivity(intent3);
                        } else if (device.getDeviceModel().getDeviceType() == 2) {
                            Intent intent3 = new Intent(context, SwitchWifiActivity.class);
                            intent3.putExtra("did", device.getDeviceModel().getDevID());
                            context.startActivity(intent3);
                        } else {
                            if(device.getSystemUser().equals(device.getDeviceModel().getUsername())){
                                Intent intent3 = new Intent(context, DeviceSettingActivity.class);
                                intent3.putExtra("did", device.getDeviceModel().getDevID());
                                context.startActivity(intent3);
                            }else{
                                Toast.makeText(context, R.string.set_right, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                }
            }
        });

        devicelistView.setOnSwipeListener(new OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                System.out.println("开始滑动");
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                System.out.println("滑动完毕");
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The device is taken from the adapter view rather than from listData, so no position
        // arithmetic is done here.
        final Device device = (Device) parent.getItemAtPosition(position);
        if (device == null)
            return;

        // At status 100 an empty password first sends the user to the credentials dialog.
        // Otherwise types 0, 3, 5 and any unlisted type open DevicePlayActivity, 9 opens
        // DoorbellPlayActivity, 2 opens SwitchActivity, 1 opens WvrDevicePlayActivity1 and 8 opens
        // BatDevicePlayActivity.
        if (device.getStatus() == 100) {
            if(TextUtils.isEmpty(device.getDeviceModel().getPassword())){
                showUserDialog(device,getString(R.string.user_empty_pwd_lable));
                return;
            }

            if(device.getDeviceModel().getDeviceType() == 0|| device.getDeviceModel().getDeviceType() == 3){
                Intent intent = new Intent(context, DevicePlayActivity.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                context.startActivity(intent);
            }else if(device.getDeviceModel().getDeviceType() == 9){
                Intent intent = new Intent(context, DoorbellPlayActivity.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                context.startActivity(intent);
            }else if (device.getDeviceModel().getDeviceType() == 2){
                Intent intent = new Intent(context, SwitchActivity.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                context.startActivity(intent);
            }else if (device.getDeviceModel().getDeviceType() == 1){
                Intent intent = new Intent(context, WvrDevicePlayActivity1.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                context.startActivity(intent);
            }else if(device.getDeviceModel().getDeviceType() == 5){

                Intent intent = new Intent(context, DevicePlayActivity.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                context.startActivity(intent);
            }else if(device.getDeviceModel().getDeviceType() == 8){
                    Intent intent = new Intent(context, BatDevicePlayActivity.class);
                    intent.putExtra("did", device.getDeviceModel().getDevID());
                    context.startActivity(intent);
            } else{
                Intent intent = new Intent(context, DevicePlayActivity.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                context.startActivity(intent);
            }
        } else if (device.getStatus() != 0) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // 发送广播唤醒设备
                    DeviceSDK.WakeBroadcast(device.getDeviceModel().getDevID());

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    device.reOpenDevice();
                    Message mes = resendBoradcastHandler.obtainMessage(0, device);
                    resendBoradcastHandler.sendMessageDelayed(mes, 11 * 1000);

                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Pull-to-refresh is switched back on by every click, whichever view was tapped.
        devicelistView.setPullRefreshEnable( true);
        if (id == R.id.add_refresh) {
            System.out.println("========================");
            // Button guard: once a refresh has started, taps within 3000 ms of curTime are
            // ignored. With curTime at 10.0 s, a tap at 12.5 s gives 2500 < 3000 and is dropped,
            // while one at 13.1 s passes. The first tap is never blocked, because isFristFresh is
            // still false.
            if (isFristFresh && System.currentTimeMillis() - curTime < 3000) {
                return;
            }
            isFristFresh = true;

            // Even past the 3-second guard, no new task starts while isFresh shows one is still
            // running.
            if (!isFresh) {
                isFresh = true;
                curTime = System.currentTimeMillis();
                refreshProgress.setVisibility(View.VISIBLE);
                add_refresh.setVisibility(View.GONE);
                new ReOpenDeviceTask().execute();
            }
        } else if (id == R.id.about_btn) {
            startActivity(new Intent(context, AboutActivity.class));
        } else if (id == R.id.add_devices) {
            startActivityForResult(new Intent(context, DeviceAddActivity.class),
                    OPT_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Message 0 skips every branch of frushHandler and only redraws the list.
        if (resultCode == Activity.RESULT_OK && requestCode == OPT_CAMERA) {
            frushHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void receiveDeviceStatus(final long userId, final int status, final int type) {

        // Status changes are applied in a Runnable posted to frushHandler. The redraw that
        // RefreshThread queues afterwards lands behind this Runnable in the same queue, so it sees
        // the new status.
        frushHandler.post(new Runnable() {

            @Override
            public void run() {
                if (listData.size() > 0) {
                    for (Device device : listData) {

                        // A type 1 status goes to every type 1 or type 2 device with this userId;
                        // any other type goes to every other device with this userId. There is no
                        // break, so all matches are updated.
                        if (type == 1) {
                            if ((device.getDeviceModel().getDeviceType() == 1
                                    || device.getDeviceModel().getDeviceType() == 2)
                                    && device.getUserid() == userId) {
                                device.setStatus(status);
                            }
                        } else {
                            // Any other status applies only to devices not of type 1 or 2.
                            if (!((device.getDeviceModel().getDeviceType() == 1)
                                    || device.getDeviceModel().getDeviceType() == 2)
                                    && device.getUserid() == userId) {
                                device.setStatus(status);
                            }
                        }
                    }
                }
            }
        });
        refreshThread.notifyRefresh(2);
    }

    @Override
    public void receiveDeviceImage(long userId, Bitmap bitmap, int type) {

        for (Device device : listData) {

            if (type == 1) {
                if ((device.getDeviceModel().getDeviceType() == 1)) {

                }
            } else {
                // A bitmap is stored only when the callback type is not 1 and the device's type is
                // 0, 3 or 9 with a matching userId.
                if (!((device.getDeviceModel().getDeviceType() == 1)) &&
                        (device.getDeviceModel().getDeviceType() == 0 ||device.getDeviceModel().getDeviceType() == 9 || device.getDeviceModel().getDeviceType() == 3)
                        && device.getUserid() == userId) {
                    device.setBitmap(bitmap);
                }
            }
        }
        refreshThread.notifyRefresh(2);
    }

    @Override
    public void loadListData(final List<Device> data) {
        // listData is replaced on the UI thread because the adapter reads it during layout.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The adapter is told about the empty list before the new rows arrive, then told
                // again once they are in.
                listData.clear();
                deviceAdapter.notifyDataSetChanged();
                listData.addAll(data);
                deviceAdapter.notifyDataSetChanged();
                // The first delivered list, even an empty one, hides the loading row.
                loadingItem.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void receiveDeviceZoneArming(long userId, int armingstate) {

        for (Device device : listData) {
            if (device.getUserid() == userId) {
                device.setZoneArming(armingstate);
                break;
            }
        }
        refreshThread.notifyRefresh(2);
    }

    @Override
    public void batStatusChange(long userId, int batcapacity, int batstatus) {
        for (Device device : listData) {
            if (device.getUserid() == userId) {
                device.setBatcapacity(batcapacity);
                device.setBatstatus(batstatus);
                break;
            }
        }
        refreshThread.notifyRefresh(2);
    }

    /**
     * 重新搜索设备
     */
    private class ReOpenDeviceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            deviceManager.refreshDeviceList();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isFresh = false;
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                    Locale.getDefault());
            RefreshTime.setRefreshTime(context, format.format(new Date()));
            // The refresh button and pull spinner stay in their busy state for 4 more seconds,
            // until handler resets them and calls onLoad.
            handler.sendEmptyMessageDelayed(0, 4000);
        }

    }

    @Override
    public void onListViewTouch() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onLoadMore() {
        // Calls refreshDeviceList directly on the calling thread, bypassing the isFresh guard;
        // load-more is switched off in initView.
        deviceManager.refreshDeviceList();

    }

    /**
     * A pull starts the same task as the refresh button but skips the 3-second guard. If a refresh
     * is already running, onLoad ends the pull gesture at once instead.
     */
    @Override
    public void onRefresh() {
        if (!isFresh) {
            isFresh = true;
            curTime = System.currentTimeMillis();
            isFristFresh = true;
            refreshProgress.setVisibility(View.VISIBLE);
            add_refresh.setVisibility(View.GONE);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                    Locale.getDefault());
            RefreshTime.setRefreshTime(context, format.format(new Date()));

            new ReOpenDeviceTask().execute();
        } else {
            onLoad();
        }
    }

    /**
     * Shows the last stored refresh time and ends both the pull-refresh and load-more indicators.
     */
    private void onLoad() {
        devicelistView.setRefreshTime(RefreshTime.getRefreshTime(context));
        devicelistView.stopRefresh();
        devicelistView.stopLoadMore();
    }

    /**
     * Single consumer of a queue of refresh codes. Each 2 becomes one frushHandler message 0, so
     * every notify causes a redraw and none are merged; a 1 does nothing and other values are
     * dropped.
     */
    private class RefreshThread extends Thread {
        private Vector<Integer> queue = new Vector<Integer>();
        private boolean isRunning = true;

        public RefreshThread() {

        }

        public void run() {
            while (isRunning) {
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        try {
                            // wait() releases the queue lock so notifyRefresh and stopTask can get
                            // in. The isEmpty check that follows covers a wake with nothing
                            // queued, such as from stopTask, so the loop returns to its isRunning
                            // test.
                            queue.wait();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!queue.isEmpty()) {
                        int type = queue.remove(0);
                        switch (type) {
                            case 1:

                                break;
                            case 2:
                                frushHandler.sendEmptyMessage(0);
                                break;
                        }
                    }
                }
            }

        }

        /**
         * Adding and notifying under the same lock that run() holds while testing isEmpty means a
         * wake-up can't fall between that test and wait().
         */
        public void notifyRefresh(int type) {
            synchronized (queue) {
                queue.add(type);
                queue.notify();
            }
        }

        /**
         * The flag is set under the lock before notifying, so a waiting thread wakes, finds
         * nothing or takes one last item, then exits at the loop test.
         */
        public void stopTask() {
            synchronized (queue) {
                isRunning = false;
                queue.notify();
            }
        }
    }

    /**
     * Converts using the display density, then truncates: 60 dp gives 120 px at density 2.0 and 90
     * px at density 1.5.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Any message here ends a refresh. ReOpenDeviceTask is the only sender, 4 s after its work
     * ends: it clears isFresh, swaps the progress bar back to the refresh button and stops the
     * pull indicators.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            isFresh = false;
            refreshProgress.setVisibility(View.GONE);
            add_refresh.setVisibility(View.VISIBLE);
            onLoad();
        };
    };

    /**
     * what 1 restores the refresh button and 2 does the one-time fill. Both then fall through,
     * together with 0 and any other value, to the shared tail that loads SD-card params and
     * redraws. what 4 polls smart-device status, re-arms itself for 15 s and returns without
     * redrawing.
     */
    private Handler frushHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshProgress.setVisibility(View.GONE);
                add_refresh.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                // The copy happens only when the list is still empty, so rows already delivered by
                // loadListData are not duplicated.
                if (listData.size() == 0) {
                    listData.clear();
                    listData.addAll(deviceManager.getDeviceList());
                }
            }else if(msg.what == 4){
                deviceManager.refreshSmartDeviceStatus();
                frushHandler.sendEmptyMessageDelayed(4,15000);
                return;
            }
            // Every redraw asks each listed device for its SD-card parameters.
            for (Device device : listData) {
                device.getSDcardParam();
            }
            deviceAdapter.notifyDataSetChanged();
            loadingItem.setVisibility(View.GONE);
        };
    };

    @Override
    public void AlarmGetSwitchParamsResult(long userId, String param) {
        for (Device device : listData) {
            if (device.getUserid() == userId) {
                try {
                    // If the JSON fails to parse, the device keeps its previous alarm object, but
                    // a redraw is still queued below.
                    device.setAlarmJson(new JSONObject(param));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        refreshThread.notifyRefresh(2);
    }

    @Override
    public void setAlarmSwitchResult(long userId, long userid, int WhichReturn) {

    }
}
