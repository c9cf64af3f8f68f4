/*
 * Edits two account name/password pairs stored on the device. onCreate requests parameter 8466;
 * userGetParamsResult reads the operator pair (user2/pwd2) and the admin pair (user3/pwd3) into
 * fields and posts message 0 so the handler fills the edit boxes on the main thread. function
 * validates the four fields, sends them as JSON under parameter 8193 and closes the screen. The
 * two checkboxes switch each password box between masked and plain text.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.UserListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络录像机帐号设置
 *
 */
public class WvrDeviceUserSettingActivity extends BaseActivity implements
		UserListener, CompoundButton.OnCheckedChangeListener {
	private Device device;
	private DeviceManager deviceManager;
	private EditText adminItem;
	private EditText adminPasswdItem;
	private CheckBox showAdmPasswdItem;
	private EditText optItem;
	private EditText optPasswdItem ;
	private CheckBox showOptPasswdItem;
	/**
	 * These hold values parsed on the callback thread until freshHandler copies them into the edit
	 * boxes.
	 */
	private String optUser;
	private String optPasswd;
	private String adminUser;
	private String adminPasswd;
	/**
	 * Message 0 is sent only after a successful parse; it closes the loading dialog and shows the
	 * fetched names and passwords.
	 */
	private Handler freshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				adminItem.setText(adminUser);
				adminPasswdItem.setText(adminPasswd);
				optItem.setText(optUser);
				optPasswdItem.setText(optPasswd);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_device_user_setting_screen);
		initView();
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setUserListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		showProgressDialog(getResources().getString(R.string.user_getparams));
		device.getWvrDeviceParam(8466);
	}

	@Override
	protected void function() {
		String adminItemStr = adminItem.getText().toString();
		String adminPasswdItemStr = adminPasswdItem.getText().toString();
		String optItemStr = optItem.getText().toString();
		String optPasswdItemStr = optPasswdItem.getText().toString();

		// The class lists single ASCII and full-width punctuation characters, and find() rejects a
		// match anywhere in a field; letters, digits, spaces, hyphens and underscores are not in
		// the class.
		String reg = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(adminItemStr);
		Matcher m1 = p.matcher(adminPasswdItemStr);
		Matcher m2 = p.matcher(optItemStr);
		Matcher m3 = p.matcher(optPasswdItemStr);
		if (m.find() || m1.find() || m2.find() || m3.find()) {
			showToast(getResources().getString(R.string.user_pwd_no_show));
			return;
		}

		if (!TextUtils.isEmpty(adminItemStr) && adminItemStr.equals(optItemStr)) {
			showToast(getResources().getString(R.string.user_optera_namesame));
			return;
		}
		if(TextUtils.isEmpty(adminItemStr)){
			showToast(getResources().getString(R.string.user_name_no_empty));
			return;
		}
		// The keys mirror those of the 8466 reply: user3/pwd3 carry the admin pair and user2/pwd2
		// the operator pair.
		JSONObject object = new JSONObject();
		String param = null;
		try {
			object.put("user3", adminItemStr);
			object.put("pwd3", adminPasswdItemStr);
			object.put("user2", optItemStr);
			object.put("pwd2", optPasswdItemStr);
			param = object.toString();
			device.setWvrDeviceParam(8193, param);
			// The success toast and finish() follow the send immediately; the code does not wait
			// for userSetParamsResult, which is empty.
			showToast(getResources().getString(R.string.alias_setting_success));
			finish();
		} catch (JSONException e) {
			showToast(getResources().getString(R.string.user_set_failed));
			e.printStackTrace();
		}
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.user_setting));
		setBackText(getResources().getString(R.string.back));
		adminItem = (EditText) findViewById(R.id.edit_admin_name);
		adminPasswdItem = (EditText) findViewById(R.id.edit_admin_pwd);
		optItem = (EditText) findViewById(R.id.edit_operator_name);
		optPasswdItem = (EditText) findViewById(R.id.edit_operator_pwd);
		showAdmPasswdItem = (CheckBox) findViewById(R.id.cbox_show_admin_pwd);
		showOptPasswdItem = (CheckBox) findViewById(R.id.cbox_show_operator_pwd);
		showAdmPasswdItem.setOnCheckedChangeListener(this);
		showOptPasswdItem.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the password as plain text; unchecked restores masking. Each box changes
		// only its own password field.
		switch (buttonView.getId()) {
		case R.id.cbox_show_admin_pwd:
			if (isChecked) {
				adminPasswdItem
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				adminPasswdItem
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			break;
		case R.id.cbox_show_operator_pwd:
			if (isChecked) {
				optPasswdItem
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				optPasswdItem
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void userSetParamsResult(long userID, long errorID, int requestCode) {

	}

	@Override
	public void userGetParamsResult(long userID, String result) {
		// Replies whose userID differs from this device's are ignored.
		if (userID == device.getUserid()) {
			try {
				JSONObject obj = new JSONObject(result);
				// user1/pwd1 只读取，不显示
				obj.getString("user1");
				obj.getString("pwd1");
				optUser = obj.getString("user2");
				optPasswd = obj.getString("pwd2");
				adminUser = obj.getString("user3");
				adminPasswd = obj.getString("pwd3");
				// Message 0 is posted so the edit boxes are updated on the main thread rather than
				// the callback thread.
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void networkSetParamsResult(long userID, long errorID, int requestCode) {

	}

	@Override
	public void networkGetParamsResult(long userID, String result) {

	}
}
