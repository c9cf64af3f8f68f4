/*
 * Shows a camera device's current Wi-Fi settings and lets the user pick a network from either the
 * device's own scan or the phone's scan. The picked network is then sent to the device as JSON.
 * onCreate looks the device up by the "did" extra, registers this activity as the manager's
 * WifiListener and asks the device for its network, Wi-Fi and alias parameters and its Wi-Fi list.
 * The listener callbacks write into the shared wifiModel and wifiList, then post to freshHandler,
 * which updates the views: message 0 refreshes the details, 1 shows the scan list and 2 reports
 * the result of saving. function validates the edited model, and showExitDialog serialises it and
 * passes it to setDeviceWifiParam.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import hsl.p2pipcam.util.SortComparator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingWifiActivity extends BaseActivity implements
		View.OnClickListener, WifiListener, AdapterView.OnItemClickListener {

	private EditText wifiChanalItem; // 信道
	private TextView wifiSigalItem; // 信号强度
	private TextView wifiNameItem; // wifi名称
	private TextView wifiStatusItem; // 状态
	private TextView wifiSafeItem; // 安全模式
	private TextView wifimacItme; // Mac地址
	private TextView wifiIpItme; // ip地址
	private EditText wifiPwdItem; // 密码
	private CheckBox showItem; // 密码显示/隐藏
	private MyListView wifiListView;
	private RelativeLayout manageWifiBtn;// 搜索无线网络
	private ScrollView scrollView1;
	private RelativeLayout localManageWifiBtn; // 查看本地网络按钮
	private LinearLayout sigalview, wifiPwdView;
	private DeviceManager deviceManager;

	private Device device;
	/**
	 * Security codes 0 to 5, matching the authtype and security values used by the switches in
	 * onItemClick and freshHandler and by the capability matching in getLocalWifiList.
	 */
	private final int NO = 0;
	private final int WEP = 1;
	private final int WPA_PSK_AES = 2;
	private final int WPA_PSK_TKIP = 3;
	private final int WPA2_PSK_AES = 4;
	private final int WPA2_PSK_TKIP = 5;

	/**
	 * Starts blank and is filled by WifiGetParamsResult; onItemClick replaces it with the tapped
	 * list entry, so later callbacks and function write into that entry.
	 */
	private WifiModel wifiModel = new WifiModel();
	/**
	 * The same list instance is handed to wifiAdapter, so it is only cleared and refilled in place
	 * and must be followed by notifyDataSetChanged.
	 */
	private List<WifiModel> wifiList=new ArrayList<WifiModel>();
	private WifiAdapter wifiAdapter;
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private List<ScanResult> mWifiList;
	private List<WifiConfiguration> mWifiConfiguration;
	/**
	 * Set only in onItemClick; until then function refuses to save.
	 */
	private boolean isSelectedWifi=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_wifi_screen);

		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// Paired with the null listener set in onDestroy, so the manager stops calling back into a
		// destroyed activity.
		deviceManager.setWifiListener(this);

		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		// With no matching device the activity finishes before initViews, so no view field is ever
		// set.
		if (device != null) {
			// The dialog is hidden by freshHandler on message 0 or 1, whichever arrives first.
			showProgressDialog(getResources().getString(R.string.wifi_getparams));
			device.getNetworkParam();
			device.getWifiParam();
			device.getAliasParam();
			device.getWifiList();
			initViews();
			mWifiManager = (WifiManager) SettingWifiActivity.this.getSystemService(Context.WIFI_SERVICE);
			mWifiInfo = mWifiManager.getConnectionInfo();
		} else {
			this.finish();
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the registration made in onCreate before the activity is torn down.
		deviceManager.setWifiListener(null);
		super.onDestroy();
	}

	/** 对字符串进行URL编码：数字和字母保留，空格转为+，其余字符转为%xx */
	protected String encodeURLString(String str) {
		if (str != null) {
			StringBuffer strRet = new StringBuffer();
			try {
				for (int i = 0; i < str.length(); i++) {
					// Letters and digits pass through, a space becomes "+", and everything else
					// becomes "%" plus lowercase hex, so "a b!" gives "a+b%21".
					int ch = str.charAt(i);
					if (('0' <= ch && ch <= '9') || ('A' <= ch && ch <= 'Z')
							|| ('a' <= ch && ch <= 'z')) {
						strRet.append((char) ch);
					} else if (ch == ' ') {
						strRet.append("+");
					} else {
						strRet.append("%");
						// Pads single hex digits, so a tab (9) becomes "%09"; codes above 255
						// produce more than two digits, for example 'é' (233) gives "%e9".
						if (ch <= 15)
							strRet.append("0");
						strRet.append(Integer.toHexString(ch));
					}
				}
			} catch (Exception e) {
			}
			return strRet.toString();
		} else {
			return null;
		}

	}
	
	/**
	 * The checks run in order: a network must have been picked, the channel must be filled in, the
	 * encoded password must fit and a secured network needs a password; only then is the model
	 * updated and the dialog shown.
	 */
	@Override
	protected void function() {

		if(!isSelectedWifi){
			showToast(getResources().getString(R.string.wifi_setting_no_change));
			return;
		}
		if (TextUtils.isEmpty(wifiChanalItem.getText().toString())) {
			showToast(getResources().getString(R.string.wifi_channel_show));
			return;
		}
		String wifiPwdstr = wifiPwdItem.getText().toString();
		try {
			// The password is URL-encoded before the length check, so the limit applies to the
			// encoded form: "p@ss" becomes "p%40ss", which is 6 bytes, and the encoded text is
			// what gets stored.
			wifiPwdstr = URLEncoder.encode(wifiPwdstr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// More than 31 encoded bytes is rejected and the field is cleared, so the user has to
		// retype it.
		if (wifiPwdstr.getBytes().length > 31) {
			showToast(getStringText(R.string.wifi_pwd_show));
			wifiPwdItem.setText("");
			return;
		}

		// Authtype 0 clears both keys; WEP stores the password in key1; every other authtype,
		// including unknown codes, stores it in wpa_psk.
		if (wifiModel.getAuthtype() == 0) {
			wifiModel.setWpa_psk("");
			wifiModel.setKey1("");
		} else {
			if (TextUtils.isEmpty(wifiPwdstr)) {
				showToast(getResources().getString(R.string.pwd_no_empty));
				return;
			} else {
				if (wifiModel.getAuthtype() == WEP) {
					wifiModel.setKey1(wifiPwdstr);
				} else {
					wifiModel.setWpa_psk(wifiPwdstr);
				}
			}
		}
		
		// The channel typed by the user overrides the one copied from the selected entry.
		wifiModel.setChannel(Integer.parseInt(wifiChanalItem.getText()
				.toString().trim()));

		showExitDialog();
	}

	/**
	 * The positive button writes every wifiModel field under the key names the device reads back
	 * in WifiGetParamsResult; the negative button has no listener and only dismisses.
	 */
	private void showExitDialog() {

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.exit_show);
		b.setMessage(R.string.wifi_set_dialog);
		b.setPositiveButton(R.string.wifi_dialog_join,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							JSONObject jo = new JSONObject();
							jo.put("enable", wifiModel.getEnable());
							jo.put("ssid", wifiModel.getSsid());
							jo.put("channel", wifiModel.getChannel());
							jo.put("mode", wifiModel.getMode());
							jo.put("authtype", wifiModel.getAuthtype());
							jo.put("encrypt", wifiModel.getEncryp());
							jo.put("keyformat", wifiModel.getKeyformat());
							jo.put("defkey", wifiModel.getDefkey());
							jo.put("key1", wifiModel.getKey1());
							jo.put("key2", wifiModel.getKey2());
							jo.put("key3", wifiModel.getKey3());
							jo.put("key4", wifiModel.getKey4());
							jo.put("key1_bits", wifiModel.getKey1_bits());
							jo.put("key2_bits", wifiModel.getKey2_bits());
							jo.put("key3_bits", wifiModel.getKey3_bits());
							jo.put("key4_bits", wifiModel.getKey4_bits());
							jo.put("wpa_psk", wifiModel.getWpa_psk());
							// Success or failure is shown later, when setWifiParamsResult posts
							// message 2; only a JSON error shows the failure toast here.
							device.setDeviceWifiParam(jo.toString());
						} catch (Exception e) {
							showToast(getResources().getString(R.string.wifi_set_failed));
							e.printStackTrace();
						}

					}
				});
		b.setNegativeButton(R.string.wifi_dialog_give, null);
		b.create().show();
	}

	/**
	 * The adapter wraps wifiList directly, which is why the scan methods mutate that list rather
	 * than replacing it.
	 */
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
		wifimacItme = (TextView) findViewById(R.id.wifi_tv_mac);
		wifiChanalItem = (EditText) findViewById(R.id.wifi_chanal);
		manageWifiBtn = (RelativeLayout) findViewById(R.id.manager_wifi_btn);
		localManageWifiBtn = (RelativeLayout) findViewById(R.id.local_manager_wifi_btn);
		wifiPwdView = (LinearLayout) findViewById(R.id.wifi_pwd_view);
		wifiPwdItem = (EditText) findViewById(R.id.wifi_edit_pwd);
		showItem = (CheckBox) findViewById(R.id.wifi_cbox_show_pwd);
		wifiIpItme = (TextView) findViewById(R.id.wifi_tv_ip);

		manageWifiBtn.setOnClickListener(this);
		localManageWifiBtn.setOnClickListener(this);
		showItem.setOnClickListener(this);

		wifiListView = (MyListView) findViewById(R.id.wifi_listview);
		wifiAdapter = new WifiAdapter(this, wifiList);
		wifiListView.setAdapter(wifiAdapter);
		wifiListView.setOnItemClickListener(this);
	}

	/**
	 * The tapped object itself becomes wifiModel, so fields not set by the scan keep WifiModel's
	 * defaults rather than the values read from the device.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		isSelectedWifi=true;
		WifiModel wifi = (WifiModel) parent.getItemAtPosition(position);
		// Scan entries carry a security code, but the settings JSON sends authtype, so the code is
		// copied across; for example a phone-scanned WPA2 CCMP network gets 4 and shows
		// "WPA2_PSK(AES)".
		wifi.setAuthtype(wifi.getSecurity());
		wifiModel = wifi;
		wifiChanalItem.setText("" + wifi.getChannel());
		// An empty SSID shows the wifi_no_safe label in place of the name and the MAC.
		if (!TextUtils.isEmpty(wifi.getSsid())) {
			wifiNameItem.setText(wifi.getSsid());
			wifiStatusItem.setText(getResources().getString(R.string.wifi_not_connected));
			wifimacItme.setText(wifi.getMac());
		} else {
			wifimacItme.setText(getResources().getString(R.string.wifi_no_safe));
			wifiNameItem.setText(getResources().getString(R.string.wifi_no_safe));
			wifiStatusItem.setText(getResources().getString(R.string.wifi_not_connected));
		}

		// Code 0 hides the password box; an unknown code shows it but leaves the previous security
		// text in place.
		switch (wifi.getAuthtype()) {
		case 0:
			wifiPwdView.setVisibility(View.GONE);
			wifiSafeItem.setText(getResources().getString(R.string.wifi_no_safe));
			break;
		case 1:
			wifiSafeItem.setText("WEP");
			wifiPwdView.setVisibility(View.VISIBLE);

			break;
		case 2:
			wifiSafeItem.setText("WPA_PSK(AES)");
			wifiPwdView.setVisibility(View.VISIBLE);
			break;

		case 3:
			wifiSafeItem.setText("WPA_PSK(TKIP)");
			wifiPwdView.setVisibility(View.VISIBLE);
			break;
		case 4:
			wifiSafeItem.setText("WPA2_PSK(AES)");
			wifiPwdView.setVisibility(View.VISIBLE);
			break;
		case 5:
			wifiSafeItem.setText("WPA2_PSK(TKIP)");
			wifiPwdView.setVisibility(View.VISIBLE);
			break;
		default:
			wifiPwdView.setVisibility(View.VISIBLE);
			break;
		}
		// Jumps back to the top so the updated details are in view after tapping an entry lower
		// down the list.
		scrollView1.scrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击查看WIFI设备周围的无线网络
		case R.id.manager_wifi_btn:
			showProgressDialog(getResources().getString(R.string.wifi_scanning));
			// The list is cleared before the request because WifiScanResult appends to it.
			wifiList.clear();
			device.getWifiList();
			break;
		// 点击查看手机所在无线网络
		case R.id.local_manager_wifi_btn:
			getLocalWifiList();
			break;
		case R.id.wifi_cbox_show_pwd:
			// When checked the password is shown as plain text; otherwise it is masked again.
			if (showItem.isChecked()) {
				wifiPwdItem.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				wifiPwdItem.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		default:
			break;
		}
	}

	// 点击本地无线网络按钮搜索网络，并显示在listview上
		private void getLocalWifiList() {
			// When the phone's Wi-Fi is off nothing happens and no dialog appears.
			if (mWifiManager.isWifiEnabled()) {
				wifiList.clear();
				showProgressDialog(getResources().getString(R.string.wifi_getparams));
				// startScan only requests a scan; getScanResults returns the most recent results
				// already available, not necessarily those of this request.
				mWifiManager.startScan();
				mWifiList = mWifiManager.getScanResults();
				mWifiConfiguration = mWifiManager.getConfiguredNetworks();
				for (int i = 0; i < mWifiList.size(); i++) {
					ScanResult mScanResult = mWifiList.get(i);
					WifiModel mWifiModel = new WifiModel();
					// Tags each phone-scanned entry with this camera's device ID.
					mWifiModel.setDid(device.getDeviceModel().getDevID());
					mWifiModel.setSsid(mScanResult.SSID);
					// The phone's own scan reports the frequency in MHz (for example 2437), so it
					// is converted to a channel number.
					mWifiModel.setChannel(frequencyToChannel(mScanResult.frequency));
					// Maps the RSSI onto 100 levels (0 to 99) and stores it as text in dbm0, the
					// same field the device scan fills.
					mWifiModel.setDbm0(String.valueOf(WifiManager
							.calculateSignalLevel(mScanResult.level, 100)));
					mWifiModel.setMac(mScanResult.BSSID);

					int security = NO;
					// CCMP is tested before TKIP, so a network advertising both is shown as AES.
					// Anything not matched counts as NO.
					if (mScanResult.capabilities.contains("WPA2-PSK-CCMP")) {
						security = WPA2_PSK_AES;
					} else if (mScanResult.capabilities.contains("WPA-PSK-CCMP")) {
						security = WPA_PSK_AES;
					} else if (mScanResult.capabilities.contains("WPA2-PSK-TKIP")) {
						security = WPA2_PSK_TKIP;
					} else if (mScanResult.capabilities.contains("WPA-PSK-TKIP")) {
						security = WPA_PSK_TKIP;
					} else if (mScanResult.capabilities.contains("WEP")) {
						security = WEP;
					} else {
						security = NO;
					}
					mWifiModel.setSecurity(security);
					wifiList.add(mWifiModel);

				}
				wifiAdapter.notifyDataSetChanged();
				hideProgressDialog();
				wifiListView.setVisibility(View.VISIBLE);
			}
		}

	/**
	 * Callbacks for other devices are ignored by comparing userid. A missing or mistyped key
	 * raises JSONException; the fields already set stay and no refresh is posted.
	 */
	@Override
	public void WifiGetParamsResult(long userid, String param) {
		if (userid == device.getUserid()) {
			try {
				JSONObject jo = new JSONObject(param);
				wifiModel.setEncryp(jo.getInt("encrypt"));
				wifiModel.setKeyformat(jo.getInt("keyformat"));
				wifiModel.setDefkey(jo.getInt("defkey"));
				wifiModel.setEnable(jo.getInt("enable"));
				// Using get(...).toString() accepts a non-string SSID value.
				wifiModel.setSsid(jo.get("ssid").toString());
				wifiModel.setChannel(jo.getInt("channel"));
				wifiModel.setMode(jo.getInt("mode"));
				wifiModel.setAuthtype(jo.getInt("authtype"));
				wifiModel.setKey1(jo.getString("key1"));
				wifiModel.setWpa_psk(jo.getString("wpa_psk"));
				wifiModel.setKey2(jo.getString("key2"));
				wifiModel.setKey3(jo.getString("key3"));
				wifiModel.setKey4(jo.getString("key4"));
				wifiModel.setKey1_bits(jo.getInt("key1_bits"));
				wifiModel.setKey2_bits(jo.getInt("key2_bits"));
				wifiModel.setKey3_bits(jo.getInt("key3_bits"));
				wifiModel.setKey4_bits(jo.getInt("key4_bits"));
				// View updates are handed to freshHandler rather than done here.
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void WifiScanResult(long userid, String param) {
		if (userid == device.getUserid()) {
			try {
				JSONArray ja = new JSONArray(param);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// This still refers to the field, because the local wifiModel below is only in
					// scope after its declaration; it copies the signal of the current network
					// from the matching entry.
					if (jo.getString("ssid").equals(wifiModel.getSsid())) {
						wifiModel.setDbm0(jo.getString("dbm0"));
					}

					WifiModel wifiModel = new WifiModel();
					wifiModel.setSsid(jo.getString("ssid"));
					wifiModel.setChannel(jo.getInt("channel"));
					wifiModel.setSecurity(jo.getInt("security"));
					wifiModel.setDbm0(jo.getString("dbm0"));
					wifiModel.setMac(jo.getString("mac"));
					wifiModel.setMode(jo.getInt("mode"));
					wifiModel.setDbm1(jo.getString("dbm1"));
					wifiList.add(wifiModel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sent even after a parse error, so entries parsed before the error are still shown
			// and the dialog is hidden.
			freshHandler.sendEmptyMessage(1);
		}

	}

	@Override
	public void setWifiParamsResult(long userid, long sessionid,
			int wifisetstatus) {
		if (device.getUserid() != userid)
			return;
		// The status travels in arg1; the handler treats 1 as success, 0 as failure and ignores
		// other values.
		Message msg = freshHandler.obtainMessage(2);
		msg.arg1 = wifisetstatus;
		msg.arg2 = 1;
		freshHandler.sendMessage(msg);	
	}

	@Override
	public void SysGetParamsResult(long userid, String param) {
		// Logs every payload, including those for other devices, before the userid check.
		System.out.println("params=========="+param);
		if (userid == device.getUserid()) {

			try {
				JSONObject jo = new JSONObject(param);
				wifiModel.setMac(jo.getString("wifimac"));
				freshHandler.sendEmptyMessage(0);

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
		
	}

	/**
	 * Only the "ip" key is read; JSON errors are swallowed and no refresh is posted.
	 */
	@Override
	public void NetWorkParamsResult(long userid, String param) {
		if (userid == device.getUserid()) {
			System.out.println("params=========="+param);
			try {
				JSONObject jo = new JSONObject(param);
				wifiModel.setIp(jo.getString("ip"));
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				
			}
		}
	}
	
	
	/**
	 * Converts MHz to channel numbers: 2484 gives 14, 2437 gives (2437-2407)/5 = 6, and 5180 gives
	 * (5180-5000)/5 = 36. Frequencies outside these ranges come back unchanged, so 5955 stays
	 * 5955.
	 */
	private int frequencyToChannel(int freq) {
		if (freq == 2484) {
			return 14;
		}
		if (freq >= 2412 && freq <= 2472) {
			return (freq - 2407) / 5;
		}
		if (freq >= 5000 && freq <= 5900) {
			return (freq - 5000) / 5;
		}
		return freq;
	}

	/**
	 * Sorts in place so the adapter sees the new order; only the device scan (message 1) is
	 * sorted, while the phone scan keeps scan order.
	 */
	private void sortlist(){
		SortComparator comp = new SortComparator();
		Collections.sort(wifiList,comp);
	}

	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs on the
	 * main looper, where the views can be changed.
	 */
	private Handler freshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A non-empty SSID is always shown as connected; an unknown authtype leaves the
			// security text unchanged.
			if (msg.what == 0) {
				hideProgressDialog();
				wifiChanalItem.setText("" + wifiModel.getChannel());

				if (!TextUtils.isEmpty(wifiModel.getSsid())) {
					wifiNameItem.setText(wifiModel.getSsid());
					wifiStatusItem.setText(getResources().getString(R.string.connected));
					wifimacItme.setText(wifiModel.getMac());
					wifiIpItme.setText(wifiModel.getIp());
				} else {
					wifiNameItem.setText(getResources().getString(R.string.wifi_no_safe));
					wifiStatusItem.setText(getResources().getString(R.string.wifi_not_connected));
				}

				switch (wifiModel.getAuthtype()) {
				case 0:
					wifiSafeItem.setText(getResources().getString(R.string.wifi_no_safe));
					break;
				case 1:
					wifiSafeItem.setText("WEP");
					break;
				case 2:
					wifiSafeItem.setText("WPA_PSK(AES)");
					break;
				case 3:
					wifiSafeItem.setText("WPA_PSK(TKIP)");
					break;
				case 4:
					wifiSafeItem.setText("WPA2_PSK(AES)");
					break;
				case 5:
					wifiSafeItem.setText("WPA2_PSK(TKIP)");
					break;
				default:
					break;
				}

			} else if (msg.what == 1) {
				// Sorts first so the adapter redraws in sorted order.
				sortlist();
				hideProgressDialog();
				wifiAdapter.notifyDataSetChanged();
				wifiListView.setVisibility(View.VISIBLE);

			}else if(msg.what == 2){
				// On success the activity closes; on failure it stays open so the user can try
				// again.
				if (msg.arg1 == 1) {
					showToast(getResources().getString(R.string.wifi_set_success));
					SettingWifiActivity.this.finish();
				} else if (msg.arg1 == 0) {
					showToast(getResources().getString(R.string.wifi_set_failed));
				} 
			}
		}
	};

}
