/*
 * Plays live video from one camera and wraps it in controls. The camera is looked up in
 * DeviceManager by the "did" intent extra. The controls cover pan and tilt swipes, pinch zoom,
 * mirroring, cruising, image and volume settings, presets, IR mode, smart-alarm zones, talk,
 * snapshots and recording. A four-pane mode streams up to four devices at once. Slow device work
 * runs on the inner OptThread, which takes integer opcodes from a queue that the UI feeds through
 * notifyOpt. Device and renderer callbacks arrive through PlayListener and RenderListener and post
 * to freshHandler or flipHandler so views change on the main thread; device, playData, resolution
 * and the isChange, isFourView and isStartRecording flags are shared between these paths.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.FourDeviceAdapter;
import hsl.p2pipcam.activity.adapter.ViewPagerAdapter;
import hsl.p2pipcam.bean.RoomModel;
import hsl.p2pipcam.component.MyRender2;
import hsl.p2pipcam.component.MyRender2.RenderListener;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.PlayListener;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;
import hsl.p2pipcam.util.FileHelper;
import hsl.p2pipcam.util.VideoRecorder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, touch, gesture, double-tap, render and device-callback listener,
 * so onClick and onTouch branch on the view id. The callbacks that carry a user id, other than the
 * empty receiveDeviceStatus, ignore any id that is not device.getUserid().
 */
@SuppressWarnings("deprecation")
public class DevicePlayActivity extends BaseActivity implements RenderListener, OnTouchListener, OnClickListener, PlayListener, OnGestureListener, OnDoubleTapListener {

	/**
	 * Main single-camera surface. Its renderer render is handed to the device with setRender2 so
	 * decoded frames land here, and it is hidden while the four-pane view is up.
	 */
	private GLSurfaceView glSurfaceView;
	private MyRender2 render;
	private ImageButton quality, preset, ptz_brightness, ptz_default_set, ptz_contrast, ptz_takepic, ptz_takevideo, led_open, ptz_microphone, ptz_hori_mirror, ptz_vert_mirror, ptz_hori_tour, ptz_vert_tour, ptz_set_trumpet, ptz_set_microphone, ptz_hori_minus, ptz_hori_plus, ptz_smart_cam_index;
	private ImageButton button_say;
	/**
	 * Popups created on demand; dismissWindow closes whichever of them exist and are showing.
	 * controlWindow is built once in initShowDirectionWindow and reused by ControlDeviceTask.
	 */
	private PopupWindow resolutionWindow, presetBitWindow, brightnessWindow, ledWindow, controlWindow, smartIndexWindow;

	private TextView backItem, control_item;
	private TextView alarmMsgItem;
	private Animation animationButtonSay;
	private ViewPagerAdapter adapter;
	private ViewPager prePager;
	private List<View> listViews;
	private ProgressBar ptz_takevideo_progress;
	private LinearLayout voiceChangeView, progressItem, videoing_item;
	private FrameLayout bottomItem;
	private LinearLayout topItem;
	private Animation hideBottomAnim, hideTopAnim, showBottomAnim, showTopAnim;
	/**
	 * The camera shown in single view. It starts as the one from the intent and is replaced in
	 * onDoubleTap by the pane the user picks; OptThread reads it when it handles opcodes 0, 1, 3
	 * and 4.
	 */
	private Device device;
	private DeviceManager deviceManager;

	/**
	 * Created by opcode 4 on OptThread and stopped by the second press in recordVideo; it stays
	 * null until a recording has been started.
	 */
	private VideoRecorder videoRecorder;
	/**
	 * Written as startcode into each audio buffer header built in callBackAudioData.
	 */
	private static final int AUDIO_BUFFER_START_CODE = 0x00FF00FF;
	/**
	 * By the code, true means the next showFunctionView call shows the top and bottom bars, and
	 * false means it hides them.
	 */
	private boolean isShowFunction = true;// 是否显示下面的功能项
	private boolean isLeftRightCycle = false;// 是否左右巡航
	private boolean isUpDownCycle = false;// 是否上下巡航
	/**
	 * By the code, true means talk mode is off: ptzShowSpeakView turns talk on when it sees true
	 * and then sets it to false, and onStop sets it back to true.
	 */
	private boolean isMicrophone = true;// 是否是打开对讲模式
	/**
	 * isRecordVideo true means the record button will start a recording; recordVideo clears it on
	 * the first press and sets it again on the stop press. isStartRecording becomes true only
	 * after OptThread has started the VideoRecorder, and while true it blocks back, resolution,
	 * brightness, contrast, defaults and four-pane switching.
	 */
	private boolean isRecordVideo = true;// 录像模式
	private boolean isStartRecording = false;// 开始录像
	/**
	 * Set inside ControlDeviceTask.doInBackground and cleared in onPostExecute. Swipes and the
	 * rotate buttons skip starting a new task while it is true, so move commands do not overlap.
	 */
	private boolean isControlDevice = false;// 控制设备的命令是否执行完成
	private String videoPath;// 视频保存的路径
	/**
	 * Stream quality passed to startPlayStream: 0, 1 and 2 match the three buttons in
	 * resolutionWindow, and the rate label shows "360P" for 2 and "720P" otherwise.
	 */
	private int resolution = 1;// 视频分辨率
	/**
	 * Frame size from the first initComplete after a stream start; width and height are later
	 * handed to VideoRecorder in the order height, width.
	 */
	private int curWidth = 0;
	private int curHeight = 0;
	private int width, height;
	private long curRecordVideoTime = 0;// 开始录像的时间
	/**
	 * Becomes true when initComplete reports the first frame, and touches and flings are ignored
	 * until then. Message 2 closes the activity if it is still false six seconds after onCreate,
	 * and each resolution change clears it so the next frame size is captured again.
	 */
	private boolean isChange = false;// 是否已经初始化
	private boolean m_bUpDownMirror, m_bLeftRightMirror;

	/**
	 * Gets this activity as both gesture and double-tap listener; the four panes and the main
	 * surface feed it events from onTouch.
	 */
	private GestureDetector mGesture = new GestureDetector(this);

	/**
	 * Single worker that runs device operations one at a time; created and started in onCreate,
	 * stopped and cleared in onDestroy.
	 */
	private OptThread optThread;
	/**
	 * listData holds the devices offered in the four-pane list, filled by opcode 0 with device
	 * types 3, 0 and 5. playData holds up to four devices now streaming, in pane order, so index i
	 * plays into renderOne to renderFour; opcode 0 puts the starting device in it first.
	 */
	private List<Device> listData = new ArrayList<Device>();
	private List<Device> playData = new ArrayList<Device>();
	private ListView deviceListView;
	private FourDeviceAdapter fourDeviceAdapter;
	private ImageView four_item;
	private FrameLayout four_view;
	private boolean isDeviceListView = true;

	private GLSurfaceView myglsurfaceview_one, myglsurfaceview_two, myglsurfaceview_three, myglsurfaceview_four;
	private MyRender2 renderOne, renderTwo, renderThree, renderFour;

	/**
	 * Pane of the last touch on a four-pane surface. It is set in onTouch just before the event
	 * reaches the gesture detector and is read by onDoubleTap.
	 */
	private int fourIndex = 0;
	/**
	 * While true, showFunctionView, the menu key and onFling do nothing.
	 */
	private boolean isFourView = false;// 是否为四画面显示

	private SensorManager sensorManager;// 监听重力加速度
	/**
	 * Sixteen preset buttons per pager page: btnLeft on page 0 and btnRigth on page 1, filled by
	 * initViewPager. Index i matches the layout id pre(i+1).
	 */
	private Button[] btnLeft = new Button[16];
	private Button[] btnRigth = new Button[16];
	private View presetView;

	/**
	 * Single-finger tracking for the main surface: x1, y1 hold where the touch started, x2, y2 the
	 * latest move, and isDown marks that a start point has been taken.
	 */
	private boolean isDown = false;
	private float x1 = 0, x2 = 0;
	private float y1 = 0, y2 = 0;

	/**
	 * Pinch tracking: mIsFirst marks that the next two-finger move records mOriginalLength, and
	 * later moves update mCurrentLength. isZoom tells onFling to ignore the fling that ends a
	 * pinch.
	 */
	private boolean mIsFirst = true;
	private boolean isZoom = false;
	private float mOriginalLength;
	private float mCurrentLength;
	/**
	 * One entry per name in R.array.room_arr, built by opcode 0. initSmartIndexView reads indexes
	 * 0 to 7 and smartAlarmCodeGetParamsResult writes zone i into entry i, so the array needs at
	 * least as many names as either uses.
	 */
	private List<RoomModel> roomListData = new ArrayList<RoomModel>();

	private AudioManager audioManager = null;
	/**
	 * Speaker and microphone volume levels, kept in 0..30 by the seek bar and first filled from
	 * cameraGetParamsResult.
	 */
	private int outvolume = 0, involume = 0;

	/**
	 * Last brightness, contrast and IR mode read from the camera or set here; ircut 0, 1 or 2
	 * picks which LED button is highlighted.
	 */
	private int curContrast, curBrightness, ircut;

	/**
	 * Sets the system stream to 99 percent of its maximum, truncated to an int; with a maximum of
	 * 7 that is 6.93, so 6.
	 */
	public void autoSetAudioVolumn() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) (maxVolume * 0.99), 0);
	}

	/**
	 * The play listener is set before any device work so callbacks reach this activity. With no
	 * device for the id the activity finishes, but the headset receiver is still registered,
	 * matching onDestroy, which unregisters it without a check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 程序保持常量
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.device_play_screen);
		Intent intent = getIntent();
		String id = intent.getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setPlayListener(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		device = deviceManager.getDevice(id);

		if (device == null) {
			finish();
		} else {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// initView must run before setRender2 because it creates render. The worker is then
			// started and given opcode 0 to read parameters and start the stream off the main
			// thread.
			device.setPlaying(true);
			device.initRecorder();
			initView();
			initFourView();
			device.setRender2(render);
			optThread = new OptThread();
			optThread.start();
			optThread.notifyOpt(0);

			// Startup watchdog: if no frame has arrived within 6000 ms, message 2 finishes the
			// activity.
			freshHandler.sendEmptyMessageDelayed(2, 6000);
		}
		registerHeadsetPlugReceiver();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resizes the main surface to the current display each time the activity comes to the
		// front.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		changeViewSize(width, height);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 设备不存在时线程未启动
		if (optThread != null) {
			optThread.notifyOpt(1);
			optThread.stopTask();
			optThread = null;
		}
		if (device != null) {
			device.setPlaying(false);
			device.releaseRecord();
		}
		unregisterHeadsetPlugReceiver();
	}

	/**
	 * Used by fourViewTab so no settings popup stays over the hidden single view.
	 */
	private void dismissWindow() {
		if (resolutionWindow != null && resolutionWindow.isShowing()) {
			resolutionWindow.dismiss();
		}
		if (presetBitWindow != null && presetBitWindow.isShowing()) {
			presetBitWindow.dismiss();
		}
		if (brightnessWindow != null && brightnessWindow.isShowing()) {
			brightnessWindow.dismiss();
		}
		if (ledWindow != null && ledWindow.isShowing()) {
			ledWindow.dismiss();
		}
		if (controlWindow != null && controlWindow.isShowing()) {
			controlWindow.dismiss();
		}
		if (smartIndexWindow != null && smartIndexWindow.isShowing()) {
			smartIndexWindow.dismiss();
		}
	}

	/**
	 * Builds the four pane surfaces, each with its own MyRender2, and the device list whose clicks
	 * fill them.
	 */
	private void initFourView() {
		myglsurfaceview_one = (GLSurfaceView) findViewById((R.id.myglsurfaceview_one));
		myglsurfaceview_two = (GLSurfaceView) findViewById((R.id.myglsurfaceview_two));
		myglsurfaceview_three = (GLSurfaceView) findViewById((R.id.myglsurfaceview_three));
		myglsurfaceview_four = (GLSurfaceView) findViewById((R.id.myglsurfaceview_four));

		renderOne = new MyRender2(myglsurfaceview_one);
		renderTwo = new MyRender2(myglsurfaceview_two);
		renderThree = new MyRender2(myglsurfaceview_three);
		renderFour = new MyRender2(myglsurfaceview_four);
		myglsurfaceview_one.setRenderer(renderOne);
		myglsurfaceview_two.setRenderer(renderTwo);
		myglsurfaceview_three.setRenderer(renderThree);
		myglsurfaceview_four.setRenderer(renderFour);

		four_view = (FrameLayout) findViewById(R.id.four_view);
		four_item = (ImageView) findViewById(R.id.four_item);
		deviceListView = (ListView) findViewById(R.id.four_list_devices);

		fourDeviceAdapter = new FourDeviceAdapter(this, listData);
		deviceListView.setAdapter(fourDeviceAdapter);

		deviceListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row's device is looked up again in DeviceManager by its id, so the manager's
				// instance is the one that is played and stopped.
				Device d = (Device) parent.getItemAtPosition(position);
				Device device = deviceManager.getDevice(d.getDeviceModel().getDevID());

				// Only a device whose status is 100 is added; any other status shows the offline
				// toast.
				if (device.getStatus() == 100) {
					// Locks the worker's queue so these playData edits cannot interleave with an
					// opcode that walks the same list.
					synchronized (optThread.queue) {
					boolean isExit = false;
					for (Device d2 : playData) {

						if (d2.getDeviceModel().getDevID().equals(device.getDeviceModel().getDevID()))// 已经初始化過
						{
							isExit = true;
							break;
						}
					}

					// A device already in playData is ignored; otherwise it is appended. When four
					// already play, the oldest is stopped and dropped: [A, B, C, D] plus E gives
					// [B, C, D, E], and playFourDevice then rebinds B to the first pane through E
					// to the fourth.
					if (!isExit)
					{
						if (playData.size() < 4)
						{
							playData.add(device);
						}
						else {
							Device device2 = playData.remove(0);
							device2.stopPlayStream();
							playData.add(device);
						}

						playFourDevice();
					}
					}

				} else {
					showToast(getResources().getString(R.string.camera_offline));
				}

			}
		});

		four_item.setOnClickListener(this);

		myglsurfaceview_one.setOnTouchListener(this);
		myglsurfaceview_two.setOnTouchListener(this);
		myglsurfaceview_three.setOnTouchListener(this);
		myglsurfaceview_four.setOnTouchListener(this);
	}

	/**
	 * Prepares the direction popup first because ControlDeviceTask writes to control_item and
	 * shows controlWindow. The rest looks up the controls and routes their clicks and touches
	 * here.
	 */
	private void initView() {

		initShowDirectionWindow();

		// 顶部动画
		hideTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);
		showTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);
		// 底部动画
		showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
		hideBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);

		topItem = (LinearLayout) findViewById(R.id.top_view);
		backItem = (TextView) findViewById(R.id.top_back_item);
		ptz_set_trumpet = (ImageButton) findViewById(R.id.ptz_set_trumpet);
		ptz_set_microphone = (ImageButton) findViewById(R.id.ptz_set_microphone);
		ptz_hori_minus = (ImageButton) findViewById(R.id.ptz_hori_minus);
		ptz_hori_plus = (ImageButton) findViewById(R.id.ptz_hori_plus);
		ptz_hori_mirror = (ImageButton) findViewById(R.id.ptz_hori_mirror);
		ptz_vert_mirror = (ImageButton) findViewById(R.id.ptz_vert_mirror);
		ptz_hori_tour = (ImageButton) findViewById(R.id.ptz_hori_tour);
		ptz_vert_tour = (ImageButton) findViewById(R.id.ptz_vert_tour);
		ptz_smart_cam_index = (ImageButton) findViewById(R.id.ptz_smart_cam_index);

		// Device type 3 shows the smart-alarm button and type 6 shows the two rotate buttons;
		// other types hide them.
		if (device.getDeviceModel().getDeviceType() == 3) {
			ptz_smart_cam_index.setVisibility(View.VISIBLE);
		} else {
			ptz_smart_cam_index.setVisibility(View.GONE);
		}

		if (device.getDeviceModel().getDeviceType() == 6) {
			ptz_hori_minus.setVisibility(View.VISIBLE);
			ptz_hori_plus.setVisibility(View.VISIBLE);
		} else {
			ptz_hori_minus.setVisibility(View.GONE);
			ptz_hori_plus.setVisibility(View.GONE);
		}

		videoing_item = (LinearLayout) findViewById(R.id.videoing_item);
		alarmMsgItem = (TextView) findViewById(R.id.alarm_msg_item);
		bottomItem = (FrameLayout) findViewById(R.id.bottom_view);
		ptz_microphone = (ImageButton) findViewById(R.id.ptz_microphone);
		ptz_takepic = (ImageButton) findViewById(R.id.ptz_takepic);
		ptz_takevideo = (ImageButton) findViewById(R.id.ptz_takevideo);
		ptz_takevideo_progress = (ProgressBar) findViewById(R.id.ptz_takevideo_progress);
		quality = (ImageButton) findViewById(R.id.quality);
		preset = (ImageButton) findViewById(R.id.preset);
		ptz_brightness = (ImageButton) findViewById(R.id.ptz_brightness);
		ptz_contrast = (ImageButton) findViewById(R.id.ptz_contrast);
		ptz_default_set = (ImageButton) findViewById(R.id.ptz_default_set);
		led_open = (ImageButton) findViewById(R.id.led_open);

		button_say = (ImageButton) findViewById(R.id.button_say);
		voiceChangeView = (LinearLayout) findViewById(R.id.voice_change_view_ll);
		progressItem = (LinearLayout) findViewById(R.id.progressLayout);

		// The main renderer reports the first frame and its size through initComplete, which
		// clears the loading progress.
		glSurfaceView = (GLSurfaceView) findViewById(R.id.myglsurfaceview);
		video__kpbs = (TextView) findViewById(R.id.video_kpbs_tv);
		render = new MyRender2(glSurfaceView);
		render.setListener(this);
		glSurfaceView.setRenderer(render);
		glSurfaceView.setOnTouchListener(this);

		backItem.setOnClickListener(this);
		ptz_hori_mirror.setOnClickListener(this);
		ptz_vert_mirror.setOnClickListener(this);
		ptz_hori_tour.setOnClickListener(this);
		ptz_vert_tour.setOnClickListener(this);
		ptz_smart_cam_index.setOnClickListener(this);
		ptz_takepic.setOnClickListener(this);
		ptz_takevideo.setOnClickListener(this);
		quality.setOnClickListener(this);
		preset.setOnClickListener(this);
		ptz_brightness.setOnClickListener(this);
		ptz_contrast.setOnClickListener(this);
		ptz_default_set.setOnClickListener(this);
		led_open.setOnClickListener(this);
		ptz_microphone.setOnClickListener(this);
		button_say.setOnTouchListener(this);
		ptz_hori_minus.setOnClickListener(this);
		ptz_hori_plus.setOnClickListener(this);
		ptz_set_trumpet.setOnClickListener(this);
		ptz_set_microphone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each click handled here first closes the brightness popup, so it does not linger behind
		// another action.
		if (brightnessWindow != null && brightnessWindow.isShowing())
			brightnessWindow.dismiss();

		switch (v.getId()) {
		case R.id.top_back_item:
			// 如果正在视频，需停止
			if (isStartRecording)
				return;
			// Finishing does not stop the streams itself; opcode 1 has the worker stop audio and
			// each stream in playData.
			finish();
			optThread.notifyOpt(1);
			break;
		case R.id.ptz_set_trumpet:// 音量输出
			setBrightOrContrast(3);
			break;
		case R.id.ptz_set_microphone:// 音量输入
			setBrightOrContrast(4);
			break;
		case R.id.ptz_hori_minus:// 左旋
			// The rotate codes 253 and 252 go to ControlDeviceTask, which follows each with 254
			// one second later.
			if (!isControlDevice)
				new ControlDeviceTask(253).execute();
			break;
		case R.id.ptz_hori_plus:// 右旋
			if (!isControlDevice)
				new ControlDeviceTask(252).execute();
			break;
		case R.id.ptz_hori_mirror:// 左右镜像
			setLefgRightFlip();
			break;
		case R.id.ptz_vert_mirror:// 上下镜像
			setUpDownFlip();
			break;
		case R.id.ptz_hori_tour:// 左右巡航
			ptzLeftRightCycle();
			break;
		case R.id.ptz_vert_tour:// 上下巡航
			ptzUpDownCycle();
			break;
		case R.id.ptz_smart_cam_index:// 智能侦测
			showSmartIndexWindow();
			break;
		case R.id.ptz_microphone:// 对讲
			ptzShowSpeakView();
			break;
		case R.id.ptz_takepic:// 拍照
			takePicture();
			break;
		case R.id.ptz_takevideo:// 录像
			recordVideo();
			break;
		case R.id.quality:// 清晰度
			if (isStartRecording) {
				showToast(getResources().getString(R.string.ptz_takevideo_show));
				return;
			}
			resolutionWindow();
			break;
		case R.id.preset:// 预置位
			presetBitWindow();
			break;
		case R.id.ptz_brightness:// 亮度
			if (isStartRecording) {
				showToast(getResources().getString(R.string.ptz_takevideo_show));
				return;
			}
			setBrightOrContrast(1);
			break;
		case R.id.ptz_contrast:// 对比度
			if (isStartRecording) {
				showToast(getResources().getString(R.string.ptz_takevideo_show));
				return;
			}
			setBrightOrContrast(2);
			break;
		case R.id.ptz_default_set:// 默认设置
			if (isStartRecording) {
				showToast(getResources().getString(R.string.ptz_takevideo_show));
				return;
			}
			setDefualt();
			break;
		case R.id.led_open:// 打开夜视灯
			initLedWindow();
			break;
		case R.id.four_item:
			showDeviceListView();
			break;
		}

	}

	/**
	 * Runs on OptThread as part of opcode 0, creating one RoomModel per string in the resource
	 * array.
	 */
	private void initRoomData() {
		String[] roomStr = getResources().getStringArray(R.array.room_arr);

		for (String str : roomStr) {
			RoomModel room = new RoomModel();
			room.setName(str);
			roomListData.add(room);
		}
	}

	/**
	 * A new popup and content view are built on each open, so the colours reflect roomListData as
	 * it is at that moment.
	 */
	private void showSmartIndexWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.smart_alarm_popwindow, null);
		initSmartIndexView(contentView);
		smartIndexWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		smartIndexWindow.setAnimationStyle(R.style.AnimationPreview);
		smartIndexWindow.setFocusable(true);
		smartIndexWindow.setOutsideTouchable(true);
		smartIndexWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		smartIndexWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Fills eight rows of four items from roomListData entries 0 to 7, and a status of 2 turns an
	 * item green. Each item sends command 30 + 4 × row + column, so the third item of row 2 sends
	 * 30 + 8 + 2 = 40.
	 */
	private void initSmartIndexView(View v) {
		TextView control_item1 = (TextView) v.findViewById(R.id.control_item1);
		TextView control_item2 = (TextView) v.findViewById(R.id.control_item2);
		TextView control_item3 = (TextView) v.findViewById(R.id.control_item3);
		TextView control_item4 = (TextView) v.findViewById(R.id.control_item4);

		RoomModel model = roomListData.get(0);

		if (model.getStatus1() == 2) {
			control_item1.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus2() == 2) {
			control_item2.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus3() == 2) {
			control_item3.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus4() == 2) {
			control_item4.setTextColor(getResources().getColor(R.color.color_green));
		}

		control_item1.setOnClickListener(new SmartAlarmSetListener(30));
		control_item2.setOnClickListener(new SmartAlarmSetListener(31));
		control_item3.setOnClickListener(new SmartAlarmSetListener(32));
		control_item4.setOnClickListener(new SmartAlarmSetListener(33));

		TextView doorbell_item1 = (TextView) v.findViewById(R.id.doorbell_item1);
		TextView doorbell_item2 = (TextView) v.findViewById(R.id.doorbell_item2);
		TextView doorbell_item3 = (TextView) v.findViewById(R.id.doorbell_item3);
		TextView doorbell_item4 = (TextView) v.findViewById(R.id.doorbell_item4);

		model = roomListData.get(1);// 门厅

		if (model.getStatus1() == 2) {
			doorbell_item1.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus2() == 2) {
			doorbell_item2.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus3() == 2) {
			doorbell_item3.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus4() == 2) {
			doorbell_item4.setTextColor(getResources().getColor(R.color.color_green));
		}

		doorbell_item1.setOnClickListener(new SmartAlarmSetListener(34));
		doorbell_item2.setOnClickListener(new SmartAlarmSetListener(35));
		doorbell_item3.setOnClickListener(new SmartAlarmSetListener(36));
		doorbell_item4.setOnClickListener(new SmartAlarmSetListener(37));

		TextView hall_item1 = (TextView) v.findViewById(R.id.hall_item1);
		TextView hall_item2 = (TextView) v.findViewById(R.id.hall_item2);
		TextView hall_item3 = (TextView) v.findViewById(R.id.hall_item3);
		TextView hall_item4 = (TextView) v.findViewById(R.id.hall_item4);

		model = roomListData.get(2);// 厅

		if (model.getStatus1() == 2) {
			hall_item1.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus2() == 2) {
			hall_item2.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus3() == 2) {
			hall_item3.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus4() == 2) {
			hall_item4.setTextColor(getResources().getColor(R.color.color_green));
		}

		hall_item1.setOnClickListener(new SmartAlarmSetListener(38));
		hall_item2.setOnClickListener(new SmartAlarmSetListener(39));
		hall_item3.setOnClickListener(new SmartAlarmSetListener(40));
		hall_item4.setOnClickListener(new SmartAlarmSetListener(41));

		TextView window_item1 = (TextView) v.findViewById(R.id.window_item1);
		TextView window_item2 = (TextView) v.findViewById(R.id.window_item2);
		TextView window_item3 = (TextView) v.findViewById(R.id.window_item3);
		TextView window_item4 = (TextView) v.findViewById(R.id.window_item4);

		model = roomListData.get(3);// 窗口

		if (model.getStatus1() == 2) {
			window_item1.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus2() == 2) {
			window_item2.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus3() == 2) {
			window_item3.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus4() == 2) {
			window_item4.setTextColor(getResources().getColor(R.color.color_green));
		}

		window_item1.setOnClickListener(new SmartAlarmSetListener(42));
		window_item2.setOnClickListener(new SmartAlarmSetListener(43));
		window_item3.setOnClickListener(new SmartAlarmSetListener(44));
		window_item4.setOnClickListener(new SmartAlarmSetListener(45));

		TextView balcony_item1 = (TextView) v.findViewById(R.id.balcony_item1);
		TextView balcony_item2 = (TextView) v.findViewById(R.id.balcony_item2);
		TextView balcony_item3 = (TextView) v.findViewById(R.id.balcony_item3);
		TextView balcony_item4 = (TextView) v.findViewById(R.id.balcony_item4);

		model = roomListData.get(4);// 阳台

		if (model.getStatus1() == 2) {
			balcony_item1.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus2() == 2) {
			balcony_item2.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus3() == 2) {
			balcony_item3.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus4() == 2) {
			balcony_item4.setTextColor(getResources().getColor(R.color.color_green));
		}

		balcony_item1.setOnClickListener(new SmartAlarmSetListener(46));
		balcony_item2.setOnClickListener(new SmartAlarmSetListener(47));
		balcony_item3.setOnClickListener(new SmartAlarmSetListener(48));
		balcony_item4.setOnClickListener(new SmartAlarmSetListener(49));

		TextView bedroom_item1 = (TextView) v.findViewById(R.id.bedroom_item1);
		TextView bedroom_item2 = (TextView) v.findViewById(R.id.bedroom_item2);
		TextView bedroom_item3 = (TextView) v.findViewById(R.id.bedroom_item3);
		TextView bedroom_item4 = (TextView) v.findViewById(R.id.bedroom_item4);

		model = roomListData.get(5);// 卧室

		if (model.getStatus1() == 2) {
			bedroom_item1.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus2() == 2) {
			bedroom_item2.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus3() == 2) {
			bedroom_item3.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus4() == 2) {
			bedroom_item4.setTextColor(getResources().getColor(R.color.color_green));
		}

		bedroom_item1.setOnClickListener(new SmartAlarmSetListener(50));
		bedroom_item2.setOnClickListener(new SmartAlarmSetListener(51));
		bedroom_item3.setOnClickListener(new SmartAlarmSetListener(52));
		bedroom_item4.setOnClickListener(new SmartAlarmSetListener(53));

		TextView courtyard_item1 = (TextView) v.findViewById(R.id.courtyard_item1);
		TextView courtyard_item2 = (TextView) v.findViewById(R.id.courtyard_item2);
		TextView courtyard_item3 = (TextView) v.findViewById(R.id.courtyard_item3);
		TextView courtyard_item4 = (TextView) v.findViewById(R.id.courtyard_item4);

		model = roomListData.get(6);// 庭院

		if (model.getStatus1() == 2) {
			courtyard_item1.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus2() == 2) {
			courtyard_item2.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus3() == 2) {
			courtyard_item3.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus4() == 2) {
			courtyard_item4.setTextColor(getResources().getColor(R.color.color_green));
		}

		courtyard_item1.setOnClickListener(new SmartAlarmSetListener(54));
		courtyard_item2.setOnClickListener(new SmartAlarmSetListener(55));
		courtyard_item3.setOnClickListener(new SmartAlarmSetListener(56));
		courtyard_item4.setOnClickListener(new SmartAlarmSetListener(57));

		TextView other_item1 = (TextView) v.findViewById(R.id.other_item1);
		TextView other_item2 = (TextView) v.findViewById(R.id.other_item2);
		TextView other_item3 = (TextView) v.findViewById(R.id.other_item3);
		TextView other_item4 = (TextView) v.findViewById(R.id.other_item4);

		model = roomListData.get(7);// 其他

		if (model.getStatus1() == 2) {
			other_item1.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus2() == 2) {
			other_item2.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus3() == 2) {
			other_item3.setTextColor(getResources().getColor(R.color.color_green));
		}
		if (model.getStatus4() == 2) {
			other_item4.setTextColor(getResources().getColor(R.color.color_green));
		}

		other_item1.setOnClickListener(new SmartAlarmSetListener(58));
		other_item2.setOnClickListener(new SmartAlarmSetListener(59));
		other_item3.setOnClickListener(new SmartAlarmSetListener(60));
		other_item4.setOnClickListener(new SmartAlarmSetListener(61));

	}

	/**
	 * Starts panes 0 up to size - 1 in order; an empty playData starts nothing.
	 */
	private void playFourDevice() {
		int size = playData.size();

		if (size == 1) {
			palyFourCamera(0);
		} else if (size == 2) {
			palyFourCamera(0);
			palyFourCamera(1);
		} else if (size == 3) {
			palyFourCamera(0);
			palyFourCamera(1);
			palyFourCamera(2);
		} else if (size == 4) {
			palyFourCamera(0);
			palyFourCamera(1);
			palyFourCamera(2);
			palyFourCamera(3);
		}

	}

	/**
	 * The stream is stopped before the renderer is swapped so it restarts drawing into pane i.
	 * Panes use stream value 2, the same value as the third resolution button.
	 */
	private void palyFourCamera(int i) {
		Device device = playData.get(i);
		device.stopPlayStream();
		if (i == 0) {
			device.setRender2(renderOne);
		} else if (i == 1) {
			device.setRender2(renderTwo);
		} else if (i == 2) {
			device.setRender2(renderThree);
		} else if (i == 3) {
			device.setRender2(renderFour);
		}

		device.startPlayStream(2);
	}

	/**
	 * Ignored while recording. The first call switches to four-pane mode; later calls only show or
	 * hide the device list and flip the arrow icon.
	 */
	private void showDeviceListView() {

		if (isStartRecording) {
			showToast(getResources().getString(R.string.ptz_takevideo_show));
			return;
		}

		if (!isFourView) {
			fourViewTab();
		} else {
			if (isDeviceListView) {
				isDeviceListView = false;
				deviceListView.setVisibility(View.GONE);
				four_item.setImageResource(R.drawable.left);
			} else {
				isDeviceListView = true;
				deviceListView.setVisibility(View.VISIBLE);
				four_item.setImageResource(R.drawable.right);
			}
		}
	}

	/**
	 * Clearing isShowFunction and then calling showFunctionView forces the bars to hide. This must
	 * happen before isFourView is set, because showFunctionView returns at once in four-pane mode.
	 * Talk, recording and the single stream are stopped here, then opcode 2 starts the panes on
	 * the worker.
	 */
	private void fourViewTab() {
		isRecordVideo = true;
		isStartRecording = false;
		isShowFunction = false;
		showFunctionView();
		dismissWindow();
		videoing_item.setVisibility(View.GONE);
		button_say.setVisibility(View.GONE);
		ptz_takevideo.setImageResource(R.drawable.ptz_takevideo);
		device.stopPlayAudio();
		device.stopRecordVideo();

		isFourView = true;

		isDeviceListView = true;
		four_view.setVisibility(View.VISIBLE);
		four_item.setImageResource(R.drawable.right);
		deviceListView.setVisibility(View.VISIBLE);
		glSurfaceView.setVisibility(View.GONE);

		// Animates the now hidden single surface with the same scale animation used when talk is
		// turned off.
		Animation myAnimationScale = AnimationUtils.loadAnimation(this, R.anim.my_scale_action2);
		glSurfaceView.startAnimation(myAnimationScale);

		device.stopPlayStream();

		optThread.notifyOpt(2);

	}

	/**
	 * ircut 0 highlights the second button, 1 the third and 2 the first. Each button sends param
	 * 14 with its own value, updates ircut and closes the popup, and does nothing when its value
	 * is already the current one.
	 */
	private void initLedWindow() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.led_screen, null);
		final Button button_lin_in_1 = (Button) layout.findViewById(R.id.button_in_1);
		final Button button_lin_in_2 = (Button) layout.findViewById(R.id.button_in_2);
		final Button button_lin_in_3 = (Button) layout.findViewById(R.id.button_in_3);
		if (ircut == 0) {
			button_lin_in_2.setBackgroundResource(R.color.color_ptz_blue);
		} else if (ircut == 1) {
			button_lin_in_3.setBackgroundResource(R.color.color_ptz_blue);
		} else if (ircut == 2) {
			button_lin_in_1.setBackgroundResource(R.color.color_ptz_blue);
		}
		button_lin_in_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ircut == 2)
					return;
				ledWindow.dismiss();
				JSONObject jsonStr = new JSONObject();
				try {
					jsonStr.put("param", 14);
					jsonStr.put("value", 2);
					ircut = 2;
					device.setDeviceLed(jsonStr.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		button_lin_in_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ircut == 0)
					return;
				ledWindow.dismiss();
				JSONObject jsonStr = new JSONObject();
				try {
					jsonStr.put("param", 14);
					jsonStr.put("value", 0);
					ircut = 0;
					device.setDeviceLed(jsonStr.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		button_lin_in_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ircut == 1)
					return;
				ledWindow.dismiss();
				JSONObject jsonStr = new JSONObject();
				try {
					jsonStr.put("param", 14);
					jsonStr.put("value", 1);
					ircut = 1;
					device.setDeviceLed(jsonStr.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		ledWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		ledWindow.setAnimationStyle(R.style.AnimationPreview);
		ledWindow.setFocusable(true);
		ledWindow.setOutsideTouchable(true);
		ledWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		ledWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Logs the new orientation and resizes the main surface with the display size read at this
	 * point.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int type = this.getResources().getConfiguration().orientation;
		System.out.println("type == " + type);
		if (type == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("-------切换到了横屏------------");
		} else {
			if (type == Configuration.ORIENTATION_PORTRAIT) {
				System.out.println("-------切换到了竖屏------------");
			}
		}

		changeViewSize(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sends param 7 with value 0 and resets the local brightness and contrast to 128 so the
	 * sliders reopen there. It then resets render.
	 */
	private void setDefualt() {
		JSONObject jsonStr = new JSONObject();
		try {
			jsonStr.put("param", 7);
			jsonStr.put("value", 0);
			device.setDeviceDefault(jsonStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		curBrightness = 128;
		curContrast = 128;
		showToast(getResources().getString(R.string.ptz_default_vedio_params));

		render.reset();
	}

	/**
	 * Types 1 and 2 edit brightness and contrast on 0..255 and send params 1 and 2. Types 3 and 4
	 * edit outvolume and involume on 0..30 and send params 25 and 24. Values are sent in
	 * onStopTrackingTouch, so a drag sends one command when the finger lifts.
	 */
	private void setBrightOrContrast(final int type) {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.brightprogress, null);
		final SeekBar seekBar1 = (SeekBar) layout.findViewById(R.id.brightseekBar1);
		final TextView seekBarValue = (TextView) layout.findViewById(R.id.brightseekBar_value_tv);
		if (type == 1) {
			seekBar1.setMax(255);
			seekBarValue.setText(curBrightness + "/255");
			seekBar1.setProgress(curBrightness);
		} else if (type == 2) {
			seekBar1.setMax(255);
			seekBarValue.setText(curContrast + "/255");
			seekBar1.setProgress(curContrast);
		} else if (type == 3) {
			seekBar1.setMax(30);
			seekBar1.setProgress(outvolume);
		} else if (type == 4) {
			seekBar1.setMax(30);
			seekBar1.setProgress(involume);
		}
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();

				if (type == 1) {
					curBrightness = progress;
					seekBarValue.setText(curBrightness + "/255");
					JSONObject jsonStr = new JSONObject();
					try {
						jsonStr.put("param", 1);
						jsonStr.put("value", curBrightness);
						device.setBrightness(jsonStr.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (type == 2) {
					curContrast = progress;
					seekBarValue.setText(curContrast + "/255");
					JSONObject jsonStr = new JSONObject();
					try {
						jsonStr.put("param", 2);
						jsonStr.put("value", curContrast);
						device.setContrast(jsonStr.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (type == 3) {// 音量输出

					outvolume = progress;
					try {
						JSONObject jsonStr = new JSONObject();
						jsonStr.put("param", 25);
						jsonStr.put("value", outvolume);
						device.setCameraVoice(jsonStr.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (type == 4) {// 音量输入

					involume = progress;
					JSONObject jsonStr = new JSONObject();
					try {
						jsonStr.put("param", 24);
						jsonStr.put("value", involume);
						device.setCameraVoice(jsonStr.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
		// Half the display width by 180 pixels, centred on the video; a touch outside dismisses
		// it.
		brightnessWindow = new PopupWindow(layout, width / 2, 180);
		brightnessWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);
		brightnessWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				brightnessWindow.dismiss();
			}
		});
		brightnessWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					brightnessWindow.dismiss();
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * The preset content view is inflated once and reused, and later opens only return the pager
	 * to page 0. A new PopupWindow wraps it each time.
	 */
	public void presetBitWindow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		if (null == presetView) {
			presetView = inflater.inflate(R.layout.preset_screen, null);
			initViewPager(presetView);

		} else {
			prePager.setCurrentItem(0);
		}

		presetBitWindow = new PopupWindow(presetView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		presetBitWindow.setAnimationStyle(R.style.AnimationPreview);
		presetBitWindow.setFocusable(true);
		presetBitWindow.setOutsideTouchable(true);
		presetBitWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		presetBitWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);

	}

	/**
	 * Both pager pages inflate the same layout, so the same ids appear twice and the two button
	 * arrays keep them apart. Tab labels and pager stay in step both ways: tapping a label sets
	 * the page, and paging recolours the labels.
	 */
	private void initViewPager(View parentView) {
		final TextView left = (TextView) parentView.findViewById(R.id.text_pre_left);
		final TextView rigth = (TextView) parentView.findViewById(R.id.text_pre_right);

		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				left.setTextColor(Color.GREEN);
				rigth.setTextColor(Color.WHITE);
				prePager.setCurrentItem(0);

			}
		});
		rigth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rigth.setTextColor(Color.GREEN);
				left.setTextColor(Color.WHITE);
				prePager.setCurrentItem(1);
			}
		});

		prePager = (ViewPager) parentView.findViewById(R.id.vPager);

		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		View view1 = mInflater.inflate(R.layout.popuppre, null);
		View view2 = mInflater.inflate(R.layout.popuppre, null);
		btnLeft[0] = (Button) view1.findViewById(R.id.pre1);
		btnRigth[0] = (Button) view2.findViewById(R.id.pre1);
		btnLeft[1] = (Button) view1.findViewById(R.id.pre2);
		btnRigth[1] = (Button) view2.findViewById(R.id.pre2);
		btnLeft[2] = (Button) view1.findViewById(R.id.pre3);
		btnRigth[2] = (Button) view2.findViewById(R.id.pre3);
		btnLeft[3] = (Button) view1.findViewById(R.id.pre4);
		btnRigth[3] = (Button) view2.findViewById(R.id.pre4);
		btnLeft[4] = (Button) view1.findViewById(R.id.pre5);
		btnRigth[4] = (Button) view2.findViewById(R.id.pre5);
		btnLeft[5] = (Button) view1.findViewById(R.id.pre6);
		btnRigth[5] = (Button) view2.findViewById(R.id.pre6);
		btnLeft[6] = (Button) view1.findViewById(R.id.pre7);
		btnRigth[6] = (Button) view2.findViewById(R.id.pre7);
		btnLeft[7] = (Button) view1.findViewById(R.id.pre8);
		btnRigth[7] = (Button) view2.findViewById(R.id.pre8);
		btnLeft[8] = (Button) view1.findViewById(R.id.pre9);
		btnRigth[8] = (Button) view2.findViewById(R.id.pre9);
		btnLeft[9] = (Button) view1.findViewById(R.id.pre10);
		btnRigth[9] = (Button) view2.findViewById(R.id.pre10);
		btnLeft[10] = (Button) view1.findViewById(R.id.pre11);
		btnRigth[10] = (Button) view2.findViewById(R.id.pre11);
		btnLeft[11] = (Button) view1.findViewById(R.id.pre12);
		btnRigth[11] = (Button) view2.findViewById(R.id.pre12);
		btnLeft[12] = (Button) view1.findViewById(R.id.pre13);
		btnRigth[12] = (Button) view2.findViewById(R.id.pre13);
		btnLeft[13] = (Button) view1.findViewById(R.id.pre14);
		btnRigth[13] = (Button) view2.findViewById(R.id.pre14);
		btnLeft[14] = (Button) view1.findViewById(R.id.pre15);
		btnRigth[14] = (Button) view2.findViewById(R.id.pre15);
		btnLeft[15] = (Button) view1.findViewById(R.id.pre16);
		btnRigth[15] = (Button) view2.findViewById(R.id.pre16);

		// presetArr stays null until GetPresetParamsResult has parsed a list. The used status is
		// painted only here, when the view is first inflated.
		if (presetArr != null)
			showPrssetStatus();

		listViews.add(view1);
		listViews.add(view2);

		adapter = new ViewPagerAdapter(listViews);
		prePager.setAdapter(adapter);
		prePager.setCurrentItem(0);
		prePager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					left.setTextColor(Color.GREEN);
					rigth.setTextColor(Color.WHITE);
				} else {
					rigth.setTextColor(Color.GREEN);
					left.setTextColor(Color.WHITE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		PresetListener listener = new PresetListener();
		for (int i = 0; i < 16; i++) {
			btnLeft[i].setOnClickListener(listener);
			btnRigth[i].setOnClickListener(listener);
		}

	}

	/**
	 * Each entry's presetnum indexes btnLeft directly, so it must be in 0..15. A used value of 1
	 * gets the preset_normal_bg background; any other value gets the selector.
	 */
	private void showPrssetStatus() {
		for (int i = 0; i < presetArr.length(); i++) {
			JSONObject obj;
			try {
				obj = presetArr.getJSONObject(i);
				int preNum = obj.getInt("presetnum");
				int used = obj.getInt("used");
				if (used == 1) {
					btnLeft[preNum].setBackgroundResource(R.drawable.preset_normal_bg);
				} else {
					btnLeft[preNum].setBackgroundResource(R.drawable.button_selector);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blocked while recording, and the current quality's button is highlighted. Picking a
	 * different one restarts the stream at that quality and clears isChange so the new frame size
	 * is captured. Picking the current one only closes the popup.
	 */
	public void resolutionWindow() {
		if (isStartRecording)
			return;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.solution_screen, null);
		final Button button_resolution_1 = (Button) layout.findViewById(R.id.button_resolution_1);
		final Button button_resolution_2 = (Button) layout.findViewById(R.id.button_resolution_2);
		final Button button_resolution_3 = (Button) layout.findViewById(R.id.button_resolution_3);
		if (resolution == 0) {
			button_resolution_1.setBackgroundResource(R.color.color_ptz_blue);
		} else if (resolution == 1) {
			button_resolution_2.setBackgroundResource(R.color.color_ptz_blue);
		} else if (resolution == 2) {
			button_resolution_3.setBackgroundResource(R.color.color_ptz_blue);
		}
		resolutionWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		resolutionWindow.setAnimationStyle(R.style.AnimationPreview);
		resolutionWindow.setFocusable(true);
		resolutionWindow.setOutsideTouchable(true);
		resolutionWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		resolutionWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);

		button_resolution_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resolutionWindow.dismiss();
				if (resolution != 0) {
					resolution = 0;
					device.stopPlayStream();
					device.startPlayStream(resolution);
					isChange = false;
				}
			}
		});

		button_resolution_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resolutionWindow.dismiss();
				if (resolution != 1) {
					resolution = 1;
					device.stopPlayStream();
					device.startPlayStream(resolution);
					isChange = false;
				}

			}
		});

		button_resolution_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resolutionWindow.dismiss();
				if (resolution != 2) {
					resolution = 2;
					device.stopPlayStream();
					device.startPlayStream(resolution);
					isChange = false;
				}

			}
		});

	}

	/**
	 * The first press records the start time, swaps the button for a spinner and asks the worker
	 * to start the recorder. A stop press within 10000 ms is refused: started at 0 s, a press at 8
	 * s shows the toast, while a press at 12 s stops the recorder and restores the button.
	 */
	private void recordVideo(){
		if (isRecordVideo) {
			if (isStartRecording)
				return;
			isRecordVideo = false;
			curRecordVideoTime = System.currentTimeMillis();
			ptz_takevideo.setVisibility(View.GONE);
			ptz_takevideo_progress.setVisibility(View.VISIBLE);
			videoing_item.setVisibility(View.VISIBLE);
			optThread.notifyOpt(4);

		} else {
			if (System.currentTimeMillis() - curRecordVideoTime < 10000) {
				showToast(getResources().getString(R.string.play_videoing_show));
				return;
			}
			videoRecorder.stopRecorder();
			isRecordVideo = true;
			isStartRecording = false;
			ptz_takevideo.setVisibility(View.VISIBLE);
			ptz_takevideo.setImageResource(R.drawable.ptz_takevideo);
			videoing_item.setVisibility(View.GONE);
			ptz_takevideo_progress.setVisibility(View.GONE);
		}

	}

	/**
	 * Needs mounted external storage. The shutter sound plays after the capture request, and its
	 * two possible exceptions are only logged, so the success toast still shows.
	 */
	private void takePicture() {

		if (FileHelper.isSDCardMounted()) {
			device.capturePicture(this);
			try {
				playAndRelease(R.raw.photoshutter);
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (IllegalStateException e) {

				e.printStackTrace();
			}
			showToast(getResources().getString(R.string.ptz_takepic_ok));
		} else {
			showToast(getResources().getString(R.string.local_picture_show_sd));
		}

	}

	/**
	 * Toggles talk mode. isMicrophoneState records the choice so onRestart can bring talk back
	 * after onStop shuts it.
	 */
	private void ptzShowSpeakView() {

		if (!isMicrophone) {
			isMicrophoneState = false;
			isMicrophone = true;
			ptz_microphone.setImageResource(R.drawable.ptz_microphone_off1);
			animationButtonSay = AnimationUtils.loadAnimation(this, R.anim.my_scale_action2);
			button_say.setAnimation(animationButtonSay);
			voiceChangeView.setAnimation(animationButtonSay);
			voiceChangeView.setVisibility(View.GONE);
			button_say.setVisibility(View.GONE);
			device.stopPlayAudio();
		} else {
			// Turning talk on routes audio to the loudspeaker and starts audio playback; the
			// hold-to-talk button then drives the microphone through onTouch.
			isMicrophoneState = true;
			isMicrophone = false;
			ptz_microphone.setImageResource(R.drawable.ptz_microphone_on);

			animationButtonSay = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
			button_say.setAnimation(animationButtonSay);
			voiceChangeView.setAnimation(animationButtonSay);

			voiceChangeView.setVisibility(View.GONE);
			button_say.setVisibility(View.VISIBLE);

			showToast(getResources().getString(R.string.play_talk_show));
			changeToSpeaker();
			device.startPlayAudio();
		}

	}

	/**
	 * Each press flips the flag, the icon and the cruise command; the state is kept locally and
	 * not read back from the camera.
	 */
	private void ptzLeftRightCycle() {
		if (isLeftRightCycle) {
			ptz_hori_tour.setImageResource(R.drawable.ptz_hori_tour);
			isLeftRightCycle = false;
			device.ptzLeftRightCycleStop();
		} else {
			ptz_hori_tour.setImageResource(R.drawable.ptz_hori_tour_press);
			isLeftRightCycle = true;
			device.ptzLeftRightCycle();
		}
	}

	private void ptzUpDownCycle() {
		if (isUpDownCycle) {
			ptz_vert_tour.setImageResource(R.drawable.ptz_vert_tour);
			isUpDownCycle = false;
			device.ptzUpDownCycleStop();
		} else {
			ptz_vert_tour.setImageResource(R.drawable.ptz_vert_tour_press);
			isUpDownCycle = true;
			device.ptzUpDownCycle();
		}
	}

	/**
	 * value packs both mirrors: 1 for up-down plus 2 for left-right, using the new up-down state
	 * and the current left-right one. Turning up-down on while left-right is on gives 1 + 2 = 3.
	 * flipHandler reads the same encoding back.
	 */
	private void setUpDownFlip() {
		int value;
		if (m_bUpDownMirror) {
			ptz_vert_mirror.setImageResource(R.drawable.ptz_vert_mirror);
			if (m_bLeftRightMirror)
				value = 2;
			else
				value = 0;

		} else {
			ptz_vert_mirror.setImageResource(R.drawable.ptz_vert_mirror_press);
			if (m_bLeftRightMirror)
				value = 3;
			else
				value = 1;

		}

		try {
			JSONObject j = new JSONObject();
			j.put("param", 5);
			j.put("value", value);
			device.setLeftRightFlip(j.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_bUpDownMirror = !m_bUpDownMirror;
	}

	/**
	 * Same encoding as setUpDownFlip, with the left-right state flipped instead; turning
	 * left-right off while up-down is on gives 1.
	 */
	private void setLefgRightFlip() {
		int value;
		if (m_bLeftRightMirror) {
			ptz_hori_mirror.setImageResource(R.drawable.ptz_hori_mirror);
			if (m_bUpDownMirror)
				value = 1;
			else
				value = 0;

		} else {
			ptz_hori_mirror.setImageResource(R.drawable.ptz_hori_mirror_press);
			if (m_bUpDownMirror)
				value = 3;
			else
				value = 2;

		}

		try {
			JSONObject j = new JSONObject();
			j.put("param", 5);
			j.put("value", value);
			device.setLeftRightFlip(j.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_bLeftRightMirror = !m_bLeftRightMirror;
	}

	/**
	 * Does nothing in four-pane mode. Otherwise it flips isShowFunction and shows or hides the top
	 * and bottom bars with their animations.
	 */
	private void showFunctionView() {

		if (isFourView)
			return;

		if (isShowFunction) {
			isShowFunction = false;
			topItem.setVisibility(View.VISIBLE);
			topItem.startAnimation(showTopAnim);
			bottomItem.setVisibility(View.VISIBLE);
			bottomItem.startAnimation(showBottomAnim);
		} else {
			isShowFunction = true;
			topItem.setVisibility(View.GONE);
			topItem.startAnimation(hideTopAnim);
			bottomItem.setVisibility(View.GONE);
			bottomItem.startAnimation(hideBottomAnim);
		}
	}

	/**
	 * Both keys are consumed. Menu toggles the bars outside four-pane mode. Back closes the
	 * brightness popup, is ignored while recording, and otherwise asks for confirmation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isFourView)
				return true;
			showFunctionView();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (brightnessWindow != null && brightnessWindow.isShowing()) {
				brightnessWindow.dismiss();
			}
			if (isStartRecording)
				return true;
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	private void showExitDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(DevicePlayActivity.this);
		b.setMessage(R.string.exit_play_show);
		b.setPositiveButton(R.string.str_ok, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// As with the back item, finish is followed by opcode 1 so the worker stops the
				// streams.
				dialog.dismiss();
				finish();
				optThread.notifyOpt(1);

			}
		});
		b.setNegativeButton(R.string.str_cancel, null);
		b.show();

	}

	/**
	 * Portrait gives a 4:3 box as wide as the screen, so w = 1080 gives 1080 × 810. Landscape
	 * fills w × h, and other orientations leave the layout alone.
	 */
	private void changeViewSize(int w, int h) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, w * 3 / 4);
			layoutParams.gravity = Gravity.CENTER;
			glSurfaceView.setLayoutParams(layoutParams);

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
			layoutParams.gravity = Gravity.CENTER;
			glSurfaceView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Worker that runs device operations in the order they are posted: 0 initial setup, 1 stop
	 * all, 2 start the panes, 3 return to single view, 4 start recording. The queue is both the
	 * lock and the wait/notify monitor.
	 */
	private class OptThread extends Thread {
		private boolean isRunning = true;
		private Vector<Integer> queue = new Vector<Integer>();

		public OptThread() {

		}

		@Override
		public void run() {
			while (isRunning) {
				synchronized (queue) {
					// A second isEmpty check follows the wait because stopTask also wakes the
					// thread with nothing queued.
					if (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// The opcode runs while the queue lock is held, so a notifyOpt call or the
					// list click handler waits until it finishes.
					if (!queue.isEmpty()) {
						int opt = queue.remove(0);
						if (opt == 0) {

							// Initial setup builds the room list, puts the starting device in
							// playData, reads its parameters and restarts its stream at the chosen
							// quality. It then sets params 13 and 6, with 13 at 512 when p2pmode
							// is 6 and 1024 otherwise.
							initRoomData();
							playData.add(device);
							device.getCameraParam();
							device.stopPlayStream();
							device.startPlayStream(resolution);
							System.out.println("---------p2pmode==" + device.getP2pmode());

							if (device.getP2pmode() == 6) {
								System.out.println("---------码率==512");
								device.setCameraParam(13, 512);// 码率
							} else {
								device.setCameraParam(13, 1024);// 码率
							}

							device.setCameraParam(6, 10);// 帧率

							// Keeps devices of type 3, 0 or 5 for the four-pane list; message 3
							// refreshes its adapter on the main thread.
							List<Device> data = deviceManager.getDeviceList();
							for (Device d : data) {
								if (d.getDeviceModel().getDeviceType() != 3 && d.getDeviceModel().getDeviceType() != 0 && d.getDeviceModel().getDeviceType() != 5) {
									continue;
								}
								listData.add(d);
							}

							// Asks the device for its smart-alarm list and its preset list.
							device.getSmartAlarmCamList();
							device.getPresetParam();

							freshHandler.sendEmptyMessage(3);

						} else if (opt == 1) {// 停止播放
							// Stops talk audio and the main stream, then each pane's stream, and
							// empties playData.
							device.stopPlayAudio();
							device.stopPlayStream();
							for (Device d : playData) {
								d.stopPlayStream();
							}
							playData.clear();

						} else if (opt == 2) // 四画面播放
						{
							playFourDevice();
						} else if (opt == 3) {
							// Returning to single view stops each pane stream but keeps playData.
							// The chosen device gets the main renderer back and restarts at the
							// chosen quality, and param 6 is set to 15 here where opcode 0 uses
							// 10.
							for (Device d : playData) {
								d.stopPlayStream();
							}

							device.setRender2(render);
							device.getCameraParam();
							device.startPlayStream(resolution);

							if (device.getP2pmode() == 6) {
								device.setCameraParam(13, 512);// 码率
							} else {
								device.setCameraParam(13, 1024);// 码率
							}

							device.setCameraParam(6, 15);// 帧率

						} else if (opt == 4) {
							// The recorder gets height before width. isStartRecording and message
							// 1 follow only if isRecordVideo is still false; fourViewTab sets it
							// back to true.
							videoRecorder = new VideoRecorder(device, DevicePlayActivity.this, height, width);
							videoRecorder.start();

							if (!isRecordVideo) {
								isStartRecording = true;
								freshHandler.sendEmptyMessage(1);
							}
						}
					}
				}
			}
		}

		/**
		 * Appends an opcode and wakes the worker. Called from the main thread, it blocks while the
		 * worker holds the lock for a running opcode.
		 */
		public void notifyOpt(int opt) {
			synchronized (queue) {
				queue.add(opt);
				queue.notify();
			}
		}

		/**
		 * Clears isRunning under the lock and wakes the worker, so a waiting thread leaves its
		 * wait and the loop ends after that pass.
		 */
		public void stopTask() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	/**
	 * Only the first call after isChange is cleared counts. It records the frame size and posts
	 * message 0 to hide the loading progress on the main thread.
	 */
	@Override
	public void initComplete(int build, int w, int h) {
		if (!isChange) {
			isChange = true;
			this.width = w;
			this.height = h;
			curHeight = h;
			curWidth = w;

			freshHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Main-thread message sink: 0 hides loading, 1 sets the record button for the current state,
	 * and 2 is the startup watchdog. 3 refreshes the device list, 4 and 5 show and clear the alarm
	 * text, and 6 shows the stream rate.
	 */
	private Handler freshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				progressItem.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				if (isRecordVideo) {
					ptz_takevideo_progress.setVisibility(View.GONE);
					ptz_takevideo.setVisibility(View.VISIBLE);
					ptz_takevideo.setImageResource(R.drawable.ptz_takevideo);
				} else {
					ptz_takevideo_progress.setVisibility(View.GONE);
					ptz_takevideo.setVisibility(View.VISIBLE);
					ptz_takevideo.setImageResource(R.drawable.ptz_takevideo_pressed);
				}

			} else if (msg.what == 2) {
				if (!isChange)
					finish();
			} else if (msg.what == 3) {
				fourDeviceAdapter.notifyDataSetChanged();
			} else if (msg.what == 4) {
				alarmMsgItem.setVisibility(View.VISIBLE);
				alarmMsgItem.setText((String) msg.obj);
			} else if (msg.what == 5) {
				alarmMsgItem.setVisibility(View.GONE);
				alarmMsgItem.setText("");
			} else if (msg.what == 6) {
				// For example, quality 1 and cur_rate 85 give "720P/85KB/S".
				if (resolution == 2)
					video__kpbs.setText("360P/" + cur_rate + "KB/S");
				else
					video__kpbs.setText("720P/" + cur_rate + "KB/S");
			}
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Every touch is ignored until the first frame has been reported.
		if (!isChange)
			return false;

		if (brightnessWindow != null && brightnessWindow.isShowing()) {
			brightnessWindow.dismiss();
		}
		if (v.getId() == R.id.button_say) {
			// Pressing the talk button pauses audio playback and starts talk, stopping and
			// starting it once more. Release stops talk and resumes playback.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				device.stopPlayAudio();
				device.startTalk();
				device.stopTalk();
				device.startTalk();
				ptz_microphone.setImageResource(R.drawable.ptz_microphone_on1);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				device.stopTalk();
				device.startPlayAudio();
				ptz_microphone.setImageResource(R.drawable.ptz_microphone_on);
			}
		} else if (v.getId() == R.id.myglsurfaceview_one) {
			// Pane touches only record the pane index and go to the gesture detector, whose double
			// tap opens that pane in single view.
			fourIndex = 0;
			return mGesture.onTouchEvent(event);
		} else if (v.getId() == R.id.myglsurfaceview_two) {
			fourIndex = 1;
			return mGesture.onTouchEvent(event);
		} else if (v.getId() == R.id.myglsurfaceview_three) {
			fourIndex = 2;
			return mGesture.onTouchEvent(event);
		} else if (v.getId() == R.id.myglsurfaceview_four) {
			fourIndex = 3;
			return mGesture.onTouchEvent(event);
		} else if (v.getId() == R.id.myglsurfaceview) {

			// The first event of a gesture seeds both points, so a touch with no move gives zero
			// distance and counts as a tap.
			if (!isDown) {
				x1 = event.getX();
				y1 = event.getY();
				x2 = x1;
				y2 = y1;
				isDown = true;
			}

			switch (event.getActionMasked()) {

			case MotionEvent.ACTION_POINTER_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:
				x2 = event.getX();
				y2 = event.getY();
				// Exactly two fingers make a pinch. The first move stores the finger distance and
				// later moves update the current one, and returning false keeps the move from the
				// gesture detector.
				if (event.getPointerCount() >= 2) {
					if (event.getPointerCount() == 2) {
						isZoom = true;

						if (mIsFirst) {
							mOriginalLength = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
							mIsFirst = false;
						} else {
							mCurrentLength = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
						}

						return false;
					}

				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When one of two fingers lifts, a distance change beyond 5 pixels zooms: 200
				// growing to 260 gives +60 and zoomin, while 200 shrinking to 150 gives -50 and
				// zoomout.
				if (event.getPointerCount() >= 2) {
					if (event.getPointerCount() == 2) {
						float zoomLen = mCurrentLength - mOriginalLength;
						if (zoomLen > 5.0f) {
							render.zoomin();
							return false;
						} else if (zoomLen < -5.0f) {
							render.zoomout();
							return false;
						}
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_UP:

				// A lift within 25 pixels of the start on both axes counts as a tap and toggles
				// the bars. The tracking state is then reset for the next gesture.
				float xMove = Math.abs(x1 - x2);
				float yMove = Math.abs(y1 - y2);
				if (xMove < 25 && yMove < 25) {
					showFunctionView();
				}

				x1 = 0;
				x2 = 0;
				y1 = 0;
				y2 = 0;
				mIsFirst = true;
				isDown = false;

				break;
			}

			// Events that reach here also go to the gesture detector, which turns swipes into
			// onFling.
			return mGesture.onTouchEvent(event);

		}

		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Ignored before the first frame, in four-pane mode, and once right after a pinch. The larger
	 * axis decides and must move more than 80 pixels: from (300, 200) to (150, 220) moves 150
	 * across and 20 down, so it is leftward, task 6. Rightward sends 4, upward 2 and downward 0,
	 * and a tie goes to the vertical branch.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		if (!isChange)
			return false;

		if (isFourView)
			return false;

		if (isZoom) {
			isZoom = false;
			return false;
		}

		float startX = e1.getX();
		float endX = e2.getX();

		float startY = e1.getY();
		float endY = e2.getY();
		float xMove = 0, yMove = 0;
		if (startX > endX)
			xMove = startX - endX;
		else
			xMove = endX - startX;

		if (startY > endY)
			yMove = startY - endY;
		else
			yMove = endY - startY;

		if (xMove > yMove) {
			if (startX > endX) {
				if (xMove > 80) {
					if (!isControlDevice)
						new ControlDeviceTask(6).execute();
				}

			} else {
				if (startX < endX) {
					if (xMove > 80) {

						if (!isControlDevice)
							new ControlDeviceTask(4).execute();
					}
				}

			}
		} else {

			if (startY > endY) {
				if (yMove > 80) {
					if (!isControlDevice)
						new ControlDeviceTask(2).execute();
				}
			} else {
				if (startY < endY) {
					if (yMove > 80) {

						if (!isControlDevice)
							new ControlDeviceTask(0).execute();
					}
				}
			}

		}

		return false;
	}

	@Override
	public void receiveDeviceStatus(long userId, int msgType, int param) {

	}

	/**
	 * Reads flip, brightness, contrast, IR mode and both volumes. A missing key throws at that
	 * field, leaving it and the later ones unchanged. The flip value goes to flipHandler as the
	 * message code so the mirror icons change on the main thread.
	 */
	@Override
	public void cameraGetParamsResult(long userId, String params) {
		System.out.println("obj ===" + params);
		if (userId == device.getUserid()) {
			try {
				JSONObject result = new JSONObject(params);
				int cameraflip = result.getInt("flip");
				curBrightness = result.getInt("vbright");
				curContrast = result.getInt("vcontrast");
				ircut = result.getInt("ircut");
				outvolume = result.getInt("outvolume");
				involume = result.getInt("involume");
				flipHandler.sendEmptyMessage(cameraflip);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Wraps each PCM block from the current device in a header with its size and the start code
	 * and passes it to addAudioData.
	 */
	@Override
	public void callBackAudioData(long userId, byte[] pcm, int size) {
		if (userId == device.getUserid()) {
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData d = new CustomBufferData();
			head.length = size;
			head.startcode = AUDIO_BUFFER_START_CODE;
			d.head = head;
			d.data = pcm;
			device.addAudioData(d);
		}

	}

	/**
	 * RGB_565 uses two bytes per pixel, so the buffer is w × h × 2; 640 × 480 needs 614400 bytes.
	 * The converted pixels are copied into a bitmap and saved through the device.
	 */
	@Override
	public void takePicture(byte[] data, int w, int h) {

		byte[] in = new byte[w * h * 2];
		device.YUV420ToRGB565(data, in, w, h);
		ByteBuffer buf = ByteBuffer.wrap(in);
		Bitmap bMap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bMap.copyPixelsFromBuffer(buf);
		device.savePicture(this, bMap);

	}

	/**
	 * Decodes the flip value, 1 for up-down plus 2 for left-right, into both mirror flags and
	 * icons; values outside 0..3 change nothing.
	 */
	private Handler flipHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				m_bUpDownMirror = false;
				m_bLeftRightMirror = false;

				ptz_vert_mirror.setImageResource(R.drawable.ptz_vert_mirror);
				ptz_hori_mirror.setImageResource(R.drawable.ptz_hori_mirror);
				break;
			case 1:
				m_bUpDownMirror = true;
				m_bLeftRightMirror = false;
				ptz_hori_mirror.setImageResource(R.drawable.ptz_hori_mirror);
				ptz_vert_mirror.setImageResource(R.drawable.ptz_vert_mirror_press);

				break;
			case 2:
				m_bUpDownMirror = false;
				m_bLeftRightMirror = true;
				ptz_hori_mirror.setImageResource(R.drawable.ptz_hori_mirror_press);
				ptz_vert_mirror.setImageResource(R.drawable.ptz_vert_mirror);

				break;
			case 3:
				m_bUpDownMirror = true;
				m_bLeftRightMirror = true;
				ptz_vert_mirror.setImageResource(R.drawable.ptz_vert_mirror_press);
				ptz_hori_mirror.setImageResource(R.drawable.ptz_hori_mirror_press);
				break;
			}

		}

	};
	/**
	 * Rate meter state: rate sums bytes in the window and cur_time is its start, or 0 when none is
	 * open. cur_rate is the last result in KB, and time is the window length in milliseconds.
	 */
	private TextView video__kpbs;
	long cur_time = 0;
	int rate = 0;
	int cur_rate = 0;
	int time = 1000;

	/**
	 * The first frame opens a window and is counted in it. Once 1000 ms have passed, the total is
	 * divided by 1024 and the window closes, so 90000 bytes gives 87 KB/s.
	 */
	@Override
	public void callBackVideoData(long userId, byte[] yuv, int type, int size) {
		if (userId == device.getUserid()) {

			rate += size;
			if (cur_time == 0)
				cur_time = System.currentTimeMillis();
			else {

				if (System.currentTimeMillis() - cur_time >= time) {
					cur_time = 0;
					cur_rate = rate / 1024;
					rate = 0;

					freshHandler.sendEmptyMessage(6);
				}

			}

		}
	}

	/**
	 * Sends one movement code, waits one second on a background thread, then sends its follow-up:
	 * 6 then 7, 4 then 5, 0 then 1, 2 then 3, and 253 or 252 then 254. Any other type sends
	 * nothing.
	 */
	private class ControlDeviceTask extends AsyncTask<Void, Void, Integer> {
		private int type;

		public ControlDeviceTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Labels the move in the direction popup and shows it for the length of the task; the
			// rotate types leave the label empty.
			if (type == 6) {
				control_item.setText(R.string.rigth);
			} else if (type == 4) {
				control_item.setText(R.string.left);
			} else if (type == 0) {
				control_item.setText(R.string.up);
			} else if (type == 2) {
				control_item.setText(R.string.down);
			} else {
				control_item.setText("");
			}

			if (controlWindow != null && controlWindow.isShowing()) {
				controlWindow.dismiss();
			}

			if (controlWindow != null && !controlWindow.isShowing()) {
				controlWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);
			}

		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The busy flag is set here and cleared in onPostExecute on the main thread.
			isControlDevice = true;
			if (type == 6) {

				device.controlDevice(6);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.controlDevice(7);
			} else if (type == 4) {
				device.controlDevice(4);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.controlDevice(5);
			} else if (type == 0) {
				device.controlDevice(0);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.controlDevice(1);
			} else if (type == 2) {
				device.controlDevice(2);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.controlDevice(3);
			} else if (type == 253) {
				device.controlDevice(253);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.controlDevice(254);
			} else if (type == 252) {
				device.controlDevice(252);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				device.controlDevice(254);
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			isControlDevice = false;
			if (controlWindow != null && controlWindow.isShowing()) {
				controlWindow.dismiss();
			}
		}
	}

	/**
	 * The popup closes first. Page 0 sends the odd code 31 + 2 × index, and page 1 sends the even
	 * code 30 + 2 × index and also marks the matching page 0 button. For example, pre5 on page 1
	 * sends 38 and marks btnLeft[4].
	 */
	private class PresetListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			presetBitWindow.dismiss();

			int item = prePager.getCurrentItem();
			switch (viewId) {
			case R.id.pre1:
				if (item == 0) {
					device.preset(31);
				} else {
					device.preset(30);
					btnLeft[0].setBackgroundResource(R.drawable.preset_normal_bg);
				}

				break;
			case R.id.pre2:
				if (item == 0) {
					device.preset(33);
				} else {
					device.preset(32);
					btnLeft[1].setBackgroundResource(R.drawable.preset_normal_bg);
				}

				break;
			case R.id.pre3:
				if (item == 0) {
					device.preset(35);
				} else {
					device.preset(34);
					btnLeft[2].setBackgroundResource(R.drawable.preset_normal_bg);
				}

				break;
			case R.id.pre4:
				if (item == 0) {
					device.preset(37);
				} else {
					device.preset(36);
					btnLeft[3].setBackgroundResource(R.drawable.preset_normal_bg);
				}

				break;
			case R.id.pre5:
				if (item == 0) {
					device.preset(39);
				} else {
					device.preset(38);
					btnLeft[4].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;
			case R.id.pre6:
				if (item == 0) {
					device.preset(41);
				} else {
					device.preset(40);
					btnLeft[5].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;
			case R.id.pre7:
				if (item == 0) {
					device.preset(43);
				} else {
					device.preset(42);
					btnLeft[6].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;
			case R.id.pre8:
				if (item == 0) {
					device.preset(45);

				} else {
					device.preset(44);
					btnLeft[7].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;
			case R.id.pre9:
				if (item == 0) {
					device.preset(47);

				} else {
					device.preset(46);
					btnLeft[8].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;
			case R.id.pre10:
				if (item == 0) {
					device.preset(49);

				} else {
					device.preset(48);
					btnLeft[9].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;
			case R.id.pre11:
				if (item == 0) {
					device.preset(51);

				} else {
					device.preset(50);
					btnLeft[10].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;
			case R.id.pre12:
				if (item == 0) {
					device.preset(53);
				} else {
					device.preset(52);
					btnLeft[11].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;
			case R.id.pre13:
				if (item == 0) {
					device.preset(55);
				} else {
					device.preset(54);
					btnLeft[12].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;
			case R.id.pre14:
				if (item == 0) {
					device.preset(57);
				} else {
					device.preset(56);
					btnLeft[13].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;
			case R.id.pre15:
				if (item == 0) {
					device.preset(59);
				} else {
					device.preset(58);
					btnLeft[14].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;
			case R.id.pre16:
				if (item == 0) {
					device.preset(61);
				} else {
					device.preset(60);
					btnLeft[15].setBackgroundResource(R.drawable.preset_normal_bg);
				}
				break;

			}

		}

	}

	/**
	 * Built once from initView; ControlDeviceTask only sets its text and shows or hides it. A
	 * touch outside closes it.
	 */
	public void initShowDirectionWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.control_toask_screen, null);
		control_item = (TextView) view.findViewById(R.id.textView1_play);
		controlWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		controlWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		controlWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				controlWindow.dismiss();
			}
		});
		controlWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					controlWindow.dismiss();
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * In four-pane mode, a double tap on a pane that has a device opens that device in single
	 * view. An empty pane returns without change, as does a double tap outside four-pane mode. The
	 * four index checks amount to fourIndex < playData.size().
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (isFourView)
		{
			Device oldDevice = device;
			 
			if(fourIndex==0)
			{
				if(playData.size()>0)
					device=playData.get(fourIndex);
				else {
					return false;
				}
			}else if(fourIndex==1)
			{
				if(playData.size()>1)
					device=playData.get(fourIndex);
				else {
					return false;
				}
			}else if(fourIndex==2)
			{
				if(playData.size()>2)
					device=playData.get(fourIndex);
				else {
					return false;
				}
			}else if(fourIndex==3)
			{
				if(playData.size()>3)
					device=playData.get(fourIndex);
				else {
					return false;
				}
			}
			
			
			// A different device takes over the playing flag and the old one releases its
			// recorder. The panes stop and the main stream restarts in opcode 3.
			device.initRecorder();
			
			if (oldDevice != device) {
				oldDevice.setPlaying(false);
				oldDevice.releaseRecord();
				device.setPlaying(true);
			}
			isFourView=false;
			isDeviceListView=true;
			four_view.setVisibility(View.GONE);
			four_item.setImageResource(R.drawable.left);
			deviceListView.setVisibility(View.GONE);
			glSurfaceView.setVisibility(View.VISIBLE);
			
			optThread.notifyOpt(3);
			
		}
		
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	/**
	 * Ignored until opcode 0 has built the room list. Zone i fills entry i, and sit entries 0 to 3
	 * fill status1 to status4; further sits are skipped, so zones must not outnumber rooms.
	 */
	@Override
	public void smartAlarmCodeGetParamsResult(long userid, String params) {
		if (userid == device.getUserid()) {
			if (roomListData.size() == 0)
				return;
			try {
				JSONObject jsonObject = new JSONObject(params);
				JSONArray zoneArr = jsonObject.getJSONArray("zone");

				for (int i = 0; i < zoneArr.length(); i++) {
					RoomModel model = roomListData.get(i);
					JSONObject zone = zoneArr.getJSONObject(i);
					JSONArray sitArr = zone.getJSONArray("sit");
					for (int j = 0; j < sitArr.length(); j++) {
						JSONObject sit = sitArr.getJSONObject(j);
						int status = sit.getInt("code");

						switch (j) {
						case 0:
							model.setStatus1(status);
							break;
						case 1:
							model.setStatus2(status);
							break;
						case 2:
							model.setStatus3(status);
							break;
						case 3:
							model.setStatus4(status);
							break;
						}

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the alarm text for 3000 ms after the latest alarm. The pending hide is removed first,
	 * so alarms at 0 s and 2 s keep it up until 5 s.
	 */
	@Override
	public void smartAlarmNotify(long userid, String params) {
		if (userid == device.getUserid()) {
			freshHandler.removeMessages(5);
			Message msg = freshHandler.obtainMessage(4, 0, 0, params);
			freshHandler.sendMessage(msg);
			freshHandler.sendEmptyMessageDelayed(5, 3000);

		}
	}

	/**
	 * Sends the given command number with audio_enable 0, then closes the popup.
	 */
	private class SmartAlarmSetListener implements OnClickListener {
		private int sit;

		public SmartAlarmSetListener(int sit) {
			this.sit = sit;
		}

		@Override
		public void onClick(View v) {

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("command", sit);
				jsonObject.put("audio_enable", 0);

				device.setSmartAlarmPreset(jsonObject.toString());

				if (smartIndexWindow != null && smartIndexWindow.isShowing()) {
					smartIndexWindow.dismiss();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Replaced by each preset result for the current device and read only when the preset view is
	 * first inflated.
	 */
	private JSONArray presetArr = null;

	@Override
	public void GetPresetParamsResult(long userid, String params) {
		if (userid == device.getUserid()) {
			System.out.println("cameraParams===" + params);
			try {
				presetArr = new JSONArray(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Paired with unregisterHeadsetPlugReceiver in onDestroy.
	 */
	private void registerHeadsetPlugReceiver() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, localIntentFilter);
	}

	private void unregisterHeadsetPlugReceiver() {
		unregisterReceiver(headsetPlugReceiver);
	}

	/**
	 * A state of 1 calls changeToReceiver and 0 calls changeToSpeaker; other values are ignored.
	 */
	private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context localContext, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int intExtra = intent.getIntExtra("state", 0);
				Log.i("speak_state", String.valueOf(intExtra));
				if (intExtra == 1) {
					// headset plugged in

					changeToReceiver();
				} else if (intExtra == 0) {
					changeToSpeaker();

				}
			}
		}
	};

	public void changeToSpeaker() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
	}

	public void changeToHeadset() {
		audioManager.setSpeakerphoneOn(false);
	}

	/**
	 * Turns the loudspeaker off, then uses communication mode on Honeycomb and later and in-call
	 * mode before that.
	 */
	public void changeToReceiver() {
		audioManager.setSpeakerphoneOn(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		else
			audioManager.setMode(AudioManager.MODE_IN_CALL);
	}

	/**
	 * Remembers whether talk was on so onRestart can restore it after onStop.
	 */
	private boolean isMicrophoneState;

	/**
	 * Shuts talk and audio playback when the activity leaves the screen but keeps
	 * isMicrophoneState.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isMicrophone = true;
		ptz_microphone.setImageResource(R.drawable.ptz_microphone_off1);
		animationButtonSay = AnimationUtils.loadAnimation(this, R.anim.my_scale_action2);
		button_say.setAnimation(animationButtonSay);
		voiceChangeView.setAnimation(animationButtonSay);
		voiceChangeView.setVisibility(View.GONE);
		button_say.setVisibility(View.GONE);
		device.stopPlayAudio();
	}

	/**
	 * Restores talk mode, with loudspeaker routing and audio playback, if it was on before onStop.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		if (isMicrophoneState) {
			isMicrophone = false;
			ptz_microphone.setImageResource(R.drawable.ptz_microphone_on);
			animationButtonSay = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
			button_say.setAnimation(animationButtonSay);
			voiceChangeView.setAnimation(animationButtonSay);
			voiceChangeView.setVisibility(View.GONE);
			button_say.setVisibility(View.VISIBLE);

			showToast(getResources().getString(R.string.play_talk_show));
			changeToSpeaker();

			device.startPlayAudio();
		}

	}
}
