/*
 * Shows a camera's web-access switch and its local address, and writes the switch back to the
 * device. onCreate registers a listener, requests the web parameters and starts a five-second
 * timeout that closes the progress dialog. When a matching reply parses, the handler sets the
 * checkbox from the "web" flag and enables it. Each toggle edits the cached JSON and sends the
 * whole object back; tapping the address opens it in a browser.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WWWListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingWWWActivity extends BaseActivity implements WWWListener,View.OnClickListener {

	private DeviceManager deviceManager;
	private Device device;
	private CheckBox  web_itme;
	private LinearLayout networkLinear ;
	private TextView  networkText;
	/**
	 * Last web parameters received from the device; every toggle modifies and resends this object.
	 */
	private JSONObject obj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting_www);
		
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setWWWListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		device.getWebParam();
		initView();
		showProgressDialog(getResources().getString(R.string.having_get_alias_info));
		// Message 1 after five seconds closes the dialog even if no reply came; if one came,
		// message 0 has already closed it.
		handler.sendEmptyMessageDelayed(1, 5000);
	}
	
	private void initView(){
		initHeaderView();
		hideFunction();
		setBackText(getResources().getString(R.string.back));
		setTitleText(getResources().getString(R.string.setting_www));
		web_itme = (CheckBox) findViewById(R.id.web_item);
		networkLinear = (LinearLayout)findViewById(R.id.network_linear);
		networkText  = (TextView)findViewById(R.id.network_text);
		// The address always uses port 81 with the device's IP from its model.
		networkText.setText("http://"+device.getDeviceModel().getDevIP()+":81");
		networkText.setOnClickListener(this);
		web_itme.setEnabled(false);
		// Checked maps to web 0 and shows the address row, unchecked to web 1 and hides it, the
		// inverse of the stored flag.
		web_itme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(obj != null) {
					if(web_itme.isChecked()) {
						try {
							obj.put("web", 0);
							networkLinear.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
						} 	
						
					} else {
						try {
							networkLinear.setVisibility(View.GONE);
							obj.put("web", 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
							
					}
					
					device.setWebParam(obj.toString());
				}else {
					web_itme.setChecked(false);
				}
			}
		});
		
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listener stops callbacks into this closed screen.
		deviceManager.setWWWListener(null);
	}

	@Override
	public void WWWGetParamsResult(long nResult, String netParam) {
		// Replies for other devices are ignored; on a parse error obj keeps its old value and the
		// checkbox stays disabled.
		if(nResult == device.getUserid()) {
			try {
				System.out.println("obj =="+netParam);
				obj = new JSONObject(netParam);
				
				
				
				handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	}

	@Override
	public void setWWWParamsResult(long nResult, long nParam1, int nParam2) {
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(networkText.getText().toString()));
		startActivity(intent);
		
	}

	
	/**
	 * Declared after onCreate but initialized as a field, so it already exists when onCreate posts
	 * the timeout.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				if(obj != null){
					web_itme.setEnabled(true);
					try {
						// Any value other than 1 counts as web access enabled.
						if(obj.getInt("web") == 1){
							web_itme.setChecked(false);
							networkLinear.setVisibility(View.GONE);
						}else{
							web_itme.setChecked(true);
							networkLinear.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} else {
				hideProgressDialog();
			}
		}

	};
}
