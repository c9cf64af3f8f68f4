/*
 * Shows a device's stored messages and its recorded-file entries as one newest-first list, with an
 * edit mode for selecting and deleting entries. onCreate finds the device named by the "did"
 * intent extra, registers this screen as the manager's message listener and starts LoadTask, which
 * queries messages off the UI thread and fills listData. Recording entries that arrive through
 * callBack_recordFile are held in recodeListData until the last one of a batch comes in, then
 * merged, re-sorted and shown through freshHandler. The adapter is built on listData itself, so
 * each bulk change to that list is followed by notifyDataSetChanged, directly or through the
 * handler.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.MessageAdapter;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.component.PullToRefreshListView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WvrMessageListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WvrMessageListActivity extends BaseActivity implements WvrMessageListener, View.OnClickListener, PullToRefreshListView.OnRefreshListener {
    private MessageAdapter messageAdapter;
    /**
     * The adapter's own backing list; sort() puts it newest-first after each bulk fill.
     */
    private List<MessageModel> listData = new ArrayList<MessageModel>();
    /**
     * Collects the recording entries of a batch in progress until callBack_recordFile sees the
     * last one.
     */
    private List<MessageModel> recodeListData = new ArrayList<MessageModel>();
    private PullToRefreshListView msgView;
    private Device device;
    /**
     * Parses the StartTime strings of recording callbacks; a string not matching this pattern
     * leaves that entry's time unset.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Both calendars start at the current time; onRefresh moves this one back one day per pull.
     */
    private Calendar bcalendar;
    private Calendar eCalendar;
    private int count = 0;
    /**
     * Toggled by function(); it tells the adapter whether to show selection state.
     */
    private boolean isEdit = false;
    private boolean isSearchToday = true;
    private FrameLayout deleteView;
    private TextView selectAllItem;
    private TextView deletedItem;
    private DeviceManager deviceManager;
    private LinearLayout loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_screen);
        initView();
        bcalendar = Calendar.getInstance();
        bcalendar.setTime(new Date(System.currentTimeMillis()));
        eCalendar = Calendar.getInstance();
        eCalendar.setTime(new Date(System.currentTimeMillis()));
        // The device found for this extra is the one that every later query, deletion and callback
        // filter uses.
        String did = this.getIntent().getStringExtra("did");
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        deviceManager.setWvrMessageListener(this);
        device = deviceManager.getDevice(did);
        // Started only after device is assigned, because doInBackground reads it.
        new LoadTask().execute();
    }

    private void initView() {
        initHeaderView();
        setTitleText(this.getResources().getString(R.string.main_pic));
        setfunctionText(this.getResources().getString(R.string.model_manager_str));
        setBackText(this.getResources().getString(R.string.back));
        loadingView = (LinearLayout) this.findViewById(R.id.loading_view);
        msgView = (PullToRefreshListView) this.findViewById(R.id.message_view);
        // The adapter gets listData itself rather than a copy, so changes show after
        // notifyDataSetChanged.
        messageAdapter = new MessageAdapter(this, listData, null);
        msgView.setAdapter(messageAdapter);
        msgView.setonRefreshListener(this);
        deleteView = (FrameLayout) this.findViewById(R.id.delete_view);
        selectAllItem = (TextView) this.findViewById(R.id.selected_all_item);
        deletedItem = (TextView) this.findViewById(R.id.deleted_item);
        selectAllItem.setOnClickListener(this);
        deletedItem.setOnClickListener(this);
    }

    /**
     * Select-all marks every shown entry; delete asks for confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selected_all_item://全选
                for (MessageModel msg : listData) {
                    msg.setSelected(true);
                }
                messageAdapter.notifyDataSetChanged();
                break;
            case R.id.deleted_item://删除
                // An empty list opens no dialog; a non-empty list with nothing selected still
                // does, and confirming then deletes nothing.
                if (listData.size() > 0) {
                    showDeleteDialog();
                }
                break;
        }
    }

    /**
     * doInBackground queries the device off the UI thread; onPostExecute runs on the UI thread, so
     * it can replace listData's contents and refresh the adapter directly.
     */
    private class LoadTask extends AsyncTask<Void, Void, List<MessageModel>> {

        @Override
        protected List<MessageModel> doInBackground(Void... params) {
            return device.queryMessageList(getApplicationContext());
        }

        @Override
        protected void onPostExecute(List<MessageModel> result) {
            super.onPostExecute(result);
            // Clearing first makes the query result replace, not extend, whatever the list held.
            listData.clear();
            listData.addAll(result);
            sort();
            messageAdapter.notifyDataSetChanged();
            // Message 1 only hides the loading view, seven seconds after the first load finishes.
            freshHandler.sendEmptyMessageDelayed(1, 7000);
        }

    }

    /**
     * Cancel closes the dialog with no change; OK shows a progress dialog and runs the deletion
     * task below.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.del_alert);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除
                showProgressDialog(getResources().getString(R.string.pict_del_show));
                // The selection is taken here, on the UI thread, so the task never walks or
                // changes the list that the adapter shows.
                final List<MessageModel> selected = new ArrayList<MessageModel>();
                for (MessageModel msg : listData) {
                    if (msg.isSelected()) {
                        selected.add(msg);
                    }
                }
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Each selected message is deleted on the device; it leaves the list in
                        // onPostExecute.
                        for (MessageModel msg : selected) {
                            device.deleteMessage(WvrMessageListActivity.this, msg);
                        }
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        listData.removeAll(selected);
                        hideProgressDialog();
                        // The list changes and the adapter is told here, on the UI thread, after
                        // every selected entry is deleted.
                        messageAdapter.notifyDataSetChanged();
                    }
                }.execute();
            }
        });

        builder.setNegativeButton(R.string.str_cancel, null);

        builder.show();
    }

    /**
     * Called from the header's function button. Entering edit mode shows the delete bar and turns
     * the label into cancel; leaving it clears every selection, so the next edit session starts
     * with nothing selected.
     */
    @Override
    protected void function() {
        if (!isEdit) {
            isEdit = true;
            messageAdapter.setEdit(isEdit);
            msgView.requestLayout();
            messageAdapter.notifyDataSetChanged();
            deleteView.setVisibility(View.VISIBLE);
            setfunctionText(this.getResources().getString(R.string.str_cancel));
        } else {
            isEdit = false;
            messageAdapter.setEdit(isEdit);
            Iterator<MessageModel> it = listData.iterator();
            while (it.hasNext()) {
                MessageModel msg = it.next();
                msg.setSelected(false);
            }
            msgView.requestLayout();
            messageAdapter.notifyDataSetChanged();
            deleteView.setVisibility(View.GONE);
            setfunctionText(this.getResources().getString(R.string.model_manager_str));
        }
    }

    /**
     * Runs on the UI thread. Message 0 ends a pull-to-refresh and shows newly merged recording
     * entries; message 1 only hides the loading view.
     */
    private Handler freshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadingView.setVisibility(View.GONE);
                msgView.onRefreshComplete();
                msgView.requestLayout();
                messageAdapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The comparator compares the second entry's time with the first's, reversing the order: times
     * 1000 and 2000 sort as 2000, then 1000.
     */
    private void sort() {
        Collections.sort(listData, new Comparator<MessageModel>() {

            @Override
            public int compare(MessageModel arg0, MessageModel arg1) {
                Date v1 = new Date(arg0.getTime());
                Date v2 = new Date(arg1.getTime());
                return v2.compareTo(v1);
            }
        });
    }

    @Override
    public void onListViewTouch() {

    }

    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

    /**
     * The refresh indicator is closed three seconds later by handler message 0.
     */
    @Override
    public void onRefresh() {
        bcalendar.add(Calendar.DAY_OF_MONTH, -1);
        freshHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Only callbacks whose userid matches this device are used; each carries one file as a JSON
     * object. The entry takes the device name as both name and message, type 2 and video type 1.
     * When arg equals totalCount, e.g. the third of three, the buffered batch is merged into
     * listData, sorted and shown; a JSON error drops that one entry.
     */
    @Override
    public void callBack_recordFile(int userid, int totalCount, int arg, String files) {
        if (userid == device.getUserid()) {
            try {
                JSONObject object = new JSONObject(files);
                MessageModel model = new MessageModel();
                model.setDeviceName(device.getDeviceModel().getDevName());
                model.setMessage(device.getDeviceModel().getDevName());
                model.setMsgType(2);
                model.setVideoType(1);
                model.setDeviceType(device.getDeviceModel().getDeviceType());
                model.setVideoSize(object.getInt("FileSize"));
                model.setDid(device.getDeviceModel().getDevID());
                try {
                    // A StartTime that fails to parse leaves the entry's time unset, but the entry
                    // is still added.
                    model.setTime(format.parse(object.getString("StartTime")).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                model.setPath(object.getString("FileName"));
                model.setChannel(object.getInt("Channel"));
                recodeListData.add(model);
                if (totalCount == arg) {
                    listData.addAll(recodeListData);
                    recodeListData.clear();
                    sort();
                    freshHandler.sendEmptyMessage(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
