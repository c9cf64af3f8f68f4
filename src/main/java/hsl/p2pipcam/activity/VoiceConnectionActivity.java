/*
 * Collects the Wi-Fi name and password to send to VoiceBindActivity. The name is prefilled from
 * the current connection, and the password with the one last saved for that name in the "wlan"
 * preferences. The activity registers itself in voiceConnetActivits so VoiceBindActivity can close
 * it once a device is chosen. Both the header back action and the back key go to DeviceAddActivity
 * with CLEAR_TOP.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import digma.p2pipcamvl.R;

public class VoiceConnectionActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	
	private EditText wifi_name,wifi_pwd;
	private CheckBox password_check ;
	private Button config_btn;
	/******界面数据保存********/
	private SharedPreferences sPre;
	private SharedPreferences.Editor edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voiceconnection_screen);
		// The "wlan" preferences map each SSID to its last entered password.
		sPre = getSharedPreferences("wlan", MODE_MULTI_PROCESS);
		edit = sPre.edit();
		initViews();
		initNetWorkParam();
		// Added after setup so VoiceBindActivity can finish this screen later.
		voiceConnetActivits.add(this);
	}
	
	/**
	 * 返回
	 */
	@Override
	protected void back() {
		Intent intent=new Intent(this,DeviceAddActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			Intent intent=new Intent(this,DeviceAddActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		initHeaderView();
		hideFunction();
		setTitleText(getResources().getString(R.string.voiceconnection_title));
		setBackText(getResources().getString(R.string.back));
		wifi_name = (EditText)findViewById(R.id.wifi_name_item);
		wifi_pwd = (EditText)findViewById(R.id.wifi_pwd_item);
		password_check = (CheckBox)findViewById(R.id.password_enable);
		password_check.setOnCheckedChangeListener(this);
		config_btn = (Button)findViewById(R.id.config_btn);
		config_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VoiceConnectionActivity.this,VoiceBindActivity.class);
				intent.putExtra("wifi_name", wifi_name.getText().toString());
				intent.putExtra("wifi_pwd", wifi_pwd.getText().toString());
				// The intent carries the raw text, but the stored key and value are trimmed. For
				// example, " home " is saved under "home".
				edit.putString(wifi_name.getText().toString().trim(), wifi_pwd.getText().toString().trim());
				edit.commit();
				startActivity(intent);
			}

		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.password_enable:
			// Checked shows the password as plain text; unchecked masks it again.
			if(isChecked){
				wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				wifi_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;

		default:
			break;
		}
	}
	private WifiManager mWifiManager;  
    private String mConnectedSsid;
	private void initNetWorkParam()
	  {
	    mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
	    // If Wi-Fi is off, both fields stay as the layout defines them.
	    if (mWifiManager.isWifiEnabled())
	    {
	      mConnectedSsid = mWifiManager.getConnectionInfo().getSSID();
	      int strLen = mConnectedSsid.length();
	      // With an empty SSID there is nothing to prefill or look up.
	      if (strLen == 0) {
	        return;
	      }
	      // 去掉SSID两端的引号
	      if ((mConnectedSsid.startsWith("\"")) && 
	        (mConnectedSsid.endsWith("\"")))
	      {
	        // Strips surrounding quotes. For "\"Office\"" (length 8), substring(1, 7) gives
	        // Office.
	        mConnectedSsid = mConnectedSsid.substring(1, strLen - 1);
	      }
	      wifi_name.setText(mConnectedSsid);
	      // An empty string is used when no password was saved for this SSID.
	      String psw = sPre.getString(mConnectedSsid, "");
	      wifi_pwd.setText(psw);
	    }
	  }

}
