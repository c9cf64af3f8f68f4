/*
 * Shows read-only details for the device named by the "did" extra. It registers as listener,
 * requests param 8449, shows a progress dialog and schedules a four-second timeout. Any reply for
 * this device is passed to the main thread as freshHandler message 0, parsed, and used to fill
 * eight text views. Message 1 hides the dialog if no reply came.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WvrDeviceInfoActivity extends BaseActivity implements WvrDeviceSettingListener{
	private TextView visionItem,nameItem,numberItem , alarmStatusItem,macItem, wifiMacItem,diskItem,diskZoneItem;
	private Device device;
	private DeviceManager deviceManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_device_info_screen);
		initView();
		String deviceId=getIntent().getStringExtra("did");
		deviceManager=DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setWvrDeviceSettingListener(this);
		device=deviceManager.getDevice(deviceId);
		// The listener is registered first so the reply can reach callBackParams. The dialog and
		// timeout are set up after the request.
		device.getWvrDeviceParam(8449);
		
		showProgressDialog(getResources().getString(R.string.get_wvr_device_param_lable));
		freshHandler.sendEmptyMessageDelayed(1, 4000);
	}

	private void initView() {
		initHeaderView();
		hideFunction();
		
		setTitleText(getResources().getString(R.string.wvr_device_info_lable));
		setBackText(getResources().getString(R.string.back));
		visionItem=(TextView) findViewById(R.id.wvr_device_vision_item);
		nameItem=(TextView) findViewById(R.id.wvr_device_name_item);
		numberItem=(TextView) findViewById(R.id.wvr_device_number_item);
		alarmStatusItem=(TextView)findViewById(R.id.wvr_alarm_status_item);
		macItem=(TextView)findViewById(R.id.wvr_mac_item);
		wifiMacItem=(TextView)findViewById(R.id.wvr_wifi_mac_item);
		diskItem=(TextView)findViewById(R.id.wvr_disk_item);
		diskZoneItem=(TextView)findViewById(R.id.wvr_disk_zone_item);
	}
	
	@Override
	public void callBackParams(int handleId, String result, int paramId) {
		// Every paramId from this device is accepted, not only 8449, and the result string rides
		// in msg.obj.
		if(handleId==device.getUserid())
		{
			Message msg = freshHandler.obtainMessage(0, result);  
            freshHandler.sendMessage(msg);
		}
	}

	@Override
	public void callBackSetResult(int handleId, int values) {
		
	}

	@Override
	protected void onDestroy() {
		deviceManager.setWvrDeviceSettingListener(null);
		// Drops the pending timeout and any queued reply so they never touch views after the
		// activity is gone.
		freshHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

    private Handler freshHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==0)
			{
				// The dialog is hidden before parsing, so it closes even when the reply is not
				// valid JSON.
				hideProgressDialog();
				String result=(String)msg.obj;
				
				try {
					// getString throws on the first missing key. Views set before it keep their
					// new text, and the later ones stay unchanged.
					JSONObject jsonObject = new JSONObject(result);
					visionItem.setText(jsonObject.getString("sys_ver"));
					nameItem.setText(jsonObject.getString("alias"));
					numberItem.setText(jsonObject.getString("deviceid"));
					alarmStatusItem.setText(jsonObject.getString("alarm_status"));
					macItem.setText(jsonObject.getString("mac"));
					wifiMacItem.setText(jsonObject.getString("wifimac"));
					diskItem.setText(jsonObject.getString("harddiskstatus"));
					diskZoneItem.setText(jsonObject.getString("hdpartitionnum"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(msg.what==1)
			{
				hideProgressDialog();
			}
		};
	};
}
