/*
 * Lists motion-detection zones as a pull-to-refresh list of RoomModel rows built from the room_arr
 * resource, and updates each row's audio status and four status codes from the device's
 * smart-alarm JSON reply received through SmartAlarmSetListener. Rows get no tap listener, so the
 * list only displays state. freshHandler ties the steps together: a delayed message closes the
 * progress dialog and redraws even without a reply, and re-queries follow audio changes, clears
 * and set replies. The header function button opens a bottom popup to turn alarm audio on or off
 * for all rooms or clear all zones. The listener is set in onCreate before the first request and
 * cleared in onDestroy.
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
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.AudioSettingAdapter;
import hsl.p2pipcam.activity.adapter.RoomAdapter;
import hsl.p2pipcam.bean.RoomModel;
import hsl.p2pipcam.component.PullToRefreshListView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对应智能报警中动检报警设置  新的方式
 * 
 *
 */
public class SettingSmartAlarmActivity1 extends BaseActivity implements
		SmartAlarmSetListener, PullToRefreshListView.OnRefreshListener {

	private GridView settingView;
	private PullToRefreshListView roomListView;
	private RoomAdapter roomAdapter;
	private AudioSettingAdapter audioSettingAdapter;
	/**
	 * One RoomModel per room_arr entry, shared with RoomAdapter so in-place updates show after
	 * notifyDataSetChanged; row i takes zone i of the reply.
	 */
	private List<RoomModel> listData = new ArrayList<RoomModel>();
	private String[] roomArr =null;
	private DeviceManager deviceManager;
	private Device device;
	private PopupWindow audioSettingWindow;
	private List<RoomModel> audioListData = new ArrayList<RoomModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_smart_alarm_screen);
		// Without a matching device for the "did" extra the activity finishes before any view is
		// built.
		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setSmartAlarmSetListener(this);
		device = deviceManager.getDevice(did);
		if (device != null) {
			initView();
			device.getSmartAlarmCamList();
			showProgressDialog(getResources().getString(
					R.string.having_get_alias_info));
			// This fallback stays queued after a reply, so message 0 is handled a second time when
			// it fires.
			freshHandler.sendEmptyMessageDelayed(0, 5000);// 默认列表一直在转,服务器5秒钟没返回，直接取消
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the manager's listener so later replies are not delivered here.
		deviceManager.setSmartAlarmSetListener(null);
		super.onDestroy();
	}

	private void initData() {
		roomArr = getResources().getStringArray(R.array.room_arr);
		for (int i = 0; i < roomArr.length; i++) {
			RoomModel room = new RoomModel();
			room.setName(roomArr[i]);
			listData.add(room);
		}
	}

	private void initView() {
		initData();
		initHeaderView();
		setTitleText(getResources().getString(R.string.alerm_setting));
		setBackText(getResources().getString(R.string.back));
		setfunctionText(getResources().getString(
				R.string.smart_audio_setting_lable));
		roomListView = (PullToRefreshListView) findViewById(R.id.room_list_view);
		// A null skip listener is passed, so row taps open no zone screen here.
		roomAdapter = new RoomAdapter(this, listData, device,null);
		roomListView.setAdapter(roomAdapter);
		roomAdapter.setHandler(freshHandler);
		roomListView.setonRefreshListener(this);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onListViewTouch() {
	}

	private void initAudioData() {
		audioListData.clear();
		audioListData.addAll(listData);
		RoomModel room = new RoomModel();
		room.setName(getResources().getString(R.string.smart_clear_lable));
		audioListData.add(room);
	}

	/**
	 * Builds {"command": com, "audio_enable": status} and sends it; a JSONException is only logged
	 * and that command is not sent.
	 */
	private void setAudio(int com, int status) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("command", com);
			obj.put("audio_enable", status);
			device.setSmartAudio(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A fresh popup is created and shown on each call; the background drawable with
	 * outside-touchable lets an outside tap dismiss it.
	 */
	private void initAudioWindow() {
		LinearLayout mSelectWindowLinear = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.smart_audio_setting_window, null);
		TextView audioOpenItem = (TextView) mSelectWindowLinear
				.findViewById(R.id.audio_open_item);
		TextView audioCloseItem = (TextView) mSelectWindowLinear
				.findViewById(R.id.audio_close_item);
		TextView clearItem = (TextView) mSelectWindowLinear
				.findViewById(R.id.clear_item);
		audioSettingWindow = new PopupWindow(mSelectWindowLinear,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		audioSettingWindow.setFocusable(true);
		audioSettingWindow.setOutsideTouchable(true);
		audioSettingWindow.setBackgroundDrawable(new ColorDrawable(0));
		audioSettingWindow.showAtLocation(roomListView, Gravity.BOTTOM, 0, 0);
		audioOpenItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (audioSettingWindow != null && audioSettingWindow.isShowing()) {
					audioSettingWindow.dismiss();
				}
				// Commands start at 20 and go up by one per room: four rooms give 20, 21, 22, 23
				// with audio_enable 1. The toast shows before any reply, and message 1 re-queries
				// after 3 s.
				for (int i = 0; i < listData.size(); i++) {
					setAudio(i + 20, 1);
				}
				freshHandler.sendEmptyMessageDelayed(1, 3000);
				showToast(getResources().getString(
						R.string.alias_setting_success));
			}
		});
		audioCloseItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (audioSettingWindow != null && audioSettingWindow.isShowing()) {
					audioSettingWindow.dismiss();
				}
				// Same command numbers, with audio_enable 0.
				for (int i = 0; i < listData.size(); i++) {
					setAudio(i + 20, 0);
				}
				freshHandler.sendEmptyMessageDelayed(1, 3000);
				showToast(getResources().getString(
						R.string.alias_setting_success));
			}
		});
		clearItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					showProgressDialog(getResources().getString(R.string.smart_clear_toast_lable));
					JSONObject obj = new JSONObject();
					obj.put("clearAll", 1);
					device.clearSmartAlarm(obj.toString());
					// Message 2 after 2 s closes the dialog, re-queries and toasts success without
					// waiting for a device confirmation.
					freshHandler.sendEmptyMessageDelayed(2, 2000);
					if(audioSettingWindow!=null&&audioSettingWindow.isShowing()){
						audioSettingWindow.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void function() {
		initAudioWindow();
	}

	@Override
	public void setSmartAlarmCodeParamsResult(long did, long cmd, int result) {
		// Callbacks for other devices are skipped by comparing ids; a matching set reply schedules
		// a re-query after 6 s.
		if (did == device.getUserid()) {
			freshHandler.sendEmptyMessageDelayed(1, 6000);
		}
	}

	@Override
	public void smartAlarmCodeGetParamsResult(long did, String result) {
		if (did == device.getUserid()) {
			try {
				// Expects {"zone":[{"alarm_audio":n,"sit":[{"code":c},...]},...]}; any missing key
				// aborts at the catch, leaving earlier zones updated and message 0 unsent.
				JSONObject object = new JSONObject(result);
				JSONArray zoneArr = object.getJSONArray("zone");
				for (int i = 0; i < zoneArr.length(); i++) {
					// The row's zone index and code map are left as they were; only audio status
					// and status1 to status4 change.
					RoomModel room = listData.get(i);
					JSONObject zone = zoneArr.getJSONObject(i);
					room.setAudioStatus(zone.getInt("alarm_audio"));
					JSONArray roomAndSig = zone.getJSONArray("sit");
					for (int j = 0; j < roomAndSig.length(); j++) {
						JSONObject sitObj = roomAndSig.getJSONObject(j);
						int code = sitObj.getInt("code");
						// Sit codes [1,0,2] set status1=1, status2=0, status3=2 and leave status4
						// unchanged; positions past the fourth are read but not stored.
						if (j == 0) {
							room.setStatus1(code);
						} else if (j == 1) {
							room.setStatus2(code);
						} else if (j == 2) {
							room.setStatus3(code);
						} else if (j == 3) {
							room.setStatus4(code);
						}
					}
				}
				// Sent at once so the rows redraw right after parsing instead of at the fallback
				// timeout.
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onRefresh() {
		device.getSmartAlarmCamList();
		// Message 0 after 4 s ends the pull indicator even if no reply arrives.
		freshHandler.sendEmptyMessageDelayed(0, 4000);
	}
	
	/**
	 * Created on the UI thread with the activity, so its work runs there. Codes: 0 closes the
	 * dialog, stops the pull indicator and redraws; 1 re-queries; 2 closes the dialog, re-queries
	 * and toasts. RoomAdapter also receives it.
	 */
	private Handler freshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				roomListView.onRefreshComplete();
				roomAdapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				device.getSmartAlarmCamList();
			} else if (msg.what == 2) {
				hideProgressDialog();
				device.getSmartAlarmCamList();
				showToast(getResources().getString(R.string.smart_clear_suc_lable));
			}
		};
	};
	@Override
	public void getSceneAlarmCodeParamsResult(long did, String result) {
	}

}
