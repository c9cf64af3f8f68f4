/*
 * Collects the Wi-Fi name, password and an optional key, then starts WifiBindActivity with them
 * and the device type. The SSID is prefilled from the current connection, and the password is
 * prefilled from the "wlan" preferences, which store passwords by SSID. The key can be typed or
 * filled by a QR scan through CaptureActivity, request code 1. The activity adds itself to
 * voiceConnetActivits so WifiBindActivity can finish it once a device is chosen.
 */
package hsl.p2pipcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WifiConnectionActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private int type;
	private EditText wifi_name;
	private EditText wifi_pwd;
	private CheckBox password_check;
	private EditText wifi_key_item;
	private Button scan_item;
	private Button config_btn;
	private String mConnectedSsid;
	private WifiManager mWifiManager;
	private SharedPreferences sPre;
	private SharedPreferences.Editor edit;
	private String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_connection_screen);
		// Read in initNetWorkParam and written on each confirm, mapping an SSID to its last used
		// password.
		sPre = getSharedPreferences("wlan", Context.MODE_MULTI_PROCESS);
		edit = sPre.edit();
		type = getIntent().getIntExtra("type", 0);
		initViews();
		initNetWorkParam();
		voiceConnetActivits.add(this);
	}

	private void initNetWorkParam() {
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {
			mConnectedSsid = mWifiManager.getConnectionInfo().getSSID();
			// When Wi-Fi is off or the SSID is empty, the fields are left blank.
			int length = mConnectedSsid.length();
			if (length == 0) {
				return;
			}
			// The system may report the SSID wrapped in double quotes, so they are stripped before
			// lookup, e.g. "\"Home\"" becomes Home.
			if (mConnectedSsid.startsWith("\"")
					&& mConnectedSsid.endsWith("\"")) {
				mConnectedSsid = mConnectedSsid.substring(1, length - 1);
			}
			wifi_name.setText(mConnectedSsid);
			String pwd = sPre.getString(mConnectedSsid, "");
			wifi_pwd.setText(pwd);
		}
	}
	
	/**
	 * Only request 1, from the scan button, is handled; its "result" extra becomes the key and
	 * fills the key field.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				String result = bundle.getString("result");
				key = result;
				wifi_key_item.setText(result);
				break;
			}
		}

	}

	private void initViews() {
		initHeaderView();
		hideFunction();
		setTitleText(getResources().getString(R.string.wifi_add));
		setBackText(getResources().getString(R.string.back));
		wifi_name = (EditText) findViewById(R.id.wifi_name_item);
		wifi_pwd = (EditText) findViewById(R.id.wifi_pwd_item);
		password_check = (CheckBox) findViewById(R.id.password_enable);
		password_check.setOnCheckedChangeListener(this);
		wifi_key_item = (EditText) findViewById(R.id.wifi_key_item);
		scan_item = (Button) findViewById(R.id.scan_item);
		scan_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WifiConnectionActivity.this,CaptureActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		config_btn = (Button) findViewById(R.id.config_btn);
		config_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length is checked on the URL-encoded form, so a character that needs escaping
				// counts as three bytes, e.g. "a&b" becomes "a%26b", 5 bytes. If encoding fails,
				// the raw text is checked instead.
				String tmpwifiPwd = wifi_pwd.getText().toString();
				try {
					tmpwifiPwd = URLEncoder.encode(wifi_pwd.getText()
							.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// More than 31 bytes is rejected and the field cleared, so 31 plain letters pass
				// and 32 fail; the unencoded password is what is passed on.
				if (tmpwifiPwd.getBytes().length > 31) {
					showToast(getStringText(R.string.wifi_pwd_show));
					wifi_pwd.setText("");
					return;
				}
				Intent intent = new Intent(WifiConnectionActivity.this,WifiBindActivity.class);
				intent.putExtra("wifi_name", wifi_name.getText().toString());
				intent.putExtra("wifi_pwd", wifi_pwd.getText().toString());
				intent.putExtra("type", type);
				String keystr = wifi_key_item.getText().toString();
				// An empty key falls back to the fixed default string.
				if(TextUtils.isEmpty(keystr)){
					keystr = "0123456789012345";
				}
				key = keystr;
				intent.putExtra("key", key);
				// Saves the trimmed name and trimmed password so initNetWorkParam can prefill the
				// password next time.
				edit.putString(wifi_name.getText().toString().trim(), wifi_pwd
						.getText().toString().trim());
				edit.commit();
				startActivity(intent);
			}
		});
	}

	/**
	 * Checked shows the password as plain text; unchecked masks it.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.password_enable) {
			if (isChecked) {
				wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				wifi_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
		}
	}
}
