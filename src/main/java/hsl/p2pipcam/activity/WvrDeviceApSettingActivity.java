/*
 * Lets the user view and edit a device's access-point settings, held in one JSONObject that
 * mirrors the device's reply. onCreate asks the device for its parameters and shows a progress
 * dialog. The reply reaches callBackParams, is posted to freshHandler, parsed into obj and written
 * into the form. The checkbox and the two popup menus edit obj in place, and function copies the
 * text fields into it and sends the whole object back. callBackSetResult reports the outcome
 * through the same handler, and edits are ignored until obj has loaded.
 */
package hsl.p2pipcam.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WvrDeviceApSettingActivity extends BaseActivity implements
		WvrDeviceSettingListener, View.OnClickListener {

	private DeviceManager deviceManager;
	private Device device;
	private CheckBox routing_model_item;
	private EditText wvr_device_ssid_item;
	private TextView wvr_device_channel_item;
	private FrameLayout mode_view;
	private TextView wvr_network_type_item;
	private FrameLayout wvr_validation_view;
	private TextView wvr_validation_model_item;
	private EditText wvr_share_key_item;
	private EditText wvr_rout_address_item;
	private EditText wvr_start_rout_address_item;
	private EditText wvr_end_rout_address_item;
	private EditText wvr_rout_mask_item;
	private PopupWindow authoModePopWindow = null;
	private PopupWindow modePopWindow = null;

	/**
	 * Parsed reply from the device, which is also the payload sent back on save; it stays null
	 * until a reply parses as JSON, and the checkbox, onClick's item branches and function all
	 * check for null before touching it.
	 */
	private JSONObject obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_device_ap_setting_screen);
		initView();
		// Registering this activity as the listener routes the device's replies to callBackParams
		// and callBackSetResult.
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setWvrDeviceSettingListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		// request the access point parameters
		device.getWvrDeviceParam(8461);
		showProgressDialog(getResources().getString(
				R.string.get_wvr_device_param_lable));
		// If no reply arrives within 4000 ms, message 1 hides the progress dialog so the screen is
		// usable, though the form stays empty and obj stays null; a later reply still fills it in.
		freshHandler.sendEmptyMessageDelayed(1, 4000);
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.wvr_device_ap_lable));
		setBackText(getResources().getString(R.string.back));
		// Both popups are built once here so onClick can show them, and their buttons send clicks
		// to this activity's onClick.
		showModePopWindow();
		showAuthoModePopWindow();
		routing_model_item = (CheckBox) findViewById(R.id.routing_model_item);
		wvr_device_ssid_item = (EditText) findViewById(R.id.wvr_device_ssid_item);
		wvr_device_channel_item = (TextView) findViewById(R.id.wvr_device_channel_item);
		mode_view = (FrameLayout) findViewById(R.id.mode_view);
		wvr_network_type_item = (TextView) findViewById(R.id.wvr_network_type_item);
		wvr_validation_view = (FrameLayout) findViewById(R.id.wvr_validation_view);
		wvr_validation_model_item = (TextView) findViewById(R.id.wvr_validation_model_item);
		wvr_share_key_item = (EditText) findViewById(R.id.wvr_share_key_item);
		wvr_rout_address_item = (EditText) findViewById(R.id.wvr_rout_address_item);
		wvr_start_rout_address_item = (EditText)findViewById(R.id.wvr_start_rout_address_item);
		wvr_end_rout_address_item = (EditText) findViewById(R.id.wvr_end_rout_address_item);
		wvr_rout_mask_item = (EditText) findViewById(R.id.wvr_rout_mask_item);

		mode_view.setOnClickListener(this);
		wvr_validation_view.setOnClickListener(this);

		routing_model_item
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean ischange) {
						// Toggling before the parameters load changes nothing; afterwards the
						// state is stored as enable 1 or 0, the same key the handler reads to set
						// the box.
						if (obj == null) {
							return;
						}
						try {
							if (ischange) {
								obj.put("enable", 1);
							} else {
								obj.put("enable", 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void function() {
		// Copies the six text fields into obj over the loaded values, keeping mode, encrypt,
		// enable, channel and any other keys from the reply as they are, then sends the whole
		// object.
		String ssid = wvr_device_ssid_item.getText().toString();
		String psk = wvr_share_key_item.getText().toString();
		String ipaddr = wvr_rout_address_item.getText().toString();
		String startip = wvr_start_rout_address_item.getText().toString();
		String endip = wvr_end_rout_address_item.getText().toString();
		String mask = wvr_rout_mask_item.getText().toString();
		// With no loaded obj there is nothing to send, so the failure message is shown instead.
		if (obj == null) {
			showToast(getResources().getString(R.string.alias_setting_failes));
			return;
		}
		try {
			obj.put("ssid", ssid);
			obj.put("psk", psk);
			obj.put("ipaddr", ipaddr);
			obj.put("startip", startip);
			obj.put("endip", endip);
			obj.put("mask", mask);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// write the access point parameters
		device.setWvrDeviceParam(8201, obj.toString());
	}

	@Override
	public void callBackParams(int userId, String data, int type) {
		// Replies from other devices are dropped; type is not examined, so any reply from this
		// device is parsed as access-point parameters.
		if (userId == device.getUserid()) {
			// Posting to freshHandler moves the data onto the thread that created the handler,
			// where the views are updated.
			Message message = freshHandler.obtainMessage(0, data);
			freshHandler.sendMessage(message);
		}
	}

	@Override
	public void callBackSetResult(int userId, int type) {
		// The result code goes in both arg1 and arg2; the handler reads only arg1, where 1 means
		// success and 0 failure, and other values show nothing.
		Message message = freshHandler.obtainMessage(2, type, type);
		freshHandler.sendMessage(message);
	}

	/**
	 * Message 0 carries a parameter reply, 1 is the load timeout, and 2 carries a save result in
	 * arg1.
	 */
	private Handler freshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				String data = (String) msg.obj;
				try {
					// Invalid JSON leaves obj unchanged; a missing key throws after obj has been
					// replaced, so the fields after that key keep their old text.
					obj = new JSONObject(data);
					if (obj.getInt("enable") == 0) {
						routing_model_item.setChecked(false);
					} else {
						routing_model_item.setChecked(true);
					}
					wvr_device_ssid_item.setText(obj.getString("ssid"));
					wvr_device_channel_item.setText(obj.getString("channel"));
					// Values 0 and 1 map to the same labels the mode popup writes; any other value
					// leaves the label as it was.
					int mode = obj.getInt("mode");
					if(mode == 0) {
						wvr_network_type_item.setText("Infra  ");
					} else if(mode == 1) {
						wvr_network_type_item.setText("Adhoc  ");
					}
					// Codes 0 to 5 match the six popup buttons handled in onClick, so a loaded
					// label and a chosen one agree; for example 4 shows WPA2-PSK/AES, the same
					// text the button that writes 4 sets.
					int encrypt = obj.getInt("encrypt");
					if(encrypt==0) {
						wvr_validation_model_item.setText("WEP-NONE  ");
					} else if(encrypt == 1) {
						wvr_validation_model_item.setText("WEP  ");
					} else if(encrypt == 2) {
						wvr_validation_model_item.setText("WPA-PSK/AES  ");
					} else if(encrypt == 3) {
						wvr_validation_model_item.setText("WPA-PSK/TKIP  ");
					} else if(encrypt == 4) {
						wvr_validation_model_item.setText("WPA2-PSK/AES  ");
					} else if(encrypt == 5) {
						wvr_validation_model_item.setText("WPA2-PSK/TKIP  ");
					}
					wvr_share_key_item.setText(obj.getString("psk"));
					wvr_rout_address_item.setText(obj.getString("ipaddr"));
					wvr_start_rout_address_item.setText(obj.getString("startip"));
					wvr_end_rout_address_item.setText(obj.getString("endip"));
					wvr_rout_mask_item.setText(obj.getString("mask"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is hidden even when parsing failed.
				hideProgressDialog();
			} else if (msg.what == 1) {
				hideProgressDialog();
			} else if (msg.what == 2) {
				// Success closes the screen, while failure keeps it open so the user can save
				// again.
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
	public void onClick(View v) {
		// Any click first closes whichever popup is open, so picking an item also dismisses its
		// menu.
		if (modePopWindow != null && modePopWindow.isShowing()) {
			modePopWindow.dismiss();
		}
		if (authoModePopWindow != null && authoModePopWindow.isShowing()) {
			authoModePopWindow.dismiss();
		}
		int id = v.getId();
		// Before loading, only the two anchor views respond and open their menus; item choices are
		// dropped because there is no obj to write to.
		if (obj == null && id != R.id.mode_view && id != R.id.wvr_validation_view) {
			return;
		}
		if (id == R.id.mode_view) {
			// Shown below the label, shifted 75 pixels left and 10 down.
			modePopWindow.showAsDropDown(wvr_network_type_item, -75, 10);
		} else if (id == R.id.wvr_validation_view) {
			authoModePopWindow.showAsDropDown(wvr_validation_model_item, -75,15);
		} else if (id == R.id.infra_item) {
			// Each item updates its label and the matching obj key together; the change only
			// reaches the device when function runs.
			wvr_network_type_item.setText("Infra  ");
			try {
				obj.put("mode", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.adhoc_item) {
			wvr_network_type_item.setText("Adhoc  ");
			try {
				obj.put("mode", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.nas_apwifi_WEP_NONE) {
			wvr_validation_model_item.setText("WEP-NONE  ");
			try {
				obj.put("encrypt", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.nas_apwifi_WEP) {
			wvr_validation_model_item.setText("WEP  ");
			try {
				obj.put("encrypt", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.nas_apwifi_WPS_PSK_AES) {
			wvr_validation_model_item.setText("WPA-PSK/AES  ");
			try {
				obj.put("encrypt", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.nas_apwifi_WPS_PSK_TKIP) {
			wvr_validation_model_item.setText("WPA-PSK/TKIP  ");
			try {
				obj.put("encrypt", 3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.nas_apwifi_WPS2_PSK_AES) {
			wvr_validation_model_item.setText("WPA2-PSK/AES  ");
			try {
				obj.put("encrypt", 4);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.nas_apwifi_WPS2_PSK_TKIP) {
			wvr_validation_model_item.setText("WPA2-PSK/TKIP  ");
			try {
				obj.put("encrypt", 5);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the network-mode menu; its two buttons report to onClick by id.
	 */
	private void showModePopWindow() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.wvr_setting_apwifi_mode_popwindow, null);

		Button infraButton = (Button) layout.findViewById(R.id.infra_item);
		Button adhocButton = (Button) layout.findViewById(R.id.adhoc_item);

		infraButton.setOnClickListener(this);
		adhocButton.setOnClickListener(this);

		modePopWindow = new PopupWindow(layout,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, with a background drawable set, lets a touch
		// outside close the menu; the transparent ColorDrawable supplies that background.
		modePopWindow.setFocusable(true);
		modePopWindow.setOutsideTouchable(true);
		modePopWindow.setBackgroundDrawable(new ColorDrawable(0));

		modePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				modePopWindow.dismiss();
			}
		});

		// Returning false lets the popup still handle every touch in the usual way.
		modePopWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					modePopWindow.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Built the same way as the mode menu, with six encryption buttons whose ids onClick maps to
	 * encrypt codes 0 to 5.
	 */
	private void showAuthoModePopWindow() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.wvr_setting_apwifi_authomode_popwindow, null);

		Button nas_apwifi_validation_mode_WEP_NONE_item = (Button) layout
				.findViewById(R.id.nas_apwifi_WEP_NONE);
		Button nas_apwifi_validation_mode_WEP_item = (Button) layout
				.findViewById(R.id.nas_apwifi_WEP);
		Button nas_apwifi_validation_mode_WPS_PSK_AES_item = (Button) layout
				.findViewById(R.id.nas_apwifi_WPS_PSK_AES);
		Button nas_apwifi_validation_mode_WPS_PSK_TKIP_item = (Button) layout
				.findViewById(R.id.nas_apwifi_WPS_PSK_TKIP);
		Button nas_apwifi_validation_mode_WPS2_PSK_AES_item = (Button) layout
				.findViewById(R.id.nas_apwifi_WPS2_PSK_AES);
		Button nas_apwifi_validation_mode_WPS2_PSK_TKIP_item = (Button) layout
				.findViewById(R.id.nas_apwifi_WPS2_PSK_TKIP);

		nas_apwifi_validation_mode_WEP_NONE_item.setOnClickListener(this);
		nas_apwifi_validation_mode_WEP_item.setOnClickListener(this);
		nas_apwifi_validation_mode_WPS_PSK_AES_item.setOnClickListener(this);
		nas_apwifi_validation_mode_WPS_PSK_TKIP_item.setOnClickListener(this);
		nas_apwifi_validation_mode_WPS2_PSK_AES_item.setOnClickListener(this);
		nas_apwifi_validation_mode_WPS2_PSK_TKIP_item.setOnClickListener(this);

		authoModePopWindow = new PopupWindow(layout,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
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
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					authoModePopWindow.dismiss();
				}
				return false;
			}
		});
	}
}
