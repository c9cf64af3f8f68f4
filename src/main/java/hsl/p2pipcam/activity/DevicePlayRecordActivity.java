/*
 * Plays a recorded file from a device in landscape, drawing video through a GL renderer and
 * feeding audio callbacks into a buffer that AudioPlayer plays. The device, file path and length
 * come from the intent. Playback position arrives through callBack_RecordPlayPos into progress,
 * and a one-second timer posts to freshHandler, which moves the seek bar and stops playback once
 * progress reaches size. isPause is shared by the seek bar, the pause toggle, the callback and the
 * handler, and it stops callbacks and timer ticks from overwriting a position the user is
 * choosing.
 */
package hsl.p2pipcam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.component.MyRender;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.RecorderListener;
import hsl.p2pipcam.util.AudioPlayer;
import hsl.p2pipcam.util.CustomBuffer;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;

import java.util.Timer;
import java.util.TimerTask;

public class DevicePlayRecordActivity extends BaseActivity implements
		View.OnTouchListener, RecorderListener, CompoundButton.OnCheckedChangeListener {

	private GLSurfaceView surfaceView;
	private MyRender render;
	/**
	 * Recording length from the "size" extra; it is both the seek bar maximum and the
	 * end-of-playback threshold, in the same units as the positions passed to
	 * callBack_RecordPlayPos.
	 */
	private int size = 0;
	/**
	 * True while the seek bar and back button are shown; each tap on the video flips it.
	 */
	private boolean isPlaySeek = true;
	private SeekBar play_record_seekbar;
	private DeviceManager deviceManager;
	private ImageView back;
	private LinearLayout progressLayout;
	private LinearLayout record_view;
	private TextView connecting_show;
	private ToggleButton pauseItem;
	private Device device;
	private int progress = 0;
	private Timer timer;// 滚动条伪定时发送器
	private FrushTask frushTask; // 定时刷新进度条任务
	private boolean isPause = false;
	private String fileName;
	private AudioManager audioManager;
	
	private AudioPlayer audioPlayer;
	private CustomBuffer AudioBuffer; // 音频播放缓冲器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 横屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.device_play_record_screen);
		String did = getIntent().getStringExtra("did");
		fileName = getIntent().getStringExtra("filePath");
		size = getIntent().getIntExtra("size", 0);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// The steps run in order: register as the recorder listener, attach the renderer, stop the
		// live stream, then start the file at position 0. This way position and audio callbacks
		// from the start of playback reach this screen.
		deviceManager.setRecorderListener(this);
		device = deviceManager.getDevice(did);
		initView();
		device.setRecordRender(render);
		device.stopPlayStream();
		device.playRecord(fileName, 0);
		//初始化音频输出
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		changeToSpeaker();
		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
		audioPlayer.AudioPlayStart(); //开始声音播放
		timer = new Timer();
		frushTask = new FrushTask();
		// The first tick comes after one second, then one every second. The TimerTask runs on the
		// timer thread, so it only posts a message, and the UI work happens in freshHandler.
		timer.schedule(frushTask, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listener stops callbacks from reaching this screen; playback, audio output
		// and the timer are then stopped.
		deviceManager.setRecorderListener(null);
		device.stopRecord(fileName);
		audioPlayer.AudioPlayStop();
		timer.cancel();// 取消定时器
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back_item);
		record_view = (LinearLayout) findViewById(R.id.record_view);
		play_record_seekbar = (SeekBar) findViewById(R.id.play_record_seekbar);
		play_record_seekbar.setMax(size);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		connecting_show = (TextView) findViewById(R.id.connecting_show);
		pauseItem = (ToggleButton) findViewById(R.id.pause_item);
		surfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		render = new MyRender(surfaceView);
		surfaceView.setRenderer(render);
		surfaceView.setOnTouchListener(this);
		pauseItem.setOnCheckedChangeListener(this);
		play_record_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Queued audio from the old position is dropped before seeking. While the
						// pause toggle is on, the chosen position is only stored in progress and
						// isPause stays true, so unpausing starts from it.
						AudioBuffer.ClearAll();
						progress = seekBar.getProgress();
						if (!pauseItem.isChecked()) {
							device.playRecordPos(fileName, progress);
							isPause = false;
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Stops callbacks and timer ticks from moving progress while the thumb is
						// dragged.
						isPause = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {// 点击暂停
			isPause = true;
			AudioBuffer.ClearAll();
			device.stopRecord(fileName);
		} else {
			isPause = false;
			// Both branches play from progress; 0 means the start, as after the end-of-file reset.
			if (progress == 0) {
				device.playRecord(fileName, 0);
			} else {
				device.playRecord(fileName, progress);
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the release of a touch toggles the controls, and returning false lets other
		// handlers still see the event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isPlaySeek) {
				isPlaySeek = false;
				record_view.setVisibility(View.GONE); // 隐藏控件
				back.setVisibility(View.GONE);
			} else {
				isPlaySeek = true;
				record_view.setVisibility(View.VISIBLE); // 显示控件
				back.setVisibility(View.VISIBLE);
			}
		}

		return false;
	}

	@Override
	public void callBack_RecordPlayPos(long userId, int seektime) {
		// Callbacks for other devices are ignored by comparing user ids. While paused or dragging,
		// the reported position is dropped.
		if (userId == device.getUserid()) {
			if (!isPause) {
				progress = seektime;
			}
		}
	}

	@Override
	public void callBackAudioData(long userId, byte[] data, int size) {
		
		if(userId == device.getUserid())
    	{
		// Each audio chunk is wrapped in a head that carries its length and the audio start code,
		// then queued for AudioPlayer.
		CustomBufferHead head = new CustomBufferHead();
		CustomBufferData buffer = new CustomBufferData();
		head.length = size;
		head.startcode = 16711935; // 音频包头约定为0x00FF00FF
		buffer.head = head;
		buffer.data = data;
		AudioBuffer.addData(buffer);

    	}

	}

	private class FrushTask extends TimerTask {
		@Override
		public void run() {
			// Only message 0 is sent. It is handled on the main thread, where freshHandler was
			// created with the activity.
			freshHandler.sendEmptyMessage(0);
		}
	}

	private Handler freshHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isPause) {
				progressLayout.setVisibility(View.GONE);
				play_record_seekbar.setProgress(progress);
				// Reaching size stops the file, rewinds progress to 0 and checks the pause toggle.
				// Checking the toggle runs onCheckedChanged, which sets isPause, clears the audio
				// buffer and calls stopRecord again. Unchecking the toggle then plays from 0.
				if (progress >= size) {
					showToast(getResources().getString(
							R.string.local_video_play_over));
					device.stopRecord(fileName);
					progress = 0;
					pauseItem.setChecked(true);
				}
			}
		}
	};

	private void registerHeadsetPlugReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", 0);
				Log.i("speak_state", String.valueOf(state));
				// State 1 means a headset was plugged in and routes audio to the earpiece; state 0
				// means it was unplugged and routes audio back to the speaker.
				if (state == 1) {
					changeToReceiver();
				} else if (state == 0) {
					changeToSpeaker();
				}
			}
		}
	};

	// 切换到扬声器播放
	public void changeToSpeaker() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
	}

	// 切换到外接扬声器播放
	public void changeToHeadset() {
		audioManager.setSpeakerphoneOn(false);
	}

	// 切换到听筒播放
	public void changeToReceiver() {
		audioManager.setSpeakerphoneOn(false);
		// MODE_IN_COMMUNICATION exists only from API 11, so older versions use MODE_IN_CALL.
		if (Build.VERSION.SDK_INT < 11) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Audio stops when the screen is hidden and starts again in onRestart when it returns.
		device.stopPlayAudio();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		device.startPlayAudio();
	}

}
