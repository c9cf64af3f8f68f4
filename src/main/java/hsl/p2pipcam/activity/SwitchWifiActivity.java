/*
 * Lets the user view and change the Wi-Fi settings of one camera, chosen by the "did" extra. On
 * start it asks the device for its current Wi-Fi parameters. When the manage button is tapped it
 * asks for a network scan. Each answer arrives through a WifiListener callback, is checked against
 * the device's user id, parsed from JSON and posted to freshHandler, which updates the views on
 * the UI thread. Tapping a scanned network fills wifiModel, function() sends it back as JSON, and
 * a success reply closes the screen.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.WifiAdapter;
import hsl.p2pipcam.bean.WifiModel;
import hsl.p2pipcam.component.MyListView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WifiListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchWifiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, WifiListener {

	/**
	 * The manager delivers every Wi-Fi callback, so each callback below compares the reply's user
	 * id with this device before acting.
	 */
	private DeviceManager deviceManager;
	private Device device;

	private TextView wifiNameItem, wifiStatusItem, wifiSigalItem, wifiSafeItem;
	private EditText wifiChanalItem;
	private RelativeLayout manageWifiBtn;
	private LinearLayout sigalview, wifiPwdView;// 无线信号栏 密码栏
	private EditText wifiPwdItem;// 密码
	private CheckBox showItem;
	private WifiAdapter wifiAdapter;
	private MyListView wifiListView;

	/**
	 * Security codes compared with the values the device reports. Code 0 is treated as an open
	 * network that needs no password; any other code, known or not, shows the password field.
	 */
	private final int NO = 0;
	private final int WEP = 1;
	private final int WPA_PSK_AES = 2;
	private final int WPA_PSK_TKIP = 3;
	private final int WPA2_PSK_AES = 4;
	private final int WPA2_PSK_TKIP = 5;

	/**
	 * Holds the settings shown and sent. The parameter reply fills it, and it is then replaced by
	 * whichever scan entry the user taps.
	 */
	private WifiModel wifiModel = new WifiModel();
	private List<WifiModel> wifiList = new ArrayList<WifiModel>();
	/**
	 * Becomes true only on a list tap; until then function() refuses to send anything.
	 */
	private boolean isSelectedWifi = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_wifi_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setWifiListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		showProgressDialog(getResources().getString(R.string.wifi_getparams));
		// The reply is handled through freshHandler on the UI thread, which cannot run until
		// onCreate returns, so initViews below has bound the views before they are touched.
		device.getWifiParam();
		initViews();

	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener set in onCreate before the activity goes away.
		deviceManager.setWifiListener(null);
		super.onDestroy();
	}

	/**
	 * Checks run in order: a network must have been tapped, the channel field must not be empty,
	 * and a password is required unless the chosen security is 0. For example, channel text " 6 "
	 * with security 4 and password "abc" sends channel 6, encrypt 4 and enable 1, and the reply
	 * comes back in setWifiParamsResult.
	 */
	@Override
	protected void function() {
		if (!isSelectedWifi) {
			showToast(getResources().getString(R.string.wifi_setting_no_change));
		} else if (TextUtils.isEmpty(wifiChanalItem.getText().toString())) {
			showToast(getResources().getString(R.string.wifi_channel_show));
		} else {
			String pwd = wifiPwdItem.getText().toString().trim();
			if (TextUtils.isEmpty(pwd) && wifiModel.getSecurity() != NO) {
				showToast(getResources().getString(R.string.pwd_no_empty));
			} else {
				wifiModel.setWpa_psk(pwd);
				wifiModel.setChannel(Integer.parseInt(wifiChanalItem.getText().toString().trim()));
				try {
					JSONObject jsonWifi = new JSONObject();
					jsonWifi.put("ssid", wifiModel.getSsid());
					jsonWifi.put("channel", wifiModel.getChannel());
					jsonWifi.put("mode", wifiModel.getMode());
					jsonWifi.put("enable", 1);
					jsonWifi.put("wpa_psk", wifiModel.getWpa_psk());
					jsonWifi.put("encrypt", wifiModel.getSecurity());
					device.setDeviceWifiParam(jsonWifi.toString());
				} catch (Exception e) {
					showToast(getResources().getString(R.string.wifi_set_failed));
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The adapter is given wifiList itself, so the handler refreshes the list by changing that
	 * list in place and calling notifyDataSetChanged.
	 */
	private void initViews() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.setting_wifi));
		setBackText(getResources().getString(R.string.back));
		wifiNameItem = (TextView) findViewById(R.id.wifi_tv_name);
		wifiStatusItem = (TextView) findViewById(R.id.wifi_tv_status);
		sigalview = (LinearLayout) findViewById(R.id.wifi_sigalview);
		wifiSigalItem = (TextView) findViewById(R.id.wifi_tv_sigal);
		wifiSafeItem = (TextView) findViewById(R.id.wifi_tv_safe);
		wifiChanalItem = (EditText) findViewById(R.id.wifi_chanal);
		manageWifiBtn = (RelativeLayout) findViewById(R.id.manager_wifi_btn);
		wifiPwdView = (LinearLayout) findViewById(R.id.wifi_pwd_view);
		wifiPwdItem = (EditText) findViewById(R.id.wifi_edit_pwd);
		showItem = (CheckBox) findViewById(R.id.wifi_cbox_show_pwd);
		manageWifiBtn.setOnClickListener(this);
		showItem.setOnClickListener(this);
		wifiListView = (MyListView) findViewById(R.id.wifi_listview);
		wifiAdapter = new WifiAdapter(this, wifiList);
		wifiListView.setAdapter(wifiAdapter);
		wifiListView.setOnItemClickListener(this);
	}

	/**
	 * Copies the tapped network's security into its authtype, makes that entry the working
	 * wifiModel, and shows its name, channel and security; an empty SSID is shown as not
	 * connected. For example, security 2 shows WPA_PSK(AES) with the password field, while
	 * security 0 hides the field.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		isSelectedWifi = true;
		WifiModel wifi_info = (WifiModel) parent.getItemAtPosition(position);
		wifi_info.setAuthtype(wifi_info.getSecurity());
		wifiModel = wifi_info;
		wifiChanalItem.setText(wifi_info.getChannel() + "");
		if (!TextUtils.isEmpty(wifi_info.getSsid())) {
			wifiNameItem.setText(wifi_info.getSsid());
			wifiStatusItem.setText(getResources().getString(R.string.connected));
		} else {
			wifiNameItem.setText(getResources().getString(R.string.wifi_no_safe));
			wifiStatusItem.setText(getResources().getString(R.string.wifi_not_connected));
		}
		switch (wifi_info.getAuthtype()) {
		case NO:
			wifiPwdView.setVisibility(View.GONE);
			wifiSafeItem.setText(getResources().getString(R.string.wifi_no_safe));
			break;
		case WEP:
			wifiSafeItem.setText("WEP");
			wifiPwdView.setVisibility(View.VISIBLE);
			break;
		case WPA_PSK_AES:
			wifiSafeItem.setText("WPA_PSK(AES)");
			wifiPwdView.setVisibility(View.VISIBLE);
			break;
		case WPA_PSK_TKIP:
			wifiSafeItem.setText("WPA_PSK(TKIP)");
			wifiPwdView.setVisibility(View.VISIBLE);
			break;
		case WPA2_PSK_AES:
			wifiSafeItem.setText("WPA2_PSK(AES)");
			wifiPwdView.setVisibility(View.VISIBLE);
			break;
		case WPA2_PSK_TKIP:
			wifiSafeItem.setText("WPA2_PSK(TKIP)");
			wifiPwdView.setVisibility(View.VISIBLE);
			break;
		default:
			wifiPwdView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The manage button starts a scan whose result arrives in WifiScanResult; the checkbox
	 * switches the password between plain text and masked.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manager_wifi_btn:
			showProgressDialog(getResources().getString(R.string.wifi_scanning));
			device.getWifiList();
			break;
		case R.id.wifi_cbox_show_pwd:
			if (showItem.isChecked()) {
				wifiPwdItem.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				wifiPwdItem.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		}

	}

	/**
	 * Parses the device's current settings into the existing wifiModel, then posts message 0 so
	 * the views are filled on the UI thread; a JSON error is only logged and nothing is posted.
	 */
	@Override
	public void WifiGetParamsResult(long userid, String params) {
		if (userid == device.getUserid()) {
			try {
				JSONObject jsonwifi = new JSONObject(params);
				wifiModel.setChannel(jsonwifi.getInt("channel"));
				wifiModel.setEnable(jsonwifi.getInt("enable"));
				wifiModel.setEncryp(jsonwifi.getInt("encrypt"));
				wifiModel.setSsid(jsonwifi.get("ssid").toString());
				wifiModel.setMode(jsonwifi.getInt("mode"));
				wifiModel.setWpa_psk(jsonwifi.getString("wpa_psk"));
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a fresh list from the JSON array and posts it as message 1. The post also happens
	 * after a parse error, so entries read before the bad one are still shown: a three-entry array
	 * whose third item lacks "mac" yields two rows.
	 */
	@Override
	public void WifiScanResult(long userid, String params) {
		if (userid == device.getUserid()) {
			List<WifiModel> scanned = new ArrayList<WifiModel>();
			try {
				JSONArray jsonWifiList = new JSONArray(params);
				for (int i = 0; i < jsonWifiList.length(); i++) {
					JSONObject jsonWifi = jsonWifiList.getJSONObject(i);
					WifiModel wi = new WifiModel();
					wi.setSsid(jsonWifi.getString("ssid"));
					wi.setChannel(jsonWifi.getInt("channel"));
					wi.setSecurity(jsonWifi.getInt("security"));
					wi.setDbm0(jsonWifi.getString("dbm0"));
					wi.setMac(jsonWifi.getString("mac"));
					wi.setMode(jsonWifi.getInt("mode"));
					wi.setDbm1(jsonWifi.getString("dbm1"));
					scanned.add(wi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			freshHandler.obtainMessage(1, scanned).sendToTarget();
		}
	}

	/**
	 * Left empty: this screen ignores network and system parameter replies.
	 */
	@Override
	public void NetWorkParamsResult(long userid, String params) {

	}

	@Override
	public void SysGetParamsResult(long userid, String params) {
	}

	/**
	 * Forwards the device's result code as arg1 of message 2, where the handler decides whether to
	 * close the screen.
	 */
	@Override
	public void setWifiParamsResult(long userid, long request_code, int result) {
		if (device.getUserid() != userid) {
			return;
		}
		Message msg = freshHandler.obtainMessage(2, result, 1);
		freshHandler.sendMessage(msg);
	}

	/**
	 * Created while the activity is built on the main thread, so its messages are handled there.
	 * Message 0 refreshes the current settings, 1 replaces the scan list, and 2 reports a save
	 * result.
	 */
	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {

				hideProgressDialog();
				wifiChanalItem.setText(wifiModel.getChannel() + "");
				if (!TextUtils.isEmpty(wifiModel.getSsid())) {
					wifiNameItem.setText(wifiModel.getSsid());
					wifiStatusItem.setText(getResources().getString(R.string.connected));
				} else {
					wifiNameItem.setText(getResources().getString(R.string.wifi_no_safe));
					wifiStatusItem.setText(getResources().getString(R.string.wifi_not_connected));
				}

				// There is no default branch, so an unknown auth type leaves the security label as
				// it was.
				switch (wifiModel.getAuthtype()) {
				case NO:
					wifiSafeItem.setText(getResources().getString(R.string.wifi_no_safe));
					break;
				case WEP:
					wifiSafeItem.setText("WEP");
					break;
				case WPA_PSK_AES:
					wifiSafeItem.setText("WPA_PSK(AES)");
					break;
				case WPA_PSK_TKIP:
					wifiSafeItem.setText("WPA_PSK(TKIP)");
					break;
				case WPA2_PSK_AES:
					wifiSafeItem.setText("WPA2_PSK(AES)");
					break;
				case WPA2_PSK_TKIP:
					wifiSafeItem.setText("WPA2_PSK(TKIP)");
					break;
				}
			} else if (msg.what == 1) {
				hideProgressDialog();
				wifiList.clear();
				// The cast holds because WifiScanResult is the only place that posts message 1,
				// and it always attaches a List<WifiModel>.
				wifiList.addAll((List<WifiModel>) msg.obj);
				wifiAdapter.notifyDataSetChanged();

				wifiListView.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				// Result 1 shows the success toast and closes the screen, 0 shows a failure toast,
				// and any other value is ignored.
				if (msg.arg1 == 1) {
					showToast(getResources().getString(R.string.wifi_set_success));
					finish();
				} else if (msg.arg1 == 0) {
					showToast(getResources().getString(R.string.wifi_set_failed));
				}
			}
		}
	};

}
