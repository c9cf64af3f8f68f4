/*
 * Runs the screen that pushes Wi-Fi credentials to a nearby device and then lists the devices it
 * finds. For type 2 it plays the SSID and password as an audio tone sequence and, 5 s later,
 * starts Elian smart connection on a background task; any other type runs SendTask, which calls
 * wificonfig.BroadcastWifi in rounds. Three main-thread Handlers share the view fields: one runs a
 * 60-step countdown and list refreshes, one repeats searchDevice every 4 s, and one starts Elian.
 * CallBack_SearchDevice drops duplicate results and adds new devices to listData. The isExit flag,
 * set on back or in onDestroy, stops the broadcast loop and the search polling.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hsmartlink.jni.wificonfig;
import com.mediatek.elian.ElianNative;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.SearchCameraAdapter;
import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.component.PullToRefreshListView;
import hsl.p2pipcam.manager.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/*
 * 从无到有搜索到一个可以用的设备
 *
 * 需要注意的需求是。搜索所有的可用设备，已经被加入过的设备不用在进行加入操作
 */
public class WifiBindActivity extends BaseActivity implements
		PullToRefreshListView.OnRefreshListener {
	/**
	 * Comes from the "type" extra and defaults to 0; 0, 1 and 2 pick the icon in initView, and
	 * only 2 uses the sound and Elian path, while every other value uses SendTask.
	 */
	private int type;// 类型区分
	private String wifi_name;
	private String wifi_pwd;
	private String key;
	/**
	 * Maps each accepted DeviceID to its MAC so that repeated searchDevice rounds, which can
	 * report the same device again, add it to listData only once.
	 */
	private Map<String, String> macMap = new HashMap<String, String>();
	/*** 搜索到的camera集合 ***/
	private List<DeviceModel> listData = new ArrayList<DeviceModel>();
	private FrameLayout tosat_item;
	private LinearLayout toast_view;
	private ImageView wifi_conn1_item;
	private ImageView wifi_conn2_item;
	private AnimationDrawable leftAnimationDrawable;
	private AnimationDrawable rightAnimationDrawable;
	private TextView num_item;
	private ImageView type_item;
	private PullToRefreshListView list_devices;
	private SearchCameraAdapter searchCameraAdapter;
	private DeviceManager deviceManager;
	private VoicePlayer player;
	private boolean isExit = false;
	/**
	 * Countdown shown in num_item, lowered by one per freshHandler tick; ticks are spaced about
	 * 1.1 s apart, so 60 steps take roughly 66 s before the list is forced visible.
	 */
	private int num = 60;

	static {
		System.loadLibrary("voiceRecog");
	}

	/**
	 * Fires 5 s after tone playback is started in onCreate, logs the Elian library and protocol
	 * versions, then hands the native start call to SendElianTask so it runs off the main thread.
	 */
	private Handler sendElianhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int libVersion = ElianNative.GetLibVersion();
			int protoVersion = ElianNative.GetProtoVersion();
			System.out.println("elian libVersion==" + libVersion
					+ " protoVersion==" + protoVersion);
			new SendElianTask().execute();
		}
	};

	/**
	 * Sets the music stream to 60% of its maximum, truncated, so the tone is played at a fixed
	 * level; for example a maximum of 15 gives (int) 9.0 = 9. Flag 0 shows no volume UI.
	 */
	public void autoSetAudioVolumn() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxRingVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) (maxRingVolume * 0.6), 0);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_bind_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.initSearchDevice(WifiBindActivity.this);
		// Read before initView because initView picks the type icon from it.
		type = getIntent().getIntExtra("type", 0);
		initView();
		wifi_name = getIntent().getStringExtra("wifi_name");
		wifi_pwd = getIntent().getStringExtra("wifi_pwd");
		key = getIntent().getStringExtra("key");
		if (type == 2) {
			autoSetAudioVolumn();
			player = new VoicePlayer();
			// Tone set for the player: 19 frequencies from 4000 Hz to 7600 Hz in 200 Hz steps.
			player.setFreqs(new int[] { 4000, 4200, 4400, 4600, 4800, 5000,
					5200, 5400, 5600, 5800, 6000, 6200, 6400, 6600, 6800, 7000,
					7200, 7400, 7600 });
			player.setListener(new VoicePlayerListener() {
				@Override
				public void onPlayEnd(VoicePlayer player) {
					// When playback ends, search polling is queued 5 s later, in addition to the
					// 20 s start that initView already scheduled.
					handler.sendEmptyMessageDelayed(0, 5000);
				}

				@Override
				public void onPlayStart(VoicePlayer player) {
				}
			});
			// Encodes the SSID and password with DataEncoder and plays them on a separate thread
			// so onCreate returns without waiting for playback.
			new Thread() {
				@Override
				public void run() {
					super.run();
					player.play(
							DataEncoder.encodeSSIDWiFi(wifi_name, wifi_pwd), 1,
							200);
				}
			}.start();
			// elian部分
			sendElianhandler.sendEmptyMessageDelayed(0, 5000);
		} else {
			// Non-sound types send the credentials by repeated broadcast instead.
			new SendTask().execute();
		}
	}

	/**
	 * Starts Elian smart connection with the SSID, password and key; the matching
	 * StopSmartConnection happens in onDestroy, only for type 2.
	 */
	private class SendElianTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("send Elian ssid==" + wifi_name);
			ElianNative.InitSmartConnection(null, 0, 1);
			ElianNative.StartSmartConnection(wifi_name, wifi_pwd, key);
			return null;
		}
	}

	/**
	 * Teardown: stops Elian for type 2 and releases the search, sets isExit so SendTask and the
	 * search loop end, and removes pending messages from all three handlers so no delayed callback
	 * touches views after destruction.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (type == 2)
			ElianNative.StopSmartConnection();
		deviceManager.unInitSearchDevice();
		isExit = true;
		freshHandler.removeMessages(0);
		handler.removeMessages(0);
		sendElianhandler.removeMessages(0);
		new Thread() {
			public void run() {
				super.run();
				// 只有声波配置时才创建了player
				if (player != null) {
					player.stop();
				}
			}
		}.start();
	}

	private void startLeftAnimation() {
		wifi_conn1_item.setImageResource(R.drawable.wifi_con_anim);
		leftAnimationDrawable = (AnimationDrawable) wifi_conn1_item
				.getDrawable();
		leftAnimationDrawable.start();
	}

	private void startRightAnimation() {
		wifi_conn2_item.setImageResource(R.drawable.wifi_con_anim);
		rightAnimationDrawable = (AnimationDrawable) wifi_conn2_item
				.getDrawable();
		rightAnimationDrawable.start();
	}

	/**
	 * Besides building the views, this starts the first countdown tick after 1 s and the first
	 * device search after 20 s.
	 */
	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.wifi_bind_title_lable));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		type_item = (ImageView) findViewById(R.id.type_item);
		if (type == 0) {
			type_item.setImageResource(R.drawable.wifi_dev_con_icon);
		} else if (type == 1) {
			type_item.setImageResource(R.drawable.wifi_dev_bat_con_icon);
		} else if (type == 2) {
			type_item.setImageResource(R.drawable.wifi_dev_ipc_con_icon);
		}
		tosat_item = (FrameLayout) findViewById(R.id.tosat_item);
		toast_view = (LinearLayout) findViewById(R.id.toast_view);
		wifi_conn1_item = (ImageView) findViewById(R.id.wifi_conn1_item);
		wifi_conn2_item = (ImageView) findViewById(R.id.wifi_conn2_item);
		startLeftAnimation();
		startRightAnimation();
		num_item = (TextView) findViewById(R.id.num_item);
		num_item.setText("" + num);
		// First tick uses 1000 ms; later ticks are reposted at 1100 ms.
		freshHandler.sendEmptyMessageDelayed(0, 1000);
		handler.sendEmptyMessageDelayed(0, 20000);
		// 此处暂停20秒
		list_devices = (PullToRefreshListView) findViewById(R.id.list_devices);
		searchCameraAdapter = new SearchCameraAdapter(WifiBindActivity.this,
				listData);
		list_devices.setAdapter(searchCameraAdapter);
		list_devices.setonRefreshListener(this);
		list_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeviceModel deviceModel = (DeviceModel) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(WifiBindActivity.this,
						DeviceAddActivity.class);
				// With CLEAR_TOP, an existing DeviceAddActivity in the task is brought forward and
				// the activities above it are finished.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("model", deviceModel);
				startActivity(intent);
				// Finishes this screen and the earlier setup screens that registered in
				// voiceConnetActivits (WifiToastActivity and WifiConnectionActivity add themselves
				// there), then empties the list so it keeps no finished activities.
				finish();
				// 这里应该滤出掉所有相关的activity
				for (Activity activity : voiceConnetActivits) {
					activity.finish();
				}
				voiceConnetActivits.clear();
			}
		});
	}

	/*** 搜索结果 ***/
	public void CallBack_SearchDevice(String result) {
		// Any missing key makes getString or getInt throw JSONException, which is caught and
		// printed, so that result is dropped. A result is also ignored if its DeviceID is already
		// in macMap, is empty, or SmartConnect is 0; otherwise a DeviceModel is built and message
		// 3 makes freshHandler refresh the adapter on its looper.
		try {
			JSONObject dev = new JSONObject(result);
			String Mac = dev.getString("Mac");
			String DeviceName = dev.getString("DeviceName");
			String DeviceID = dev.getString("DeviceID");
			String IP = dev.getString("IP");
			int Port = dev.getInt("Port");
			final int DeviceType = dev.getInt("DeviceType");
			int SmartConnect = dev.getInt("SmartConnect");
			System.out.println("DID=" + DeviceID + "    smartconnection==="
					+ SmartConnect);
			if (macMap.containsKey(DeviceID)) {
			} else if (TextUtils.isEmpty(DeviceID)) {
			} else if (SmartConnect == 0) {
			} else {
				macMap.put(DeviceID, Mac);
				DeviceModel model = new DeviceModel();
				model.setDevID(DeviceID);
				model.setDevName(DeviceName);
				model.setDevIP(IP);
				model.setPort(Port);
				model.setDevMac(Mac);
				model.setDeviceType(DeviceType);
				listData.add(model);
				freshHandler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pull-to-refresh triggers one more search and hides the refresh header 6 s later through
	 * message 4, whether or not any device answered.
	 */
	public void onRefresh() {
		deviceManager.searchDevice();
		freshHandler.sendEmptyMessageDelayed(4, 6000);
	}

	/*** 发送广播包 3轮，每轮25次 ***/
	private class SendTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (isExit)
				return null;
			// Runs up to 3 rounds; each round calls BroadcastWifi 25 times with 20 ms sleeps,
			// resets count1, then waits 1.5 s, so a full run takes about 3 × (0.5 s + 1.5 s) = 6 s
			// plus call time. isExit is checked before each call, and an interrupt still advances
			// count.
			while (!isExit && count != 3) {
				try {
					System.out.println("send BroadcastWifi count==" + count);
					while (!isExit) {
						if (count1 == 25) {
							count1 = 0;
							break;
						}
						int result = wificonfig.BroadcastWifi(wifi_name,
								wifi_pwd, key);
						System.out.println("result========" + result);
						Thread.sleep(20);
						count1++;
					}
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count++;
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("-------end BroadcastWifi----------");
		}
	}

	/**
	 * Message 0 is the countdown tick, 2 and 3 refresh the adapter and reveal the list once it is
	 * non-empty, and 4 ends the pull-to-refresh.
	 */
	private Handler freshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// At zero the tick stops reposting and shows the list panel even if no device was
				// found.
				if (num == 0) {
					searchCameraAdapter.notifyDataSetChanged();
					list_devices.setVisibility(View.VISIBLE);
					toast_view.setVisibility(View.GONE);
					tosat_item.setVisibility(View.VISIBLE);
				} else {
					num--;
					num_item.setText("" + num);
					freshHandler.sendEmptyMessageDelayed(0, 1100);
				}
			} else if (msg.what == 2) {
				searchCameraAdapter.notifyDataSetChanged();
				if (listData.size() > 0) {
					list_devices.setVisibility(View.VISIBLE);
					toast_view.setVisibility(View.GONE);
					tosat_item.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 3) {
				searchCameraAdapter.notifyDataSetChanged();
				if (listData.size() > 0) {
					list_devices.setVisibility(View.VISIBLE);
					toast_view.setVisibility(View.GONE);
					tosat_item.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 4) {
				list_devices.onRefreshComplete();
			}
		}
	};
	/**
	 * Search loop: each message 0 runs searchDevice and reposts itself 4 s later until isExit is
	 * set.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Messages queued before exit can still arrive, so the flag is checked here and
				// any remaining message 0 is removed.
				if (isExit) {
					handler.removeMessages(0);
					return;
				}
				System.out.println("----------------开始搜索设备--------------");
				deviceManager.searchDevice();
				handler.sendEmptyMessageDelayed(0, 4000);
				if (listData.size() > 0) {
					list_devices.setVisibility(View.VISIBLE);
					toast_view.setVisibility(View.GONE);
					tosat_item.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	/**
	 * Progress of SendTask: count is the finished round, count1 the broadcasts sent in the current
	 * round.
	 */
	private int count = 0;
	private int count1 = 0;

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Returns to DeviceAddActivity and sets isExit right away, so the broadcast and search loops
	 * stop before onDestroy runs.
	 */
	@Override
	protected void back() {
		Intent intent = new Intent(this, DeviceAddActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		isExit = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key does the same as back(), then still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, DeviceAddActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			isExit = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onListViewTouch() {
	}
}
