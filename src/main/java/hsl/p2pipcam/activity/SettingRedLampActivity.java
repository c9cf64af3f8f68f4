/*
 * Lets the user pick the camera's infrared lamp mode (off, auto or on) and sends the choice to the
 * device. On creation it registers as the device manager's play listener, requests the camera
 * parameters and shows a progress dialog. The parameter callback stores the reported ircut value
 * and passes it to freshHandler, which marks the matching row. Taps change ircut locally,
 * function() sends it and closes the screen, and onDestroy detaches the listener.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.PlayListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingRedLampActivity extends BaseActivity implements PlayListener {

	private ImageView open_item; 
	private ImageView close_item; 
	private ImageView auto_item; 
	// 0 = off, 1 = auto, 2 = on
	private int ircut = 0;
	
	private DeviceManager deviceManager;
	private Device device;
	
	// what: 0 = camera params received, 1 = set result, 2 = loading timeout
	private Handler freshHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				hideProgressDialog();
				if(msg.arg1==1){
					showToast(getResources().getString(R.string.alias_setting_success));
					finish();
				}else{
					showToast(getResources().getString(R.string.alias_setting_failes));
				}
			}else if(msg.what==0){
				// arg1 carries the reported ircut value; anything outside 0 to 2 leaves every mark
				// unchanged but still hides the dialog.
				if(msg.arg1==0){
					close_item.setImageResource(R.drawable.select_ok);
					open_item.setImageBitmap(null);
					auto_item.setImageBitmap(null);
				}else if(msg.arg1==1){
					close_item.setImageBitmap(null);
					open_item.setImageBitmap(null);
					auto_item.setImageResource(R.drawable.select_ok);
				}else if(msg.arg1==2){
					open_item.setImageResource(R.drawable.select_ok);
					close_item.setImageBitmap(null);
					auto_item.setImageBitmap(null);
				}
				hideProgressDialog();
				
			}else if(msg.what==2){
				hideProgressDialog();
			
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_red_lamp);
		initview();
		deviceManager =  DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setPlayListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		device.getCameraParam();
		showProgressDialog(getResources().getString(R.string.setting_red_lamp));
		// If no parameters arrive within 5000 ms, message 2 hides the dialog anyway; it is not
		// removed when they do arrive, so hideProgressDialog can run twice.
		freshHandler.sendEmptyMessageDelayed(2, 5000);
		
	}

	private void initview(){
		initHeaderView();
		setTitleText(getResources().getString(R.string.setting_red_lamp));
		setBackText(getResources().getString(R.string.back));
		open_item = (ImageView) findViewById(R.id.red_lamp_open_item);
		close_item = (ImageView) findViewById(R.id.red_lamp_close_item);
		auto_item = (ImageView) findViewById(R.id.red_lamp_auto_item);
		
	}
	
	/**
	 * Only changes the local choice and its check mark; nothing reaches the device until
	 * function() runs. For example, a tap on the auto row sets ircut to 1.
	 */
	public void click(View view){
		int id = view.getId();
		switch (id) {
		case R.id.red_lamp_open_view:
			ircut = 2;
			open_item.setImageResource(R.drawable.select_ok);
			close_item.setImageBitmap(null);
			auto_item.setImageBitmap(null);
			break;
		case R.id.red_lamp_close_view:
			ircut = 0;
			open_item.setImageBitmap(null);;
			close_item.setImageResource(R.drawable.select_ok);
			auto_item.setImageBitmap(null);
			break;
		case R.id.red_lamp_auto_view:
			ircut = 1;
			open_item.setImageBitmap(null);;
			close_item.setImageBitmap(null);;
			auto_item.setImageResource(R.drawable.select_ok);
			
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void function() {
		super.function();
		JSONObject json = new JSONObject();
		try {
			// Parameter 14 is paired with the chosen mode, e.g. {"param":14,"value":1} for auto,
			// and the JSON text goes to setDeviceLed.
			json.put("param", 14);
			json.put("value", ircut);
			device.setDeviceLed(json.toString());
			this.finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listener so the manager stops calling back into this closed activity.
		deviceManager.setPlayListener(null);
	}
	
	@Override
	public void callBackAudioData(long userId, byte[] pcm, int size) {

	}

	@Override
	public void callBackVideoData(long userId, byte[] data, int size, int width) {

	}

	@Override
	public void cameraGetParamsResult(long userId, String result) {
		System.out.println("cameraParams==========="+result);
		// Callbacks carrying another user id are ignored, so only this activity's device can
		// change the selection.
		if(userId==device.getUserid()){
			try {
				JSONObject json = new JSONObject(result);
				int ircut = json.getInt("ircut");
				this.ircut = ircut;
				// The value rides in arg1 (and arg2) of message 0 so that the view update happens
				// on the handler's thread.
				Message msg = freshHandler.obtainMessage(0, ircut, ircut);
				freshHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

	}

	@Override
	public void receiveDeviceStatus(long userId, int result, int status) {

	}

	@Override
	public void smartAlarmNotify(long userId, String result) {

	}
	
	@Override
	public void smartAlarmCodeGetParamsResult(long userId, String result) {

	}
	
	@Override
	public void GetPresetParamsResult(long userId, String result) {
	
		
	}

}
