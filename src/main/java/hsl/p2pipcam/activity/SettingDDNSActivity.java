/*
 * Loads a device's DDNS settings, shows them in a form, lets the user pick a DDNS service from a
 * popup list and edit the credentials, and sends the result back to the device as JSON. onCreate
 * registers this activity as the DDNS listener, requests the parameters, shows a progress dialog
 * and queues a 5-second fallback that hides it. The listener callbacks pass their results to
 * freshHandler, which updates the views or finishes the screen on a successful save. ddnsModel is
 * the state shared by the popup choices, the loaded values and the save in function().
 */
package hsl.p2pipcam.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.DdnsModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.DdnsListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDDNSActivity extends BaseActivity implements
		DdnsListener, View.OnClickListener {

	/**
	 * Found from the "did" intent extra; its getUserid() is compared with each callback's uid so
	 * that results for other devices are ignored.
	 */
	private Device device;
	private DeviceManager deviceManager;
	private PopupWindow dhcpPopWindow = null;
	private ImageButton ddnsServerNumBtn;
	private LinearLayout show_item;
	private EditText ddnsServerNumItem;
	private EditText ddnsUserItem;
	private EditText ddnsPasswdItem;
	private EditText doMainItem;
	private EditText proxyServerItem;
	private EditText proxyPortItem;
	/**
	 * Holds the service code, credentials, host and proxy server and port; ddnsGetParamsResult and
	 * the popup choices fill it, and function() reads it when saving.
	 */
	private DdnsModel ddnsModel = new DdnsModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_nas_ddns_screen);
		initView();
		// The popup must be built here, because onClick calls showAsDropDown on dhcpPopWindow when
		// it is not showing.
		showNetworkPopWindow();
		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setDdnsListener(this);
		device = deviceManager.getDevice(did);
		device.getDdnsParam();
		showProgressDialog(getResources().getString(
				R.string.having_get_alias_info));
		// what 1 only hides the dialog, so if no reply arrives within 5000 ms the form stays empty
		// but usable; if the reply came first, this does nothing visible.
		freshHandler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered and pending messages, including the delayed timeout, are
		// dropped so that nothing updates views after destruction.
		deviceManager.setDdnsListener(null);
		freshHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.ddns_setting_lable));
		setBackText(getResources().getString(R.string.back));
		ddnsServerNumBtn = (ImageButton) findViewById(R.id.nas_ddns_servernum_imgbtn);
		ddnsServerNumItem = (EditText) findViewById(R.id.nas_ddns_servernum);
		ddnsUserItem = (EditText) findViewById(R.id.nas_ddns_username_edt);
		ddnsPasswdItem = (EditText) findViewById(R.id.nas_ddns_pwd_edt);
		doMainItem = (EditText) findViewById(R.id.nas_ddns_second_leval_domain_edt);
		proxyServerItem = (EditText) findViewById(R.id.nas_ddns_server_edt);
		proxyPortItem = (EditText) findViewById(R.id.nas_ddns_port_edt);
		show_item = (LinearLayout) findViewById(R.id.show_item);
		ddnsServerNumBtn.setOnClickListener(this);

	}

	@Override
	protected void function() {
		// Only user, password and host come from the form; proxy_svr and proxy_port are taken from
		// ddnsModel as loaded, not from proxyServerItem or proxyPortItem.
		String ddnsUserName = ddnsUserItem.getText().toString();
		String ddnsPwd = ddnsPasswdItem.getText().toString();
		String hostname = doMainItem.getText().toString();
		ddnsModel.setDdnsUserName(ddnsUserName);
		ddnsModel.setDdnsPwd(ddnsPwd);
		ddnsModel.setHostname(hostname);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("service", ddnsModel.getDdnsservice());
			jsonObject.put("user",ddnsModel.getDdnsUserName());
			jsonObject.put("pwd",ddnsModel.getDdnsPwd());
			jsonObject.put("host",ddnsModel.getHostname());
			// mode is always sent as 1.
			jsonObject.put("mode",1);
			jsonObject.put("proxy_svr",ddnsModel.getDdnsServer());
			jsonObject.put("proxy_port",ddnsModel.getDdnsPort());
			// The save outcome arrives later through setDdnsParamsResult; the catch below covers
			// only the building of the JSON.
			device.setDdnsParam(jsonObject.toString());
		} catch (JSONException e) {
			showToast(getResources().getString(
					R.string.alias_setting_failes));
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The header image button toggles the popup; the branches below handle buttons inside the
		// popup, which share this listener.
		if (id == R.id.nas_ddns_servernum_imgbtn) {
			if (dhcpPopWindow != null && dhcpPopWindow.isShowing()) {
				dhcpPopWindow.dismiss();
			} else {
				// The offsets shift the popup 160 pixels left and 4 down from the button's
				// lower-left corner.
				dhcpPopWindow.showAsDropDown(ddnsServerNumBtn, -160, 4);
			}
		}
		// Only three popup buttons are matched, each mapped to a service code: "no service" is 0,
		// the next is 2, and the last is 20. Choosing the last, for example, sets its label,
		// blanks the credentials, stores 20, shows the fields and closes the popup.
		if(id == R.id.no_ddns_server){
			ddnsServerNumItem.setText(getResources().getString(R.string.no_ddns_service));
			clearData();
			ddnsModel.setDdnsservice(0);
			showView();
			dhcpPopWindow.dismiss();
		}else if(id == R.id.ddorg_noip_ddns_service){
			ddnsServerNumItem.setText(getResources().getString(R.string.ddorg_noip_ddns_service));
			clearData();
			ddnsModel.setDdnsservice(2);
			showView();
			dhcpPopWindow.dismiss();
		}else if(id == R.id.noip_ddns_service){
			ddnsServerNumItem.setText(getResources().getString(R.string.noip_ddns_service));
			clearData();
			ddnsModel.setDdnsservice(20);
			showView();
			dhcpPopWindow.dismiss();
		}
	}
	
	
	/**
	 * Blanks both the form and the model so that credentials typed for one service are not sent
	 * with another.
	 */
	private void clearData(){
		ddnsUserItem.setText("");
		ddnsPasswdItem.setText("");
		doMainItem.setText("");
		ddnsModel.setDdnsUserName("");
		ddnsModel.setDdnsPwd("");
		ddnsModel.setHostname("");
	}
	
	
	/**
	 * The credential fields are hidden only for service code 0; any other code, including unknown
	 * ones, shows them.
	 */
	private void showView(){
		if(ddnsModel.getDdnsservice() == 0){
			show_item.setVisibility(View.GONE);
		}else{
			show_item.setVisibility(View.VISIBLE);
		}
	}

	
	
	
	private void showNetworkPopWindow() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.setting_nas_ddns_popwindow, null);
		Button no_ddns_server_btn = (Button) layout
				.findViewById(R.id.no_ddns_server);
		Button ddorg_noip_ddns_service_btn = (Button) layout
				.findViewById(R.id.ddorg_noip_ddns_service);
		Button noip_ddns_service_btn = (Button) layout
				.findViewById(R.id.noip_ddns_service);
		Button org_ddns_service_dd_btn = (Button) layout
				.findViewById(R.id.org_ddns_service_dd);
		Button org_ddns_service_btn = (Button) layout
				.findViewById(R.id.org_ddns_service);;
		Button nas_ddns_retain01_btn = (Button) layout
				.findViewById(R.id.nas_ddns_retain01);;
		Button nas_ddns_ssee_dyndns_btn = (Button) layout
				.findViewById(R.id.nas_ddns_ssee_dyndns);
		Button nas_ddns_ssee_statdns_btn = (Button) layout
				.findViewById(R.id.nas_ddns_ssee_statdns);
		Button nas_ddns_jejj_btn = (Button) layout
				.findViewById(R.id.nas_ddns_jejj);

		// Every popup button routes to onClick, which acts only on the three IDs it matches.
		no_ddns_server_btn.setOnClickListener(this);
		ddorg_noip_ddns_service_btn.setOnClickListener(this);
		noip_ddns_service_btn.setOnClickListener(this);
		org_ddns_service_dd_btn.setOnClickListener(this);
		org_ddns_service_btn.setOnClickListener(this);
		nas_ddns_retain01_btn.setOnClickListener(this);
		nas_ddns_ssee_dyndns_btn.setOnClickListener(this);
		nas_ddns_ssee_statdns_btn.setOnClickListener(this);
		nas_ddns_jejj_btn.setOnClickListener(this);

		dhcpPopWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dhcpPopWindow.setFocusable(true);
		// Focusable and outside-touchable with a background set, the popup closes on taps outside
		// it and takes key input while open.
		dhcpPopWindow.setOutsideTouchable(true);
		// fully transparent background
		ColorDrawable dw = new ColorDrawable(00000);
		dhcpPopWindow.setBackgroundDrawable(dw);

		dhcpPopWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						dhcpPopWindow.dismiss();
					}
				});

		dhcpPopWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the popup process the touch normally after this check.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dhcpPopWindow.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Message codes: 0 means the parameters were loaded, so fill the form; 1 is the load timeout;
	 * 2 carries the save result in arg1, where 1 shows success and closes the screen and 0 shows a
	 * failure toast.
	 */
	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				setValueView();
			} else if (msg.what == 1) {
				hideProgressDialog();
			} else if (msg.what == 2) {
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

	private void setValueView() {
		ddnsUserItem.setText(ddnsModel.getDdnsUserName());
		ddnsPasswdItem.setText(ddnsModel.getDdnsPwd());
		doMainItem.setText(ddnsModel.getHostname());
		proxyServerItem.setText(ddnsModel.getDdnsServer());
		// Appending "" makes the int port a String, so setText shows the number instead of
		// treating it as a resource ID.
		proxyPortItem.setText(ddnsModel.getDdnsPort()+"");
		switch (ddnsModel.getDdnsservice()) {
		case 0:
			ddnsServerNumItem.setText(getResources().getString(R.string.no_ddns_service));
			break;
		case 2:
			ddnsServerNumItem.setText(getResources().getString(R.string.ddorg_noip_ddns_service));
			break;
		case 20:
			ddnsServerNumItem.setText(getResources().getString(R.string.noip_ddns_service));
			break;
		// Any code other than 0, 2 or 20 is shown with the forbid label.
		default:
			ddnsServerNumItem.setText(getResources().getString(R.string.forbid_ddns_service));
			break;
		}
		showView();
	}

	@Override
	public void ddnsGetParamsResult(long uid, String params) {
		if (uid == device.getUserid()) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				ddnsModel.setDdnsservice(jsonObject.getInt("service"));
				ddnsModel.setDdnsUserName(jsonObject.getString("user"));
				ddnsModel.setDdnsPwd(jsonObject.getString("pwd"));
				ddnsModel.setHostname(jsonObject.getString("host"));
				ddnsModel.setDdnsServer(jsonObject.getString("proxy_svr"));
				ddnsModel.setDdnsPort(jsonObject.getInt("proxy_port"));
				ddnsModel.setDdnsStatus(jsonObject.getInt("ddns_status"));
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setDdnsParamsResult(long uid, long requestId, int result) {
		if (uid == device.getUserid()) {
			// The device's result code becomes arg1 of message 2, so values other than 0 or 1
			// produce no toast.
			Message msg = freshHandler.obtainMessage(2, result, 0);
			freshHandler.sendMessage(msg);
		}
	}
}
