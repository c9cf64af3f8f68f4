/*
 * Shows a landscape live view of the device named by the "did" intent extra, with controls for
 * sound, two-way talk, photos and video recording. Device work runs on one worker thread
 * (OptThread) fed a queue of integer commands: 0 connects or starts the stream, 1 stops talk,
 * audio and stream, and 4 creates and starts a VideoRecorder. Device events come back through
 * PlayListener and RenderListener, and some status codes queue command 0 again, so connecting and
 * then streaming happen as two passes of the same command. Leaving runs the stop sequence on an
 * AsyncTask and then finishes, but this is refused while a recording is active.
 */
package hsl.p2pipcam.activity;

import android.app.Service;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.component.MyRender;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.manager.listener.PlayListener;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;
import hsl.p2pipcam.util.FileHelper;
import hsl.p2pipcam.util.VideoRecorder;

import java.nio.ByteBuffer;
import java.util.Vector;

public class BatDevicePlayActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, PlayListener, MyRender.RenderListener {

	/**
	 * Start code stamped on each audio packet header built in callBackAudioData.
	 */
	private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;
	private GLSurfaceView glSurfaceView;
	private MyRender myRender;
	/**
	 * Frame size stored by initComplete and later handed to VideoRecorder as (height, width).
	 */
	private int height;
	private int width;

	private DeviceManager deviceManager;
	private Device device;
	private OptThread optThread;

	/**
	 * initComplete stores the frame size only while this is false.
	 */
	private boolean isChange = false;
	/**
	 * True while no recording is requested; recordVideo sets it false to start, and
	 * callBackVideoData forwards frames only while it is false.
	 */
	private boolean isRecordVideo = true;
	/**
	 * Set by the first video frame after a recording is requested, not by the button; while true
	 * it blocks back, exit and talk.
	 */
	private boolean isStartRecording = false;

	private LinearLayout progressLayout;

	/**
	 * True means sound is currently off, so the next audio tap turns it on.
	 */
	private boolean isAudio = true;
	private ImageButton audio_item;
	private ImageView photo_item, record_item;
	private ImageButton speak_item;
	private AnimationDrawable recordAnimationDrawable;
	
	private TextView top_back_item;

	private VideoRecorder videoRecorder;

	private long curRecordVideoTime = 0;

	private FrameLayout all_view;
	private LinearLayout menu_view;
	private RelativeLayout top_view;

	private boolean isLock = false;

	/**
	 * Toggled by each speak-button click to choose between starting and stopping talk.
	 */
	private boolean isTalking = false;

	/**
	 * Becomes true on the first talk tap and is not cleared here, so every later stop sequence
	 * also stops talk and releases the recorder.
	 */
	private boolean isSpeaking = false;
	private AudioManager audioManager = null;

	private boolean isShowMenu = false;

	/**
	 * Message 1 shows the connection-failed toast and closes the screen.
	 */
	private Handler statusHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				showToast(getStringText(R.string.doorbell_status_connecting_fail));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.bat_camera_play_screen);

		// Views and myRender must exist before command 0 can hand the renderer to the device on
		// the worker thread.
		initView();

		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setPlayListener(this);

		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);

		audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);

		// The recorder is prepared and the playing flag set before the first command is queued;
		// command 0 then either wakes and connects or starts streaming, depending on the current
		// status.
		device.initRecorder();
		device.setPlaying(true);
		optThread = new OptThread();
		optThread.start();
		optThread.notifyOpt(0);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isStartRecording) {
				showToast(this.getResources().getString(
						R.string.ptz_takevideo_show));
				// Back is consumed in both branches; the exit task finishes the activity once
				// streams are stopped.
				return true;
			} else {
				DeviceManager.isDoorBellCalling = false;
				ExitTask exitTask = new ExitTask();
				exitTask.execute();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Wakes a waiting worker so it sees isRunning false; commands still queued are not run,
		// apart from one already being handled.
		optThread.stopTask();
		optThread = null;

		device.setPlaying(false);

		deviceManager.setPlayListener(null);
		DeviceManager.isDoorBellCalling = false;

	}

	/**
	 * Serial worker: commands queued through notifyOpt run one at a time in arrival order, off the
	 * UI thread.
	 */
	private class OptThread extends Thread {

		private boolean isRunning = true;

		/**
		 * FIFO of command codes that also serves as the monitor for wait and notify.
		 */
		private Vector<Integer> queue = new Vector<Integer>();

		public OptThread() {

		}

		public void run() {

			while (isRunning) {
				synchronized (queue) {
					if (queue.isEmpty()) {
						try {
							// wait releases the queue lock, so notifyOpt can add a command
							// meanwhile.
							queue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Checked again because a wakeup from stopTask leaves the queue empty.
					if (queue.isEmpty())
						continue;
					// The command runs while the queue lock is held, so a notifyOpt call from
					// another thread waits until the command completes.
					int opt = queue.remove(0);
					if (opt == 0) {
						// Any status other than 100 sends a wake broadcast and connects; when
						// receiveDeviceStatus later reports 100 it queues 0 again, which then
						// takes the streaming branch.
						if (device.getStatus() != 100) {
							// 开启设备唤醒功能
							System.out
									.println("没连接 ，进行连接-------------------------");
							DeviceSDK.WakeBroadcast(device.getDeviceModel()
									.getDevID());
							device.connectionDevice();
						} else {

							System.out
									.println("获取视频流-------------------------");

							device.setRender(myRender);
							device.startPlayStream(1);
							device.setCameraParam(13, 1024);
							device.setCameraParam(6, 15);
						}
					} else if (opt == 1) {
						System.out.println("结束----------------");

						// Talk is torn down only if the user has spoken during this session.
						if (isSpeaking) {
							device.stopTalk();
							device.releaseRecord();
						}

						device.stopPlayAudio();
						device.stopPlayStream();

						System.out.println("结束1----------------");

					} else if (opt == 4) {// 开始录像
						// Uses the size captured by initComplete; both values are 0 if no frame
						// size has arrived yet.
						videoRecorder = new VideoRecorder(device,
								BatDevicePlayActivity.this, height, width);
						videoRecorder.start();
					}
				}
			}
		}

		/**
		 * Callable from any thread; it appends the command and wakes the worker.
		 */
		public void notifyOpt(int opt) {
			synchronized (queue) {
				queue.add(opt);
				queue.notify();
			}
		}

		public void stopTask() {
			synchronized (queue) {
				// Set under the lock, so the worker sees it on its next loop check.
				isRunning = false;
				queue.notify();
			}
		}
	}

	/**
	 * Runs the same stop sequence as command 1 in the background, then finishes on the UI thread,
	 * so streams are stopped before the screen closes.
	 */
	private class ExitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("结束----------------");
			if (isSpeaking) {
				device.stopTalk();
				device.releaseRecord();
			}
			device.stopPlayAudio();
			device.stopPlayStream();

			System.out.println("结束1----------------");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			finish();
		}
	}

	/**
	 * Toggles both bars together; isShowMenu starts false, so the first tap shows them.
	 */
	private void showMenu() {
		if (!isShowMenu) {
			isShowMenu = true;
			top_view.setVisibility(View.VISIBLE);
			menu_view.setVisibility(View.VISIBLE);
		} else {
			isShowMenu = false;
			top_view.setVisibility(View.GONE);
			menu_view.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		all_view = (FrameLayout) findViewById(R.id.all_view);
		menu_view = (LinearLayout) findViewById(R.id.menu_view);
		top_view = (RelativeLayout) findViewById(R.id.top_view);
		top_back_item=(TextView) findViewById(R.id.top_back_item);
		
		glSurfaceView = (GLSurfaceView) findViewById(R.id.doorbell_glsurfaceview);
		myRender = new MyRender(glSurfaceView);
		// This activity is the render listener, so a capture requested with setTakePicture comes
		// back through takePicture(byte[], int, int).
		myRender.setListener(this);
		glSurfaceView.setRenderer(myRender);

		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		// 音频按钮
		audio_item = (ImageButton) findViewById(R.id.audio_item);
		// 拍照按钮
		photo_item = (ImageView) findViewById(R.id.photo_item);
		// 录像按钮
		record_item = (ImageView) findViewById(R.id.record_item);
		// 说话
		speak_item = (ImageButton) findViewById(R.id.speak_item);

		// 监听事件
		photo_item.setOnClickListener(this);
		record_item.setOnClickListener(this);
		speak_item.setOnClickListener(this);
		
		top_back_item.setOnClickListener(this);

		glSurfaceView.setOnTouchListener(this);
		
		audio_item.setOnClickListener(this);

	}

	/**
	 * Start point of a touch on the video; it is reset on each release.
	 */
	private boolean isDown = false;
	private float x1 = 0;
	private float x2 = 0;
	private float y1 = 0;
	private float y2 = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a release on the video matters here: it toggles the menu and clears the stored
		// start point.
		if (v.getId() == R.id.doorbell_glsurfaceview) {

			if (isDown == false) {
				x1 = event.getX();
				y1 = event.getY();
				isDown = true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showMenu();
				x1 = 0;
				x2 = 0;
				y1 = 0;
				y2 = 0;
				isDown = false;
			}
		} else {
			// A press mutes sound and starts talk; a release stops talk and restarts sound.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				virbate();
				device.stopPlayAudio();
				device.startTalk();
				device.stopTalk();
				device.startTalk();
				speak_item.setBackgroundResource(R.drawable.microphoneselected);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				device.stopTalk();
				device.startPlayAudio();
				speak_item.setBackgroundResource(R.drawable.microphone);

			}
		}

		return false;

	}

	private void virbate() {
		Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(200);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.photo_item:
			// 拍照
			takePicture();
			break;
		case R.id.top_back_item:
			// 返回
			if (isStartRecording) {
				showToast(this.getResources().getString(
						R.string.ptz_takevideo_show));
			} else {
				DeviceManager.isDoorBellCalling = false;
				ExitTask exitTask = new ExitTask();
				exitTask.execute();
			}
			break;
		case R.id.record_item:
			// 录像
			recordVideo();
			break;
		case R.id.speak_item:
			// isTalking alternates: the first tap mutes sound and starts talk, the second stops
			// talk and resumes sound.
			if (isStartRecording) {
				showToast(this.getResources().getString(
						R.string.ptz_takevideo_show));
			} else {
				isSpeaking = true;
				if (!isTalking) {
					isTalking = true;
					virbate();
					device.stopPlayAudio();
					device.startTalk();
					device.stopTalk();
					device.startTalk();
					speak_item.setBackgroundResource(R.drawable.microphoneselected);
				} else {
					isTalking = false;
					virbate();
					device.stopTalk();
					device.startPlayAudio();
					speak_item.setBackgroundResource(R.drawable.microphone);

				}
			}
			break;
		case R.id.audio_item:

			openAudio();
			break;

		}
	}

	/**
	 * Mode 0 is AudioManager.MODE_NORMAL, and speakerphone is turned on before playback starts.
	 */
	private void openAudio() {
		if (isAudio) {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(0);
			isAudio = false;
			device.startPlayAudio();
			audio_item.setImageResource(R.drawable.ptz_microphone_off1);
		} else {
			isAudio = true;
			device.stopPlayAudio();
			audio_item.setImageResource(R.drawable.ptz_microphone_on);

		}
	}

	/**
	 * 拍照
	 */
	private void takePicture() {
		if (FileHelper.isSDCardMounted()) {

			// Only flags the renderer; the captured frame arrives later in takePicture(byte[],
			// int, int).
			myRender.setTakePicture(true);

			try {
				playAndRelease(R.raw.photoshutter);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			freshHandler.sendEmptyMessageDelayed(2, 2000);

		} else {
			showToast(this.getResources().getString(
					R.string.local_picture_show_sd));
		}

	}

	/**
	 * Message 0 hides the progress view once the frame size is known; message 3 finishes and
	 * queues the stop command.
	 */
	private Handler freshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				progressLayout.setVisibility(View.GONE);
			} else if (msg.what == 1) {
			} else if (msg.what == 2) {
			} else if (msg.what == 3) {
				finish();
				if (optThread != null)
					optThread.notifyOpt(1);
			}
		}
	};

	/**
	 * 录像
	 */
	private void recordVideo() {
		// Example: a recording started at time t ignores a stop tap at t+4 s except for a toast;
		// at t+10 s or later it stops the recorder and resets both flags.
		if (isRecordVideo) {// 开始录像
			if (isStartRecording)
				return;
			isRecordVideo = false;
			curRecordVideoTime = System.currentTimeMillis();
			startRAnimation();
			// The recorder is built on the worker, so only command 4 is queued here;
			// isStartRecording becomes true later with the first frame.
			optThread.notifyOpt(4);

		} else { // 停止录像
			if (System.currentTimeMillis() - curRecordVideoTime < 10 * 1000) {
				showToast(this.getResources().getString(
						R.string.play_videoing_show));
			} else {
				videoRecorder.stopRecorder();
				isRecordVideo = true;
				isStartRecording = false;
				stopRAnimation();
			}
		}
	}

	@Override
	public void callBackAudioData(long userid, byte[] pcm, int size) {
		// Callbacks for other user ids are ignored; matching PCM is wrapped in a header and queued
		// on the device.
		if (userid == device.getUserid()) {
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData data = new CustomBufferData();

			head.length = size;
			head.startcode = AUDIO_BUFFER_START_CODE;
			data.head = head;
			data.data = pcm;
			device.addAudioData(data);
		}
	}

	// 录像
	@Override
	public void callBackVideoData(long userid, byte[] h264, int type, int size) {
		if (userid == device.getUserid()) {

			// Frames that arrive before command 4 has created the recorder are dropped, but they
			// still set isStartRecording.
			if (!isRecordVideo) {
				isStartRecording = true;
				if (videoRecorder != null) {
					videoRecorder.callBackVideoData(h264, type, size);
				}
				freshHandler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * 开始播放视频，更新页面
	 */
	@Override
	public void initComplete(int status, int width, int height) {
		// Saves the reported frame size and posts message 0 to hide the progress view.
		if (this.isChange == false) {
			this.width = width;
			this.height = height;
			freshHandler.sendEmptyMessage(0);
		}
	}

	// 拍照
	@Override
	public void takePicture(byte[] data, int width, int height) {

		// RGB_565 takes 2 bytes per pixel, so a 640×480 frame needs 614,400 bytes; the converted
		// bytes are copied straight into the bitmap.
		byte[] out = new byte[width * height * 2];
		device.YUV420ToRGB565(data, out, width, height);

		ByteBuffer buffer = ByteBuffer.wrap(out);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bmp.copyPixelsFromBuffer(buffer);
		// 保存本地
		device.savePicture(this, bmp);

	}

	@Override
	public void receiveDeviceStatus(long userid, int status, int extra) {
		System.out.println("---------- BatDevicePlayActivity recv status =="
				+ status);
		if (userid == device.getUserid()) {
			// Status 100 and codes 9, 10, 11 and 101 all queue command 0, which then streams or
			// reconnects depending on the device status at that moment.
			if (status == 100) {
				if (optThread != null) {
					optThread.notifyOpt(0);
				}
			}
			else if(status == 11 
					|| status == 10 
					|| status == 101
					|| status == 9)
			{
				if (optThread != null) {
					optThread.notifyOpt(0);
				}
			}
		}
	}

	private void startRAnimation() {
		record_item.setImageResource(R.drawable.bat_recording_anim);
		// getDrawable returns the animation that was just set, cast so it can be started.
		recordAnimationDrawable = (AnimationDrawable) record_item.getDrawable();
		recordAnimationDrawable.start();
	}

	private void stopRAnimation() {
		if (recordAnimationDrawable != null
				&& recordAnimationDrawable.isRunning()) {
			recordAnimationDrawable.stop();
		}
		// The idle image is restored even if no animation was running.
		record_item.setImageResource(R.drawable.device_play_video_normal);
	}

	@Override
	public void cameraGetParamsResult(long userid, String result) {
	}

	@Override
	public void GetPresetParamsResult(long userid, String result) {

	}

	@Override
	public void smartAlarmNotify(long userid, String result) {

	}

	@Override
	public void smartAlarmCodeGetParamsResult(long userid, String result) {

	}




}
