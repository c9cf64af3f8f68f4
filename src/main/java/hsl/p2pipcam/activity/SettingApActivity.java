/*
 * Loads and edits a camera's access-point settings: SSID, key, encryption mode, IP address, mask,
 * address range and port. onCreate builds the encryption popup, registers this screen as the
 * manager's AP listener, requests the current parameters and arms a 5-second timeout.
 * apGetParamsResult parses the reply into apModel and posts message 0 so freshHandler fills the
 * fields. Popup clicks store the encryption code in apModel, and function copies the text fields
 * into the same apModel before sending it as JSON. A set result of 1 closes the screen.
 */
package hsl.p2pipcam.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.ApModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.ApListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingApActivity extends BaseActivity implements ApListener, View.OnClickListener {

	private ImageButton authenModeBtn;
	private EditText authenModeItem;
	private EditText ssidItem;
	private EditText passwdItem;
	private CheckBox showPasswdItem;
	private EditText ipAddressItem;
	private EditText subnetItem;
	private EditText startAddressItem;
	private EditText endAddressItem;
	private EditText nas_apwifi_port_edt;
	/**
	 * Built once in onCreate by showAuthoModePopWindow and reused each time the dropdown button is
	 * pressed.
	 */
	private PopupWindow authoModePopWindow = null;

	private DeviceManager deviceManager;

	private Device device;

	/**
	 * Shared by the load callback, the popup clicks and function. The encrypt code is never read
	 * from the text field, so it stays as loaded, as picked, or as a fresh ApModel holds it.
	 */
	private ApModel apModel = new ApModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_ap_screen);
		initView();
		showAuthoModePopWindow();
		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// The listener is registered before getApParam so that an early reply is not lost.
		deviceManager.setApListener(this);
		device = deviceManager.getDevice(did);
		device.getApParam();
		showProgressDialog(getResources().getString(
				R.string.having_get_alias_info));
		// The timeout only hides the dialog; a later reply still fills the fields.
		freshHandler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	protected void onDestroy() {
		// The listener is cleared before the base teardown so that no callbacks reach this screen
		// after it is destroyed.
		deviceManager.setApListener(null);
		super.onDestroy();
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.ap_setting_lable));
		setBackText(getResources().getString(R.string.back));
		authenModeItem = (EditText) findViewById(R.id.nas_apwifi_authen_mode_edt);
		authenModeBtn = (ImageButton) findViewById(R.id.nas_apwifi_authen_mode_edt_down);
		ssidItem = (EditText) findViewById(R.id.nas_apwifi_ssid_edt);
		passwdItem = (EditText) findViewById(R.id.nas_apwifi_pwd_edt);
		showPasswdItem = (CheckBox) findViewById(R.id.nas_wpwifi_pwd_show_chx);
		ipAddressItem = (EditText) findViewById(R.id.nas_apwifi_ip_addr_edt);
		subnetItem = (EditText) findViewById(R.id.nas_apwifi_subnet_edt);
		startAddressItem = (EditText) findViewById(R.id.nas_apwifi_start_addr_edt);
		endAddressItem = (EditText) findViewById(R.id.nas_apwifi_end_addr_edt);
		nas_apwifi_port_edt = (EditText)findViewById(R.id.nas_apwifi_port_edt);
		authenModeBtn.setOnClickListener(this);
		showPasswdItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// HideReturnsTransformationMethod shows the key as plain text;
				// PasswordTransformationMethod masks it again when the box is unchecked.
				if (isChecked) {
					passwdItem
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					passwdItem
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
			}
		});
	}

	/**
	 * Inflates the six encryption-mode buttons and routes all of them to onClick, where each is
	 * matched by its ID.
	 */
	private void showAuthoModePopWindow() {
		LayoutInflater inflater = LayoutInflater.from(SettingApActivity.this);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.setting_apwifi_authomode_popwindow, null);
		Button wepNoneBtn = (Button) layout
				.findViewById(R.id.nas_apwifi_WEP_NONE);
		Button wepBtn = (Button) layout.findViewById(R.id.nas_apwifi_WEP);
		Button wpsPskAesBtn = (Button) layout
				.findViewById(R.id.nas_apwifi_WPS_PSK_AES);
		Button wpsPskTkipBtn = (Button) layout
				.findViewById(R.id.nas_apwifi_WPS_PSK_TKIP);
		Button wps2PskAesBtn = (Button) layout
				.findViewById(R.id.nas_apwifi_WPS2_PSK_AES);
		Button wps2PskTkipBtn = (Button) layout
				.findViewById(R.id.nas_apwifi_WPS2_PSK_TKIP);

		wepNoneBtn.setOnClickListener(this);
		wepBtn.setOnClickListener(this);
		wpsPskAesBtn.setOnClickListener(this);
		wpsPskTkipBtn.setOnClickListener(this);
		wps2PskAesBtn.setOnClickListener(this);
		wps2PskTkipBtn.setOnClickListener(this);

		authoModePopWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable lets a tap outside the popup close it instead of
		// reaching the screen beneath.
		authoModePopWindow.setFocusable(true);
		authoModePopWindow.setOutsideTouchable(true);
		authoModePopWindow.setBackgroundDrawable(new ColorDrawable(0));

		authoModePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				authoModePopWindow.dismiss();
			}
		});
		authoModePopWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An outside touch closes the popup. Both branches return false, so the event
				// still goes to default handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					authoModePopWindow.dismiss();
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * Sends the form through setApParam. The result comes back in setApParamsResult and is handled
	 * as message 2.
	 */
	@Override
	protected void function() {
		String ssid = ssidItem.getText().toString().trim();
		String pwd = passwdItem.getText().toString().trim();
		String ipAddress = ipAddressItem.getText().toString().trim();
		String nas_subnet = subnetItem.getText().toString().trim();
		String start_address = startAddressItem.getText().toString().trim();
		String end_address = endAddressItem.getText().toString().trim();
		String port = nas_apwifi_port_edt.getText().toString().trim();

		apModel.setApssid(ssid);
		apModel.setApSharekey(pwd);
		apModel.setIpAddr(ipAddress);
		apModel.setApmask(nas_subnet);
		apModel.setStartIp(start_address);
		apModel.setEndIp(end_address);
		
		// An empty port is sent as 0 instead of failing the parse below.
		if(TextUtils.isEmpty(port)){
			port = "0";
		}

		try {
			JSONObject json = new JSONObject();
			json.put("encrypt", apModel.getApencrypt());
			// A non-numeric or out-of-int-range port, such as "80a" or "99999999999", throws
			// NumberFormatException. A failure toast is shown and nothing is sent.
			json.put("port", Integer.parseInt(port));
			json.put("ssid", apModel.getApssid());
			json.put("key", apModel.getApSharekey());
			json.put("ipaddr", apModel.getIpAddr());
			json.put("mask", apModel.getApmask());
			json.put("startip", apModel.getStartIp());
			json.put("endip", apModel.getEndIp());
			device.setApParam(json.toString());
		} catch (JSONException e) {
			showToast(getResources().getString(R.string.alias_setting_failes));
			e.printStackTrace();
		} catch (NumberFormatException e) {
			showToast(getResources().getString(R.string.alias_setting_failes));
			e.printStackTrace();
		}
	}

	/**
	 * Popup buttons store an encrypt code from 0 to 5 in apModel, which is the value function
	 * sends; the text field only shows a label. The dropdown button toggles the popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nas_apwifi_WEP_NONE:
			authenModeItem.setText("WEP-NONE");
			apModel.setApencrypt(0);
			authoModePopWindow.dismiss();
			break;
		case R.id.nas_apwifi_WEP:
			authenModeItem.setText("WEP");
			apModel.setApencrypt(1);
			authoModePopWindow.dismiss();
			break;
		case R.id.nas_apwifi_WPS_PSK_AES:
			authenModeItem.setText("WPA-PSK TKIP");
			apModel.setApencrypt(2);
			authoModePopWindow.dismiss();
			break;
		case R.id.nas_apwifi_WPS_PSK_TKIP:
			authenModeItem.setText("WPA-PSK AES");
			apModel.setApencrypt(3);
			authoModePopWindow.dismiss();
			break;
		case R.id.nas_apwifi_WPS2_PSK_AES:
			authenModeItem.setText("WPA2-PSK TKIP");
			apModel.setApencrypt(4);
			authoModePopWindow.dismiss();
			break;
		case R.id.nas_apwifi_WPS2_PSK_TKIP:
			authenModeItem.setText("WPA2-PSK AES");
			apModel.setApencrypt(5);
			authoModePopWindow.dismiss();
			break;
		case R.id.nas_apwifi_authen_mode_edt_down:
			if (authoModePopWindow != null && authoModePopWindow.isShowing()) {
				authoModePopWindow.dismiss();
			} else {
				// Shows the popup below the button, shifted 160 px left and 4 px down.
				authoModePopWindow.showAsDropDown(authenModeBtn, -160, 4);
			}
			break;

		default:
			break;
		}

	}

	// what: 0 = params loaded, 1 = loading timeout, 2 = set result in arg1
	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				// A code outside 0–5 leaves the mode field as it was.
				switch (apModel.getApencrypt()) {
				case 0:
					authenModeItem.setText("WEP-NONE ");
					break;
				case 1:
					authenModeItem.setText("WEP");
					break;
				case 2:
					authenModeItem.setText("WPA-PSK TKIP");
					break;
				case 3:
					authenModeItem.setText("WPA-PSK AES");
					break;
				case 4:
					authenModeItem.setText("WPA2-PSK TKIP");
					break;
				case 5:
					authenModeItem.setText("WPA2-PSK AES");
					break;

				default:
					break;
				}
				ssidItem.setText(apModel.getApssid());
				passwdItem.setText(apModel.getApSharekey());
				ipAddressItem.setText(apModel.getIpAddr());
				subnetItem.setText(apModel.getApmask());
				startAddressItem.setText(apModel.getStartIp());
				endAddressItem.setText(apModel.getEndIp());
				// The port field shows apchannel, which apGetParamsResult filled from the reply's
				// "port" key.
				nas_apwifi_port_edt.setText(""+apModel.getApchannel());
			} else if (msg.what == 1) {
				hideProgressDialog();
			} else if (msg.what == 2) {
				// A result other than 0 or 1 shows nothing and leaves the screen open.
				if (msg.arg1 == 0) {
					showToast(getResources().getString(
							R.string.alias_setting_failes));
				} else if (msg.arg1 == 1) {
					showToast(getResources().getString(
							R.string.alias_setting_success));
					finish();
				}
			}
		}
	};

	@Override
	public void apGetParamsResult(long userId, String paramJson) {
		// Replies for other devices on the shared listener are ignored.
		if (userId == device.getUserid()) {
			JSONObject json;
			try {
				json = new JSONObject(paramJson);
				// Keys are read in order, and a missing one throws before message 0 is posted. For
				// example, if "ssid" is absent, encrypt and port are already stored, the fields
				// stay empty and only the timeout hides the dialog.
				apModel.setApencrypt(json.getInt("encrypt"));
				apModel.setApchannel(json.getInt("port"));
				apModel.setApssid(json.getString("ssid"));
				apModel.setApSharekey(json.getString("key"));
				apModel.setIpAddr(json.getString("ipaddr"));
				apModel.setApmask(json.getString("mask"));
				apModel.setStartIp(json.getString("startip"));
				apModel.setEndIp(json.getString("endip"));
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setApParamsResult(long userId, long nType, int result) {
		if (userId == device.getUserid()) {
			// The result travels in arg1 and nType is not used.
			Message msg = freshHandler.obtainMessage(2, result, 0);
			freshHandler.sendMessage(msg);
		}

	}

}
