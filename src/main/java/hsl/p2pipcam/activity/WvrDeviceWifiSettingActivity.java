/*
 * Shows a device's current Wi‑Fi settings, lets the user scan for networks and pick one, and sends
 * the chosen network with a channel and password back to the device. onCreate registers this
 * activity as the manager's WifiListener and asks for the current parameters. The listener
 * callbacks turn each device reply into a message for freshHandler, which updates the views on the
 * main thread. The manage button starts a scan that fills the list. Tapping a row makes that
 * network the shared wifiModel, and function() checks the input and sends wifiModel as JSON
 * through setDeviceWifiParam.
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
import android.widget.ScrollView;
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

public class WvrDeviceWifiSettingActivity extends BaseActivity implements
		View.OnClickListener, WifiListener, AdapterView.OnItemClickListener {

	private Device device;
	private DeviceManager deviceManager;

	private TextView wifiNameItem;
	private TextView wifiStatusItem;
	private TextView wifiSafeItem;
	private TextView wifiSigalItem;
	private EditText wifiChanalItem;
	private LinearLayout sigalview;
	private RelativeLayout manageWifiBtn;

	private LinearLayout wifiPwdView;
	private EditText wifiPwdItem;
	private CheckBox showItem;

	private MyListView wifiListView;

	private ScrollView scrollView1;
	
	private WifiAdapter wifiAdapter;

	/**
	 * Security codes shared by the scan list's "security" field and the parameters' "encrypt"
	 * field. The switches in onItemClick and freshHandler turn each code into a label, and
	 * function() treats NO (0) as the only code that needs no password.
	 */
	private final int NO = 0;
	private final int WEP = 1;
	private final int WPA_PSK_AES = 2;
	private final int WPA_PSK_TKIP = 3;
	private final int WPA2_PSK_AES = 4;
	private final int WPA2_PSK_TKIP = 5;

	/**
	 * Holds the device's current settings after WifiGetParamsResult and is replaced by the tapped
	 * network in onItemClick; function() builds the outgoing JSON from it.
	 */
	private WifiModel wifiModel = new WifiModel();

	private List<WifiModel> wifiList = new ArrayList<WifiModel>();

	/**
	 * Set only by a row tap; until then function() sends nothing, so settings loaded from the
	 * device are not sent back unchanged.
	 */
	private boolean isSelectedWifi = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_device_wifi_setting_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// The listener is registered before getWifiParam is called so that the reply reaches this
		// activity.
		deviceManager.setWifiListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		showProgressDialog(getResources().getString(R.string.wifi_getparams));
		// The request goes out before initViews looks up the views. This works because the reply
		// touches views only through freshHandler, whose messages are handled on the main thread
		// after onCreate has returned.
		device.getWifiParam();
		initViews();
	}
	
	/**
	 * Nothing is sent until a scanned network is picked and the channel is non-empty, along with
	 * the password unless the network is open.
	 */
	@Override
	protected void function() {
		if (!isSelectedWifi) {
			showToast(getResources().getString(R.string.wifi_setting_no_change));
			return;
		}

		if (TextUtils.isEmpty(wifiChanalItem.getText().toString())) {
			showToast(getResources().getString(R.string.wifi_channel_show));
			return;
		}

		// The password is trimmed before the check and before it is stored, so a password of only
		// spaces counts as empty on a secured network. For an open network (security 0) an empty
		// value is accepted and sent.
		String pwdValue = wifiPwdItem.getText().toString().trim();
		if (wifiModel.getSecurity() != NO && TextUtils.isEmpty(pwdValue)) {
			showToast(getResources().getString(R.string.pwd_no_empty));
			return;
		}
		// The typed values go into wifiModel, which here is the network picked in onItemClick.
		// Example: a channel field of " 6 " is trimmed and parsed to 6.
		wifiModel.setWpa_psk(pwdValue);
		wifiModel.setChannel(Integer.parseInt(wifiChanalItem.getText().toString().trim()));
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ssid", wifiModel.getSsid());
			jsonObject.put("channel", wifiModel.getChannel());
			jsonObject.put("mode", wifiModel.getMode());
			// enable is always sent as 1, while ssid, mode and encrypt come from the picked scan
			// entry.
			jsonObject.put("enable", 1);
			jsonObject.put("wpa_psk", wifiModel.getWpa_psk());
			jsonObject.put("encrypt", wifiModel.getSecurity()); // security and authtype values are the same
			device.setDeviceWifiParam(jsonObject.toString());
			// Success is shown and the screen closes as soon as the request is handed to the
			// device, without waiting for setWifiParamsResult.
			showToast(getResources().getString(R.string.wifi_set_success));
			finish();
		} catch (Exception e) {
			showToast(getResources().getString(R.string.wifi_set_failed));
			e.printStackTrace();
		}
	}

	private void initViews() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.setting_wifi));
		
		setBackText(getResources().getString(R.string.back));
		
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		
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
		
		// The adapter is built over wifiList, so freshHandler refreshes it by refilling that same
		// list and calling notifyDataSetChanged.
		wifiAdapter = new WifiAdapter(this, wifiList);
		wifiListView.setAdapter(wifiAdapter);
		
		wifiListView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// Copies the row's security code into authtype, which the switch below reads, and makes
		// the row the model that function() will send. The channel field is prefilled from the
		// scan so the user can edit it.
		isSelectedWifi = true;
		WifiModel wifiModel = (WifiModel) parent.getItemAtPosition(position);
		wifiModel.setAuthtype(wifiModel.getSecurity());
		this.wifiModel = wifiModel;
		wifiChanalItem.setText("" + wifiModel.getChannel());
		
		// An empty SSID shows the no-security text as the name and a not-connected status; any
		// other SSID is shown as connected.
		if (TextUtils.isEmpty(wifiModel.getSsid())) {
			wifiNameItem.setText(getResources().getString(R.string.wifi_no_safe));
			wifiStatusItem.setText(getResources().getString(R.string.wifi_not_connected));
		} else {
			wifiNameItem.setText(wifiModel.getSsid());
			wifiStatusItem.setText(getResources().getString(R.string.connected));
		}
		
		// Open networks (code 0) hide the password field. Every other code shows it, and an
		// unknown code keeps the previous security label.
		switch (wifiModel.getAuthtype()) {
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
			break;
		}
		
		scrollView1.scrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manager_wifi_btn:
			// The progress dialog is hidden once the list from WifiScanResult reaches
			// freshHandler.
			showProgressDialog(getResources().getString(R.string.wifi_scanning));
			device.getWifiList();
			break;
		case R.id.wifi_cbox_show_pwd:
			// When checked the password shows as plain text; when unchecked it is masked again.
			if (showItem.isChecked()) {
				wifiPwdItem.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			else
			{
				wifiPwdItem.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void WifiGetParamsResult(long userID, String result) {
		if (userID == device.getUserid()) {
			// A missing key or a wrong type throws JSONException before any message is posted, so
			// the views are not refreshed and the progress dialog from onCreate stays shown.
			try {
				JSONObject jsonObject = new JSONObject(result);
				wifiModel.setChannel(jsonObject.getInt("channel"));
				wifiModel.setEnable(jsonObject.getInt("enable"));
				wifiModel.setEncryp(jsonObject.getInt("encrypt"));
				// ssid is read with get().toString(), so a value that is not a string is accepted
				// and shown in its text form.
				wifiModel.setSsid(jsonObject.get("ssid").toString());
				wifiModel.setMode(jsonObject.getInt("mode"));
				wifiModel.setWpa_psk(jsonObject.getString("wpa_psk"));
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void WifiScanResult(long userID, String result) {
		if (userID == device.getUserid()) {
			List<WifiModel> scanList = new ArrayList<WifiModel>();
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("ap_list");
				// Entries are collected here and replace the adapter's list on the main thread.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					WifiModel wifiModel = new WifiModel();
					wifiModel.setSsid(json.getString("ssid"));
					wifiModel.setChannel(json.getInt("channel"));
					wifiModel.setSecurity(json.getInt("security"));
					wifiModel.setDbm0(json.getString("dbm0"));
					wifiModel.setMac(json.getString("mac"));
					wifiModel.setMode(json.getInt("mode"));
					wifiModel.setDbm1(json.getString("dbm1"));
					scanList.add(wifiModel);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The message is posted even after a JSONException, so entries parsed before the bad
			// one are still listed and the dialog is hidden.
			freshHandler.obtainMessage(1, scanList).sendToTarget();
		}
	}

	@Override
	public void setWifiParamsResult(long userID, long requestID, int errorCode) {
		if (device.getUserid() != userID)
			return;
		// The device's error code travels as arg1, with arg2 fixed at 1. freshHandler treats an
		// arg1 of 1 as success and 0 as failure, and shows nothing for any other value.
		Message msg = freshHandler.obtainMessage(2, errorCode, 1);
		freshHandler.sendMessage(msg);
	}

	@Override
	public void SysGetParamsResult(long userid, String strResult) {
		
	}

	@Override
	public void NetWorkParamsResult(long userid, String strResult) {
		
	}

	/**
	 * @category 刷新WIFI界面的Handler
	 */
	private Handler freshHandler = new Handler() {

		// Dispatches on msg.what. 0 applies the parameters loaded into wifiModel, 1 swaps in the
		// scanned list carried in msg.obj, and 2 reports a settings write. The Handler is built
		// without an explicit Looper, so it runs on the thread that constructed the activity.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				wifiChanalItem.setText(wifiModel.getChannel() + "");
				
				if (TextUtils.isEmpty(wifiModel.getSsid())) {
					wifiNameItem.setText(getResources().getString(R.string.wifi_no_safe));
					wifiStatusItem.setText(getResources().getString(R.string.wifi_not_connected));
				} else {
					wifiNameItem.setText(wifiModel.getSsid());
					wifiStatusItem.setText(getResources().getString(
							R.string.connected));
				}

				// Reads encryp, the value filled from "encrypt", rather than the scan's security.
				// An unknown code leaves the label unchanged.
				switch (wifiModel.getEncryp()) {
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
				default:
					break;
				}
			} else if (msg.what == 1) {
				hideProgressDialog();
				// The list is cleared and refilled in place because the adapter was built over it.
				// The cast matches what WifiScanResult posts.
				wifiList.clear();
				wifiList.addAll((List<WifiModel>) msg.obj);
				wifiAdapter.notifyDataSetChanged();
				wifiListView.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				if (msg.arg1 == 1) {
					showToast(getResources().getString(R.string.wifi_set_success));
					finish();
				} else if (msg.arg1 == 0) {
					showToast(getResources().getString(R.string.wifi_set_failed));
				}
			} 
		};
	};
}
