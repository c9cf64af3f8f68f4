/*
 * Shows live doorbell video for the device whose id arrives in the intent, with controls for
 * talking, snapshots, recording, the door lock and hanging up. Device start, stop and recorder
 * creation are queued as integer opcodes to a background OptThread, so they run in submission
 * order off the UI thread. Device callbacks arrive through PlayListener: audio frames are wrapped
 * and handed back to the device, and video frames go to the VideoRecorder while a recording is
 * active. freshHandler carries UI updates back to the main thread: hiding the progress view,
 * showing or hiding the notice text, and finishing after a hang-up.
 * DeviceManager.isDoorBellCalling is cleared whenever the screen is left.
 */
package hsl.p2pipcam.activity;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.component.MyRender;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.PlayListener;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;
import hsl.p2pipcam.util.FileHelper;
import hsl.p2pipcam.util.VideoRecorder;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

//doorbell
public class DoorbellPlayActivity1 extends BaseActivity implements View.OnClickListener, View.OnTouchListener, PlayListener, MyRender.RenderListener {

	// playscreen controller section begin;

	private GLSurfaceView glSurfaceView;

	private TextView title_item;

	private Button dockBtn;
	private Button photoBtn;
	private Button recorderBtn;
	private Button audioBtn;
	private Button speakBtn;
	private Button callBtn;
	
	private LinearLayout progressLayout;
	
	/**
	 * Only read in initComplete; while false, each initComplete stores the stream size and hides
	 * the progress view.
	 */
	private boolean isChange = false;
	/**
	 * True means idle. recordVideo clears it to request a recording, and callBackVideoData
	 * forwards frames only while it is false.
	 */
	private boolean isRecordVideo = true;
	/**
	 * Set by the first video frame after a recording is requested. While set, back and hang-up are
	 * refused with a toast until recordVideo stops the recording.
	 */
	private boolean isStartRecording = false;
	/**
	 * Toggle for openAudio: when true, the next call starts audio playback; when false, it stops
	 * it.
	 */
	private boolean isAudio = true;
	/**
	 * Start time in ms; recordVideo refuses to stop a recording until 10 s have passed since this
	 * time.
	 */
	private long curRecordVideoTime = 0l;
	/**
	 * Alternates on each lock-button click between sending cmd 1 (when false) and cmd 0 (when
	 * true).
	 */
	private boolean isLock = false;

	private Device device;

	private DeviceManager deviceManager;

	private OptThread optThread;

	private TextView notice_item;

	private MyRender myRender;

	// playscreen controller section end;

	private static final int AUDIO_BUFFER_START_CODE = 0xFF00FF;
	/**
	 * Both bases are 0, so the queued opcodes are 0 to start the stream, 1 to stop it, and 4 to
	 * create and start the recorder.
	 */
	private static final int ACTION_DOWN_BASE = 0;
	private static final int ACTION_UP_BASE = 0;

	/**
	 * Created on OptThread for opcode 4 and read by callBackVideoData and recordVideo.
	 */
	private VideoRecorder videoRecorder;
	private String videoPath;
	
	private int tag = 0;
	/**
	 * Filled by initComplete and passed to VideoRecorder in (height, width) order.
	 */
	private int width;
	private int height;
	private boolean isOpened = false;
	/**
	 * Set on the first press of the speak button; onDestroy calls releaseRecord only when it is
	 * set.
	 */
	private boolean isSpeaking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.doorbell_play_screen);

		
		// The listener is registered before the device lookup, so callbacks can reach this
		// activity as soon as the stream starts.
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setPlayListener(this);
		tag = getIntent().getIntExtra("tag", 0);
		String did;

		did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		// An unknown id closes the screen at once; onDestroy then only clears the calling flag,
		// because optThread was never created.
		if(device == null){
			finish();
			return;
		}
	
		initView();
		
		// The renderer and recorder are attached before opcode 0 starts the stream on OptThread.
		device.setRender(myRender);
		device.initRecorder();
		title_item.setText(device.getDeviceModel().getDevName());
		optThread = new OptThread();
		optThread.start();
		optThread.notifyOpt(ACTION_DOWN_BASE);
	}
	
	/**
	 * Gives a 200 ms vibration as tactile feedback for the buttons.
	 */
	private void virbate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While recording, the back key shows a warning and is passed on to the default
			// handling. Otherwise the key is consumed and the screen closes.
			if(isStartRecording){
				showToast(getResources().getString(R.string.ptz_takevideo_show));
				return super.onKeyDown(keyCode, event);
			}else{
				DeviceManager.isDoorBellCalling = false;
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(device == null){
			DeviceManager.isDoorBellCalling = false;
			return;
		}
		// The stop opcode is queued before stopTask, and the run loop keeps draining a non-empty
		// queue after isRunning turns false, so the stream stop still runs.
		optThread.notifyOpt(ACTION_UP_BASE + 1);
		optThread.stopTask();
		optThread = null;
		if(isSpeaking){
			device.releaseRecord();
		}
		device.stopPlayAudio();
		device.setPlaying(false);
		DeviceManager.isDoorBellCalling = false;
	}

	@Override
	protected void back() {
		if(isStartRecording){
			showToast(getResources().getString(R.string.ptz_takevideo_show));
		}else{
			DeviceManager.isDoorBellCalling = false;
			finish();
		}
	}

	private void initView() {

		// headerview setting;
		title_item = (TextView) findViewById(R.id.title_item);

		// glsurfaceview setting;
		glSurfaceView = (GLSurfaceView) findViewById(R.id.doorbell_glsurfaceview);
		myRender = new MyRender(glSurfaceView);
		myRender.setListener(this);
		glSurfaceView.setRenderer(myRender);

		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		speakBtn = (Button) findViewById(R.id.doorbell_speak_btn);
		photoBtn = (Button) findViewById(R.id.doorbell_photo_btn);
		recorderBtn = (Button) findViewById(R.id.doorbell_recorder_btn);
		dockBtn = (Button) findViewById(R.id.doorbell_dock_btn);
		dockBtn.setBackgroundResource(R.drawable.doorbell_dock_normal);
		callBtn = (Button) findViewById(R.id.doorbell_call_btn);
		notice_item  =(TextView)findViewById(R.id.notice_item);
		
		speakBtn.setOnTouchListener(this);
		photoBtn.setOnClickListener(this);
		recorderBtn.setOnClickListener(this);
		dockBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		
	}
	/**
	 * Uses the inline notice TextView instead of a system toast; a delayed message 2 hides it
	 * again.
	 */
	private void showToastMsg(String text){
		notice_item.setVisibility(View.VISIBLE);
		notice_item.setText(text);
	}
	private void hideToastMsg(){
		notice_item.setVisibility(View.GONE);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing the speak button stops playback audio and starts talking; releasing it stops
		// talking and resumes playback.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isSpeaking = true;
			virbate();
			showToastMsg(getResources().getString(R.string.doorbell_speaker_lable));
			device.stopPlayAudio();
			device.startTalk();
			device.stopTalk();
			device.startTalk();
			speakBtn.setBackgroundResource(R.drawable.doorbell_speak_pressed);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			hideToastMsg();
			device.stopTalk();
			device.startPlayAudio();
			speakBtn.setBackgroundResource(R.drawable.doorbell_speak_normal);
		}
		// Returns false so the touch event is not consumed here.
		return false;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.doorbell_photo_btn) {
			takePicture();
		} else if (id == R.id.doorbell_recorder_btn) {
			recordVideo();
		} else if (id == R.id.doorbell_dock_btn) {
			try {
				virbate();
				// The first click sends {"cmd":1} and switches to the open-lock icon; the next
				// click sends {"cmd":0} and restores the normal icon.
				if(!isLock){
					showToastMsg(getResources().getString(R.string.doorbell_lock_lable));
					isLock = true;
					isOpened = true;
					JSONObject json = new JSONObject();
					json.put("cmd", 1);
					device.setDoorBellOnOff(json.toString());
					dockBtn.setBackgroundResource(R.drawable.doorbell_open_dock_normal);
				}else{
					isLock = false;
					JSONObject json = new JSONObject();
					json.put("cmd", 0);
					device.setDoorBellOnOff(json.toString());
					showToastMsg(getResources().getString(R.string.doorbell_unlock_lable));
					dockBtn.setBackgroundResource(R.drawable.doorbell_dock_normal);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			// Queued regardless of which branch ran or whether building the JSON failed, so the
			// notice clears after 2 s.
			freshHandler.sendEmptyMessageDelayed(2, 2000);
		}else if(id == R.id.doorbell_call_btn){
			// Hang-up is refused while recording. Otherwise message 3, sent 1 s later, queues the
			// stream stop and finishes the activity.
			if(isStartRecording){
				showToast(getResources().getString(R.string.ptz_takevideo_show));
				return ;
			}
			showToastMsg(getResources().getString(R.string.doorbell_hang_up_lable));
			freshHandler.sendEmptyMessageDelayed(3, 1000);
			virbate();
			
		}
	}
	
	/**
	 * Each call flips between starting and stopping audio playback. Only the stopping branch
	 * schedules the notice to hide.
	 */
	private void openAudio() {
		if (isAudio) {
			isAudio = false;
			device.startPlayAudio();
			showToastMsg(getResources().getString(R.string.doorbell_open_audio_lable));
		} else {
			isAudio = true;
			device.stopPlayAudio();
			showToastMsg(getResources().getString(R.string.doorbell_close_audio_lable));
			freshHandler.sendEmptyMessageDelayed(2, 2000);
		}
	}
	/**
	 * Needs a mounted SD card. Errors from the shutter sound are printed and ignored, so the
	 * success notice still shows and hides after 2 s.
	 */
	private void takePicture(){
		if(FileHelper.isSDCardMounted()){
			device.capturePicture(this);
			try {
				playAndRelease(R.raw.photoshutter);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			showToastMsg(getResources().getString(R.string.ptz_takepic_ok));
			freshHandler.sendEmptyMessageDelayed(2, 2000);
		}else{
			showToast(getResources().getString(R.string.local_picture_show_sd));
		}
	}
	
	/**
	 * Example: start at t=0; a stop at t=5000 ms is refused because 5000 < 10000, while a stop at
	 * t=12000 ms ends the recording. A start is ignored while isStartRecording is still set.
	 */
	private void recordVideo(){
		if(isRecordVideo){
			if(isStartRecording){
				return ;
			}
			isRecordVideo = false;
			curRecordVideoTime = System.currentTimeMillis();
			recorderBtn.setBackgroundResource(R.drawable.doorbell_recorder_pressed);
			// The recorder is built on OptThread (opcode 4) using the size stored by initComplete.
			optThread.notifyOpt(ACTION_UP_BASE + 4);
		}else{
			long curRecordVideoTime2 = System.currentTimeMillis();
			if(curRecordVideoTime2-curRecordVideoTime<10*1000){
				showToast(getResources().getString(R.string.play_videoing_show));
				return ;
			}
			videoRecorder.stopRecorder();
			isRecordVideo = true;
			isStartRecording = false;
			freshHandler.sendEmptyMessageDelayed(2, 1000);
			recorderBtn.setBackgroundResource(R.drawable.doorbell_recorder_normal);
		}
	}

	@Override
	public void callBackAudioData(long userId, byte[] pcm, int size) {
		// Frames from other user ids are ignored. Each PCM buffer is tagged with its size and the
		// audio start code before being queued on the device.
		if (userId == device.getUserid()) {
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData data = new CustomBufferData();
			head.length = size;
			head.startcode = AUDIO_BUFFER_START_CODE;
			data.head = head;
			data.data = pcm;
			device.addAudioData(data);
		}
	}

	@Override
	public void callBackVideoData(final long userId, byte[] h264Data, int nDataSize, int keyFrmFlag) {
		if (userId == device.getUserid()) {
			// Frames that arrive before OptThread has created the recorder are dropped by the null
			// check. Each frame posts message 1 to show the recording notice.
			if(!isRecordVideo){
				isStartRecording = true;
				if(videoRecorder != null){
					videoRecorder.callBackVideoData(h264Data, nDataSize,keyFrmFlag);
				}
				freshHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void initComplete(int sessionId, int width, int height) {
		// Message 0 hides the progress layout on the UI thread once the stream reports its size.
		if(!isChange){
			this.width = width;
			this.height = height;
			freshHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void takePicture(byte[] rgb, int width, int height) {
		// RGB565 uses 2 bytes per pixel, so 640x480 needs 614400 bytes. The incoming frame is
		// converted with YUV420ToRGB565 before it is copied into the bitmap.
		byte[] data = new byte[width * height * 2];
		device.YUV420ToRGB565(rgb, data, width, height);
		ByteBuffer buffer = ByteBuffer.wrap(data);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.copyPixelsFromBuffer(buffer);
		device.savePicture(this, bitmap);
	}

	/**
	 * These listener callbacks are no-ops on this screen.
	 */
	@Override
	public void GetPresetParamsResult(long userId, String params) {
	}

	@Override
	public void cameraGetParamsResult(long userId, String params) {
	}

	@Override
	public void receiveDeviceStatus(long userId, int status, int reserved) {
	}

	@Override
	public void smartAlarmNotify(long userId, String params) {
		
	}

	@Override
	public void smartAlarmCodeGetParamsResult(long userId, String params) {
		
	}

	/**
	 * The single consumer of the opcode queue, so device calls run in the order they were queued
	 * and never on the UI thread.
	 */
	private class OptThread extends Thread {

		private Vector<Integer> queue;
		private boolean isRunning = true;

		public OptThread() {
			queue = new Vector<Integer>();
		}

		@Override
		public void run() {
			while (isRunning || !queue.isEmpty()) {
				int opt = -1;
				synchronized (queue) {
					// It waits only when the queue is empty. The emptiness is checked again after
					// waking because stopTask notifies without adding anything; in that case opt
					// stays -1 and matches no branch.
					if (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (!queue.isEmpty()) {
						opt = queue.remove(0);
					}
				}
				if (opt == ACTION_DOWN_BASE) {
					device.startPlayStream(1);
					device.setCameraParam(13, 1024);
					device.setCameraParam(6, 15);
					device.startPlayAudio();
				} else if (opt == ACTION_UP_BASE + 1) {
					device.stopPlayStream();
				}else if(opt == ACTION_UP_BASE+4){
					videoRecorder = new VideoRecorder(device, DoorbellPlayActivity1.this, height, width);
					videoRecorder.start();
				}
			}
		}

		/**
		 * Appends an opcode and wakes the waiting loop under the queue lock.
		 */
		public void notifyOpt(int opt) {
			synchronized (queue) {
				queue.add(opt);
				queue.notify();
			}
		}

		/**
		 * Clears isRunning under the lock and wakes the loop so it can drain the remaining items
		 * and exit.
		 */
		public void stopTask() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}

	}
	/**
	 * Created on the main thread, so each handler branch runs there: 0 hides the progress view, 1
	 * shows the recording notice, 2 hides the notice, 3 stops the stream and closes the screen.
	 */
	private Handler freshHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				progressLayout.setVisibility(View.GONE);
			}else if(msg.what == 1){
				showToastMsg(getResources().getString(R.string.sdcard_2_inserted));
			}else if(msg.what==2){
				hideToastMsg();
			}else if(msg.what == 3){
				// optThread is null after onDestroy, so a late hang-up message only finishes the
				// activity.
				if(optThread != null){
					optThread.notifyOpt(ACTION_UP_BASE+1);
				}
				finish();
			}
		}
		
	};
}
