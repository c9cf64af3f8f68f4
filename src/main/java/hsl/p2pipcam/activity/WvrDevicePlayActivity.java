/*
 * Plays up to four camera streams mounted on a recorder device, one per GLSurfaceView. onCreate
 * asks the device for its mounted cameras; callBackMountDevice builds a MountDevice per entry in
 * wvrMountDeviceMap and schedules InitStreamTask through frushHandler. The task attaches channels
 * 0 to 3 to the four renders and starts them, then schedules a six-second check. The first render
 * to report initComplete sets isLoading and hides the progress view; if none has done so by the
 * check, the screen closes. onDestroy stops and destroys every mounted device.
 */
package hsl.p2pipcam.activity;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.component.MyRender;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.MountDevice;
import hsl.p2pipcam.manager.listener.WvrDevicePlayListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WvrDevicePlayActivity extends BaseActivity implements WvrDevicePlayListener,MyRender.RenderListener,View.OnTouchListener, GestureDetector.OnGestureListener,
GestureDetector.OnDoubleTapListener{

	private DeviceManager deviceManager;
	private Device device;
	/**
	 * Keyed by channel number; a repeated channel in the reply replaces the earlier entry.
	 */
	private Map<Integer,MountDevice> wvrMountDeviceMap = new HashMap<Integer, MountDevice>();
	private GLSurfaceView myglsurfaceview_one,myglsurfaceview_two,myglsurfaceview_three,myglsurfaceview_four;
	private MyRender renderOne,renderTwo,renderThree,renderFour;
	/**
	 * Set once, by the first render that reports a frame size; later reports are ignored.
	 */
	private boolean isLoading = false;
	private LinearLayout progressItem;
	 
	/**
	 * 0 starts the stream task, 1 hides the progress view, 3 is the load timeout, which finishes
	 * the activity only if no render has reported yet.
	 */
	private Handler frushHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				InitStreamTask streamTask = new InitStreamTask();
				streamTask.execute();
			}else if(msg.what == 1){
				progressItem.setVisibility(View.GONE);
			}else if(msg.what == 3){
				if(!isLoading){
					finish();
				}
			}
		};
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is fixed in landscape for the four-view layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.wvr_device_play_screen);
		initView();
		String deviceId = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setWvrDevicePlayListener(this);
		device = deviceManager.getDevice(deviceId);
		device.getWvrMountDevice();
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending start (0) or timeout (3) message, so neither fires after the activity
		// is gone.
		frushHandler.removeCallbacksAndMessages(null);
		deviceManager.setWvrDevicePlayListener(null);
		// Stops and releases every mounted device, including channels outside 0 to 3 that were
		// created but never played.
		for(Map.Entry<Integer, MountDevice> entry:wvrMountDeviceMap.entrySet()){
			MountDevice mountDevice = entry.getValue();
			mountDevice.stopPlayWvrStream();
			mountDevice.destoryWvrMountDevice();
		}
	}
	
	private void initView() {
		myglsurfaceview_one = (GLSurfaceView) findViewById(R.id.myglsurfaceview_one);
		myglsurfaceview_two = (GLSurfaceView) findViewById(R.id.myglsurfaceview_two);
		myglsurfaceview_three = (GLSurfaceView) findViewById(R.id.myglsurfaceview_three);
		myglsurfaceview_four = (GLSurfaceView) findViewById(R.id.myglsurfaceview_four);
		// Every render reports initComplete to this activity.
		renderOne = new MyRender(myglsurfaceview_one);
		renderOne.setListener(this);
		renderTwo = new MyRender(myglsurfaceview_two);
		renderTwo.setListener(this);
		renderThree = new MyRender(myglsurfaceview_three);
		renderThree.setListener(this);
		renderFour = new MyRender(myglsurfaceview_four);
		renderFour.setListener(this);
		myglsurfaceview_one.setRenderer(renderOne);
		myglsurfaceview_two.setRenderer(renderTwo);
		myglsurfaceview_three.setRenderer(renderThree);
		myglsurfaceview_four.setRenderer(renderFour);
		progressItem = (LinearLayout) findViewById(R.id.progressLayout);
	}

	@Override
	public void callBackMountDevice(int userid, String result) {
		// Replies for other devices sharing the manager are ignored.
		if(device.getUserid() == userid){
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("mount_camras");
				for(int i = 0;i<jsonArray.length();i++){
					JSONObject mountObj = jsonArray.getJSONObject(i);
					MountDevice mountDevice = new MountDevice();
					mountDevice.setChannel(mountObj.getInt("channel"));
					mountDevice.setName(mountObj.getString("alias"));
					mountDevice.setDeviceModel(device.getDeviceModel());
					mountDevice.createWvrMountDevice();
					wvrMountDeviceMap.put(mountDevice.getChannel(), mountDevice);
				}
				// The task is scheduled after one second even when parsing fails; with an empty
				// map the task starts nothing, and the six-second check then closes the screen.
				frushHandler.sendEmptyMessageDelayed(0, 1000);
			} catch (JSONException e) {
				e.printStackTrace();
				frushHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	@Override
	public void initComplete(int userid, int w, int h) {
 
		if(!isLoading){
			isLoading = true;
			frushHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void callBackAudioData(long userid, byte[] pcm, int length) {
 
	}
 

	/**
	 * These touch and gesture callbacks all return false, so no event is consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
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

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * The remaining listener callbacks are required by WvrDevicePlayListener and do nothing on
	 * this screen.
	 */
	@Override
	public void deviceStatusChange(long userid, int state) {

	}

	 
	@Override
	public void smartAlarmCodeGetParamsResult(long userId, String result) {
		
	}

	@Override
	public void smartAlarmNotify(long userid, String type, int status, int ch) {
		
	}

	@Override
	public void takePicture(byte[] bmp, int w, int h) {
 
	}
	
	@Override
	public void callBackParams(int userId, String type, int obj) {
 
	}
	
	/**
	 * Starts the streams off the main thread because it sleeps between channels.
	 */
	private class InitStreamTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... params) {
            
            try {
            	// Only channels 0 to 3 are looked up; channel 0 goes to the first view, 3 to the
            	// fourth, and a missing channel leaves its view blank.
            	MountDevice mountDeviceCh1 = wvrMountDeviceMap.get(0);
            	MountDevice mountDeviceCh2 = wvrMountDeviceMap.get(1);
            	MountDevice mountDeviceCh3 = wvrMountDeviceMap.get(2);
            	MountDevice mountDeviceCh4 = wvrMountDeviceMap.get(3);
            	if(mountDeviceCh1 != null){
            		// A userid of -1 is taken to mean the mounted device has no live session yet,
            		// so it is created again before the render is attached.
            		if(mountDeviceCh1.getUserid() == -1){
            			mountDeviceCh1.createWvrMountDevice();
            		}
            		// The render is attached before the stream starts so the decoded frames have a
            		// target.
            		mountDeviceCh1.setWvrRender(renderOne);
            		mountDeviceCh1.startPlayWvrStream(2);
            		// Each start is followed by a 200 ms pause before the next channel; none
            		// follows the last one.
            		Thread.sleep(200);
            	}
            	if(mountDeviceCh2 != null){
            		if(mountDeviceCh2.getUserid() == -1){
            			mountDeviceCh2.createWvrMountDevice();
            		}
            		mountDeviceCh2.setWvrRender(renderTwo);
					mountDeviceCh2.startPlayWvrStream(2);
					Thread.sleep(200);
            	}
            	if(mountDeviceCh3 != null){
            		if(mountDeviceCh3.getUserid() == -1){
            			mountDeviceCh3.createWvrMountDevice();
            		}
            		mountDeviceCh3.setWvrRender(renderThree);
					mountDeviceCh3.startPlayWvrStream(2);
					Thread.sleep(200);
            	}
            	if(mountDeviceCh4 != null){
            		if(mountDeviceCh4.getUserid() == -1){
            			mountDeviceCh4.createWvrMountDevice();
            		}
            		mountDeviceCh4.setWvrRender(renderFour);
					mountDeviceCh4.startPlayWvrStream(2);
            	}
            	// The timeout is posted only after all starts return; if the sleep is interrupted
            	// it is never posted and the screen stays open.
            	frushHandler.sendEmptyMessageDelayed(3, 6 * 1000);
            }catch (InterruptedException ie) {
				ie.printStackTrace();
			}
            return null;
        }
 
        /**
         * No work remains after the background starts; the result is always null.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
