/*
 * Plays back a recording stored on a device and keeps the seek bar, pause toggle and audio in step
 * with it. onCreate attaches a GL renderer to the device, starts playback from position 0 up to
 * `size`, and starts an AudioPlayer that drains `AudioBuffer`. Device callbacks arrive through the
 * DeviceManager listener, filtered by the device's user id: position reports write `progress`, and
 * PCM chunks are queued into `AudioBuffer`. A once-a-second Timer posts to `freshHandler`, which
 * copies `progress` to the seek bar and detects the end of the recording. onDestroy unregisters
 * the listener and stops playback, audio and the timer.
 */
package hsl.p2pipcam.activity;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

public class WvrDevicePlayRecordActivity extends BaseActivity implements OnTouchListener,RecorderListener,OnCheckedChangeListener{

	private DeviceManager deviceManager;
	private FrushTask frushTask;
	private LinearLayout progressLayout;
	private MyRender render;
	private GLSurfaceView surfaceView;
	private Timer timer;
	private String fileName;
	private Device device;
	private TextView connecting_show;
	/**
	 * Total length of the recording from the "size" extra, or 0 when the extra is absent; it is
	 * both the seek bar maximum and the end threshold.
	 */
	private int size = 0;
	private LinearLayout record_view;
	private SeekBar play_record_seekbar;
	/**
	 * True while the control strip is visible; each tap on the video flips it.
	 */
	private boolean isPlaySeek = true;
	/**
	 * Last position, either reported by the device or picked on the seek bar; the timer tick reads
	 * it and it is where playback resumes.
	 */
	private int progress = 0;
	/**
	 * While true, device position reports are ignored, so they cannot overwrite a position the
	 * user is dragging to or has paused at.
	 */
	private boolean isPause = false;
	private AudioPlayer audioPlayer;
	private CustomBuffer AudioBuffer;
	private ToggleButton pauseItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.wvr_device_play_record_screen);
		
		String did = getIntent().getStringExtra("did");
		fileName = getIntent().getStringExtra("filePath");
		size = getIntent().getIntExtra("size", 0);
		
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// The listener is registered before playback starts, so the first position and audio
		// callbacks already reach this activity.
		deviceManager.setRecorderListener(this);
		device = deviceManager.getDevice(did);
		
		
		initView();
		
		// initView must run first because it creates `render`; the renderer is attached before
		// playback starts so frames have a target.
		device.setWvrRecordRender(render);
		device.startWvrPlayRecord(fileName, 0,size);
		AudioBuffer = new CustomBuffer();
		
		audioPlayer = new AudioPlayer(AudioBuffer);
		audioPlayer.AudioPlayStart();
		
		timer = new Timer();
		frushTask = new FrushTask();
		// The first tick comes after 1 s, then one tick every second.
		timer.schedule(frushTask, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is cleared first so no further callbacks reach the closing activity.
		deviceManager.setRecorderListener(null);
		device.stopWvrPlayRecord();
		audioPlayer.AudioPlayStop();
		timer.cancel();
	}

	private void initView(){
		record_view =  (LinearLayout)this.findViewById(R.id.record_view);
		play_record_seekbar = (SeekBar)this.findViewById(R.id.play_record_seekbar);
		play_record_seekbar.setMax(size);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		connecting_show = (TextView) findViewById(R.id.connecting_show);

		pauseItem =(ToggleButton) findViewById(R.id.pause_item);
		surfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		render = new MyRender(surfaceView);
		surfaceView.setRenderer(render);
		surfaceView.setOnTouchListener(this);
		
		pauseItem.setOnCheckedChangeListener(this);
		
		
		play_record_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				 // The chosen position is always stored. When the toggle is checked (paused),
				 // nothing else happens and a later resume starts there. Otherwise playback is
				 // paused, the UI thread sleeps 100 ms, playback restarts at the new position, and
				 // position reports are accepted again.
				 try {
						progress = arg0.getProgress();
						if (pauseItem.isChecked())
							return;
						device.pauseWvrPlayRecord();
						Thread.sleep(100);
						device.startWvrPlayRecord(fileName, progress,size);
						isPause = false;
				 	} catch (InterruptedException e) {
				 		e.printStackTrace();
				 	}

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// Freezes position updates for as long as the thumb is being dragged.
				isPause = true;
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});

	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means paused. Queued audio is cleared so resuming does not play stale sound.
		if (isChecked){
			isPause=true;
			AudioBuffer.ClearAll();
			device.pauseWvrPlayRecord();
		}else{
			isPause=false;
			if (progress==0)
				device.startWvrPlayRecord(fileName, 0,size);
			else
				device.startWvrPlayRecord(fileName, progress,size);
		}
	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP toggles the strip, so one tap flips it once; returning false leaves the
		// event unconsumed.
		if (event.getAction() == MotionEvent.ACTION_UP){
			if (isPlaySeek){
				isPlaySeek = false;
				record_view.setVisibility(View.GONE);
			}else{
				isPlaySeek = true;
				record_view.setVisibility(View.VISIBLE);
			}
		}
		return false;
	}
	
	@Override
	public void callBack_RecordPlayPos(long userId, int pos) {
		// Accepts a position only for this device's user id and only while not paused.
		if(userId==device.getUserid() && !isPause){
			progress = pos;
		}
	}

	@Override
	public void callBackAudioData(long userId, byte[] pcm, int length) {
		// Each PCM chunk is wrapped in a head/data pair that carries its length and a fixed start
		// code, then appended for AudioPlayer to play.
		if(userId==device.getUserid()){
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData data = new CustomBufferData();
			head.length = length;
			head.startcode=0x00ff00ff;	
			data.head =head;
			data.data = pcm;		
			AudioBuffer.addData(data);
		}
	}
	
	private Handler freshHandler = new Handler ()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);	
			// Hides the loading layout on every tick, starting with the first.
			progressLayout.setVisibility(View.GONE);
			play_record_seekbar.setProgress(progress);
			// End check. With size 300, a progress of 300 shows the toast, calls stopRecord,
			// resets progress to 0 and checks the toggle. That fires onCheckedChanged, which
			// pauses playback, so the next resume starts from 0. With size 0, the first tick
			// already meets this check.
			if(progress>=size){
				showToast(getResources().getString(R.string.local_video_play_over));
				device.stopRecord(fileName);
				progress = 0;
				pauseItem.setChecked(true);
			}
		}
	};
	
	/**
	 * Runs on the Timer thread and only posts an empty message, so all view work happens on the
	 * handler's thread.
	 */
	private class FrushTask extends TimerTask
	{
		@Override
		public void run()
		{
			freshHandler.sendEmptyMessage(0);
		}
	}
}
