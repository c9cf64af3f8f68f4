/*
 * Shows a single check box for the device's telnet switch: the web parameters are requested on
 * start, and the reply, delivered through WWWListener, is kept as a JSONObject that drives the
 * box. Changes are sent back as that whole object with only "telnet" replaced. Turning telnet on
 * needs a confirmation dialog, while turning it off is sent at once.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WWWListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingTelentActivity extends BaseActivity implements WWWListener {
	private DeviceManager deviceManager;
	private Device device;
	private CheckBox telent_itme;
	/**
	 * The last web-parameter reply; null until one arrives, and reused for every write so the
	 * other fields are sent back unchanged.
	 */
	private JSONObject obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_telent);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// Listener is set before the request so the reply reaches WWWGetParamsResult.
		deviceManager.setWWWListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		device.getWebParam();//获取远程开关设置，1关闭，0开启
		initView();
		showProgressDialog(getResources().getString(
				R.string.having_get_alias_info));
		// If no reply arrives within 5 s, message 1 hides the dialog and the box stays disabled.
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deviceManager.setWWWListener(null);
	}

	private void initView() {
		initHeaderView();
		hideFunction();
		setTitleText(getResources().getString(R.string.setting_telent));
		setBackText(getResources().getString(R.string.back));
		telent_itme = (CheckBox) findViewById(R.id.telent_item);
		// Stays disabled until message 0 confirms a reply has been parsed.
		telent_itme.setEnabled(false);
		telent_itme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (obj != null) {
					// onClick runs after the box has toggled, so unchecked here means the user
					// switched telnet off, which is "telnet": 1.
					if(!telent_itme.isChecked()){
						try {
							obj.put("telnet", 1);
							device.setWebParam(obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingTelentActivity.this);
						builder.setTitle(R.string.exit_show)
								.setMessage(R.string.setting_telent_toast)
								.setPositiveButton(R.string.str_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick( DialogInterface dialog, int which) {
												try {
													obj.put("telnet",0);
													device.setWebParam(obj.toString());
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}).setNegativeButton(R.string.str_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick( DialogInterface dialog, int which) {
												// Cancel undoes the toggle so the box matches the
												// device again.
												telent_itme.setChecked(false);
											}
										});
						builder.setCancelable(false);
						builder.show();
					}
				} else {
					telent_itme.setChecked(false);
				}
			}
		});

	}

	@Override
	public void WWWGetParamsResult(long did, String result) {
		if (did == device.getUserid()) {
			try {
				System.out.println("obj ==" + result);
				// Parsed here and shown through the handler so the view changes run on the UI
				// thread.
				obj = new JSONObject(result);
				handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setWWWParamsResult(long did, long agentRet, int error) {
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				if (obj != null) {
					telent_itme.setEnabled(true);
					try {
						// A value of 1 unchecks the box and any other value checks it, e.g.
						// {"telnet":0} shows checked; a missing key leaves the box as it was.
						if (obj.getInt("telnet")==1) {
							telent_itme.setChecked(false);//0开启
						} else {
							telent_itme.setChecked(true);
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
