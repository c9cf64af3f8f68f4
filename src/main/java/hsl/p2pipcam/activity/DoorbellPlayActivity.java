/*
 * Shows a doorbell camera's live video on an OpenGL surface and lets the user open or close the
 * door, take a photo, record video and talk back. Device work runs on OptThread, which takes
 * operation codes from a queue in order: 0 connects the device or, once its status is 100, starts
 * the stream and audio; 1 stops them; 4 starts a VideoRecorder. onCreate and the status callback
 * feed code 0 into that queue, so each reported status retries the connect-or-play step. Video and
 * audio arrive through the PlayListener callbacks, and a proximity sensor moves audio between
 * speaker and earpiece. Leaving runs ExitTask to stop audio and stream off the UI thread before
 * finishing.
 */
package hsl.p2pipcam.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.component.MyRender;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.manager.listener.PlayListener;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;
import hsl.p2pipcam.util.DBLog;
import hsl.p2pipcam.util.FileHelper;
import hsl.p2pipcam.util.VideoRecorder;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorbellPlayActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, PlayListener, MyRender.RenderListener,SensorEventListener{
	/**
	 * Written into the head of every audio buffer built in callBackAudioData.
	 */
	private final static int AUDIO_BUFFER_START_CODE=0xff00ff;
	private ImageView doorbell_status_item;
	private ImageView doorbell_takephoto_item;
	private ImageView doorbell_record_item;
	private GLSurfaceView glSurfaceView;
	private MyRender myRender;
	/**
	 * Video size from initComplete, later passed to VideoRecorder as height then width.
	 */
	private int width;
	private int height;
	private boolean isChange = false;
	private OptThread optThread;
	private ImageButton doorbell_talk_item;
	private VideoRecorder videoRecorder;
	
	/**
	 * True while no recording is requested: recordVideo clears it to start and sets it back to
	 * stop, and callBackVideoData forwards frames only while it is false.
	 */
	private boolean isRecordVideo = true;
	/**
	 * Becomes true on the first video frame after a recording is requested, and blocks leaving and
	 * talking until the recording is stopped.
	 */
	private boolean isStartRecording = false;
	private boolean isAudio = true;
	/**
	 * Start time in milliseconds of the current recording, checked against the ten-second minimum.
	 */
	private long curRecordVideoTime = 0;
	private LinearLayout progressLayout;
	
	/**
	 * Flipped by each tap on the status button and decides whether cmd 1 or cmd 0 is sent.
	 */
	private boolean isLock = false;
	private boolean isTalking = false;
	private AnimationDrawable animationDrawable;
	private AnimationDrawable recordAnimationDrawable;
	private DeviceManager deviceManager;
	private Device device;
	/**
	 * Only ever set to true here, on a talk tap, so ExitTask then also stops talk and releases the
	 * record resources.
	 */
	private boolean isSpeaking = false;
	private SensorManager sensorManager = null;
	private Sensor mProximiny = null; // 距离传感器
	private AudioManager audioManager = null;
	private float f_proximiny;
	/**
	 * True while audio is routed to the earpiece in call mode, so onPause knows to put the audio
	 * mode back to normal.
	 */
	private boolean isTingTong = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doorbell_play_screen1);
		initView();
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setPlayListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		// Marked as playing here and unmarked in onDestroy, where the play listener is also
		// cleared.
		device.initRecorder();
		device.setPlaying(true);
		setTitleText(device.getDeviceModel().getDevName());
		// Code 0 is queued right away so the thread connects the device or, if it is already
		// connected, starts the stream.
		optThread = new OptThread();
		optThread.start();
		optThread.notifyOpt(0);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) DoorbellPlayActivity.this
				.getSystemService(Context.SENSOR_SERVICE);
		mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is removed in onPause, so readings arrive only while the screen is in
		// front.
		sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the sensor alone would leave call mode on, so the earpiece state is undone here
		// too.
		sensorManager.unregisterListener(this);
		if(isTingTong){
			isTingTong = false;
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back is refused while a recording is receiving frames; the user must stop it first.
			if(isStartRecording){
				showToast(getResources().getString(R.string.ptz_takevideo_show));
				return true;
			}else{
				DeviceManager.isDoorBellCalling = false;
				// ExitTask stops audio and stream in the background and finishes when done, so the
				// key is consumed here.
				new ExitTask().execute();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Wakes the worker if it is waiting, so its loop can see isRunning false and end.
		optThread.stopTask();
		optThread = null;
		device.setPlaying(false);
		deviceManager.setPlayListener(null);
		DeviceManager.isDoorBellCalling = false;
	}

	@Override
	protected void back() {
		if(isStartRecording){
			showToast(getResources().getString(R.string.ptz_takevideo_show));
			return;
		}else{
			DeviceManager.isDoorBellCalling = false;
			new ExitTask().execute();
		}
	}

	private void initView() {
		initHeaderView();
		hideFunction();
		setBackText(getResources().getString(R.string.back));
		glSurfaceView = (GLSurfaceView) this
				.findViewById(R.id.doorbell_glsurfaceview);
		// The renderer is attached to the device only by OptThread when the stream starts.
		myRender = new MyRender(glSurfaceView);
		myRender.setListener(this);
		glSurfaceView.setRenderer(myRender);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		doorbell_status_item = (ImageView) this.findViewById(R.id.doorbell_status_item);
		doorbell_takephoto_item = (ImageView) this
				.findViewById(R.id.doorbell_takephoto_item);
		doorbell_record_item = (ImageView) this
				.findViewById(R.id.doorbell_record_item);
		doorbell_talk_item = (ImageButton) this
				.findViewById(R.id.doorbell_talk_item);
		doorbell_status_item.setOnClickListener(this);
		doorbell_takephoto_item.setOnClickListener(this);
		doorbell_record_item.setOnClickListener(this);
		doorbell_talk_item.setOnClickListener(this);
	}
	
	/**
	 * The drawable is kept so stopRAnimation can stop it before restoring the button image.
	 */
	private void startRAnimation() {
		doorbell_record_item.setImageResource(R.drawable.recording_anim);
		recordAnimationDrawable = (AnimationDrawable) doorbell_record_item.getDrawable();
		recordAnimationDrawable.start();
	}
	
	private void stopRAnimation() {
		if (recordAnimationDrawable != null && recordAnimationDrawable.isRunning()) {
			recordAnimationDrawable.stop();
		}
		doorbell_record_item.setImageResource(R.drawable.doorbell_recorder_selector1);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing stops local playback and opens talk with the same start, stop, start order as
		// the talk button; releasing ends talk and resumes playback.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			virbate();
			device.stopPlayAudio();
			device.startTalk();
			device.stopTalk();
			device.startTalk();
			doorbell_talk_item.setBackgroundResource(R.drawable.speak1);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			device.stopTalk();
			device.startPlayAudio();
			doorbell_talk_item.setBackgroundResource(R.drawable.doorbell_talking_icon);
		}
		return false;
	}

	private void virbate(){
		Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doorbell_status_item:
			// Any running talk is ended before the door command is sent.
			if(isTalking){
				isTalking = false;
				device.stopTalk();
				stopAnimation();
			}
			try {
				// Sends {"cmd":1} when isLock was false and {"cmd":0} otherwise, then shows the
				// matching icon; a JSONException only prints its trace.
				if(!isLock){
					isLock = true;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("cmd", 1);
					device.setDoorBellOnOff(jsonObject.toString());
					doorbell_status_item.setImageResource(R.drawable.open_door_icn);
				}else{
					isLock = false;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("cmd", 0);
					device.setDoorBellOnOff(jsonObject.toString());
					doorbell_status_item.setImageResource(R.drawable.close_door_icon);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.doorbell_takephoto_item:
			takePicture();
			break;
		case R.id.doorbell_record_item:
			recordVideo();
			break;
		case R.id.doorbell_talk_item:
			if(isStartRecording){
				showToast(getResources().getString(R.string.ptz_takevideo_show));
				return;
			}
			isSpeaking = true;
			if(!isTalking){
				isTalking = true;
				virbate();
				// When isDeviceSupport() is false, local playback is stopped for the length of the
				// talk and restarted when it ends; otherwise playback keeps running during talk.
				if(!device.isDeviceSupport()){
					System.out.println("-------不支持静音消除------");
					DBLog.writeLoseMesage("-------不支持静音消除------");
					device.stopPlayAudio();
				}else{
					DBLog.writeLoseMesage("-------支持静音消除------");
				}
				device.startTalk();
				device.stopTalk();
				device.startTalk();
				doorbell_talk_item.setBackgroundResource(R.drawable.speak1);
			}else{
				isTalking = false;
				virbate();
				if(!device.isDeviceSupport()){
					System.out.println("-------不支持静音消除------");
					device.startPlayAudio();
				}
				device.stopTalk();
				doorbell_talk_item.setBackgroundResource(R.drawable.doorbell_talking_icon);
			}
			break;

		default:
			break;
		}
	}
	private void openAudio(){
		// Each call flips isAudio: when it was true playback starts, when false playback stops and
		// message 2 is posted two seconds later.
		if(isAudio){
			isAudio = false;
			device.startPlayAudio();
		}else{
			isAudio = true;
			device.stopPlayAudio();
			freshHandler.sendEmptyMessageDelayed(2, 2000);
		}
	}
	
	private void takePicture(){
		// A frame is requested from the renderer only when external storage is mounted; shutter
		// sound errors are printed and ignored.
		if(FileHelper.isSDCardMounted()){
			myRender.setTakePicture(true);
			try {
				playAndRelease(R.raw.photoshutter);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			freshHandler.sendEmptyMessageDelayed(2, 2000);
		}else{
			showToast(getResources().getString(R.string.local_picture_show_sd));
		}
	}
	
	private void recordVideo(){
		// Start path: notes the time and queues code 4 so the VideoRecorder is built on OptThread;
		// frames then reach it from callBackVideoData.
		if(isRecordVideo){
			if(isStartRecording)
				return;
			isRecordVideo = false;
			curRecordVideoTime = System.currentTimeMillis();
			startRAnimation();
			optThread.notifyOpt(4);
		}else{
			// Stop is refused for the first ten seconds: started at 5000 ms and tapped at 12000 ms
			// gives 7000 < 10000, so only a toast shows; a tap at 16000 ms stops it.
			if(System.currentTimeMillis() - curRecordVideoTime < 10*1000){
				showToast(getResources().getString(R.string.play_videoing_show));
				return;
			}
			videoRecorder.stopRecorder();
			isRecordVideo = true;
			isStartRecording = false;
			stopRAnimation();
		}
	}
	
	@Override
	public void callBackVideoData(long userid, byte[] videobuffer, int h264Data,
			int len) {
		if (userid == device.getUserid()) {
			// Frames that arrive before OptThread has created videoRecorder are skipped by the
			// null check.
			if(!isRecordVideo){
				isStartRecording = true;
				if(videoRecorder!=null)
					videoRecorder.callBackVideoData(videobuffer, h264Data, len);
				freshHandler.sendEmptyMessage(1);
			}
		}
	}
	@Override
	public void callBackAudioData(long userid, byte[] pcm, int len) {
		if (userid == device.getUserid()) {
			// Each PCM chunk is wrapped with its length and the audio start code and queued on the
			// device.
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData data = new CustomBufferData();
			head.length = len;
			head.startcode = AUDIO_BUFFER_START_CODE;
			data.head = head;
			data.data = pcm;
			device.addAudioData(data);
		}

	}
	@Override
	public void initComplete(int modelType, int videoWidth, int videoHeight) {
		// isChange stays false in this class, so each report updates the size and hides the
		// progress indicator on the UI thread.
		if(!isChange){
			width = videoWidth;
			height = videoHeight;
			freshHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void receiveDeviceStatus(long monitorId,int status,int result){//返回的状态
		System.out.println("---------- DoorbellPlayActivity recv status =="+status);
		// Statuses 100, 11, 10, 101 and 9 for this device all queue code 0, so OptThread
		// reconnects or starts playing depending on the device status at that moment; other
		// statuses are only printed.
		if(monitorId == device.getUserid()){
			if(status == 100){
				if(optThread != null)
					optThread.notifyOpt(0);
			}else if(status == 11 || status == 10){
				if(optThread != null)
					optThread.notifyOpt(0);
			}else if(status == 101){
				if(optThread != null)
					optThread.notifyOpt(0);
			}else if(status == 9){
				if(optThread != null)
					optThread.notifyOpt(0);
			}
		}
	}
	
	@Override
	public void takePicture(byte[] realData, int width, int heigth) {
		// RGB565 takes two bytes per pixel, so a 640 by 480 frame needs a 614400-byte buffer,
		// which the device fills from the YUV420 data before it is copied into the bitmap.
		byte[] chang = new byte[width * heigth * 2];
		device.YUV420ToRGB565(realData, chang, width, heigth);
		ByteBuffer buf = ByteBuffer.wrap(chang);
	    Bitmap bmp = Bitmap.createBitmap(width, heigth, Bitmap.Config.RGB_565);
	    bmp.copyPixelsFromBuffer(buf);
		device.savePicture(this, bmp);
	  }
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading above zero is treated as far from the sensor and zero as near.
		f_proximiny = event.values[0];
		System.out.println("---------->" + f_proximiny + " | " + mProximiny.getMaximumRange());
				
		if (f_proximiny > 0){ // 处于免提状态
			isTingTong = false;
			System.out.println("进入扬声器");
			
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}else{ // 处于听筒状态
			// Near: audio moves to the earpiece, volume keys drive the voice-call stream and the
			// mode becomes in-call.
			isTingTong = true;
			System.out.println("进入听筒");
					   
			audioManager.setSpeakerphoneOn(false);
			audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			audioManager.setMode(AudioManager.MODE_IN_CALL);	
		}
	}
	
	@Override
	public void GetPresetParamsResult(long maskCode, String paramsdata) {
		
	}
	
	@Override
	public void cameraGetParamsResult(long userid, String params) {
		
	}
	@Override
	public void smartAlarmNotify(long userid, String params) {
		
	}
	@Override
	public void smartAlarmCodeGetParamsResult(long userid, String params) {
		
	}
	
	
	private void startAnimation() {
	}
	
	private void stopAnimation() {
	}
	@SuppressLint("HandlerLeak")
	private Handler freshHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				progressLayout.setVisibility(View.GONE);
			}else if(msg.what == 1){
				
			}else if(msg.what == 2){
			}else if(msg.what == 3){
				finish();
				if(optThread != null)
					optThread.notifyOpt(1);
			}
		};
	};
	
	@SuppressLint("HandlerLeak")
	private Handler statusHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				showToast(getStringText(R.string.doorbell_status_connecting_fail));
				finish();
			}
		};
	};

	private class ExitTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			// Talk is stopped and record resources released only if talk was ever used.
			if(isSpeaking){
				device.stopTalk();
				device.releaseRecord();
			}
			device.stopPlayAudio();
			device.stopPlayStream();
			return null;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			finish();
		};
	}
	
	/**
	 * Single worker that runs queued operation codes one at a time, in the order they were queued.
	 */
	private class OptThread extends Thread{
		private boolean isRunning = true;
		private Vector<Integer> queue = new Vector<Integer>();
		public OptThread() {
		}
		
		@Override
		public void run() {
			while(isRunning){
				// Each operation runs while holding the queue lock, so notifyOpt and stopTask wait
				// until it ends.
				synchronized (queue) {
					if(queue.isEmpty()){
						try {
							// stopTask also wakes this with an empty queue; the check below then
							// skips work and the loop re-reads isRunning.
							queue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if(!queue.isEmpty()){
						int operation = queue.remove(0);
						if(operation == 0){
							// 100 means the device is connected
							if(device.getStatus() != 100){
								System.out.println("没连接 ，进行连接-------------------------");
								DeviceSDK.WakeBroadcast(device.getDeviceModel().getDevID());
								device.connectionDevice();
							}else{
								System.out.println("获取视频流-------------------------");
								device.setRender(myRender);
								device.startPlayStream(1);
								device.setCameraParam(13, 1024);
								device.setCameraParam(6, 15);
								device.startPlayAudio();
							}
						}else if(operation == 1){
							device.stopPlayAudio();
							device.stopPlayStream();
						}else if(operation == 4){
							// Uses width and height as last set by initComplete.
							videoRecorder = new VideoRecorder(device,DoorbellPlayActivity.this,height,width);
							videoRecorder.start();
						}
					}
				}
			}
		}
		public void notifyOpt(int operation) {
			synchronized (queue) {
				queue.add(operation);
				queue.notify();
			}
		}
		public void stopTask() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
		
	}

}
