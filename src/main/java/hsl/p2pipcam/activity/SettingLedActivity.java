/*
 * Shows and toggles a camera's LED setting. onCreate registers as alias listener and requests
 * parameter set 8209; the reply is stored as obj and posted to the handler, which enables the
 * checkbox and checks it unless led_mode is 0. Tapping the checkbox edits led_mode in obj and
 * sends the whole object back as parameter set 8208. A 5000 ms message only hides the progress
 * dialog.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AliasListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingLedActivity extends BaseActivity implements AliasListener 
{
	private DeviceManager deviceManager;
	private Device device;
	private CheckBox led_item;
	private JSONObject obj;
	
	/**
	 * Message 0 follows a parsed reply; any other message, such as the timeout, just closes the
	 * dialog.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what == 0)
			{
				hideProgressDialog();
				if(obj != null)
				{
					led_item.setEnabled(true);
					try {
						// led_mode 0 leaves the box unchecked; any other value checks it.
						if(obj.getInt("led_mode") == 0)	
						{
							led_item.setChecked(false);
						}
						else
						{
							led_item.setChecked(true);
						}
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			}else{
				hideProgressDialog();
			}
		
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_led_screen);
		
		initView();
		
		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setAliasListener(null);
		deviceManager.setAliasListener(SettingLedActivity.this);
		device = deviceManager.getDevice(did);
		device.getParams(8209);
		showProgressDialog(getResources().getString(R.string.having_get_alias_info));
		handler.sendEmptyMessageDelayed(1, 5000);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		deviceManager.setAliasListener(null);
	}
	
	private void initView()
	{
		initHeaderView();
		setTitleText(getResources().getString(R.string.led_lable));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		
		led_item = (CheckBox) findViewById(R.id.led_item);
		// Stays disabled until a reply has been parsed, since a toggle needs obj.
		led_item.setEnabled(false);
		led_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(obj != null)
				{
					if(led_item.isChecked())
					{
						try {
							obj.put("led_mode", 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else{
						try {
							obj.put("led_mode", 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					device.setParams(8208, obj.toString());
				}else{
					// Without device parameters the tap is undone instead of being sent.
					led_item.setChecked(false);
				}
			}
		});
	}

	@Override
	public void aliasGetParamsResult(long targetId, String result) 
	{
		// Replies meant for other devices are ignored.
		if (targetId != device.getUserid()) 
		{
			return;
		}
		try {
			System.out.println("obj ==" + result);
			obj = new JSONObject(result);
			handler.sendEmptyMessage(0);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void setAliasParamsResult(long targetId, long requestId, int result) 
	{
		
	}

}
