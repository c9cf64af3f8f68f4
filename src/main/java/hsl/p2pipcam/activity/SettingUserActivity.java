/*
 * Loads a camera's administrator and operator accounts into editable fields, checks the edits and
 * sends them back to the device. onCreate registers this activity as the user listener and asks
 * the device for its user and network parameters. Replies arrive through the listener callbacks,
 * which keep only those matching this device's user id and hand work to freshHandler, so the views
 * are touched only from the handler. After the device reports a successful save, the handler
 * updates the stored credentials, waits five seconds, rebuilds the device connection off the main
 * thread and closes the screen.
 */
package hsl.p2pipcam.activity;

import android.os.AsyncTask;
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
 * 用户设置
 */
public class SettingUserActivity extends BaseActivity implements UserListener, CompoundButton.OnCheckedChangeListener{
	private DeviceManager deviceManager;
    private Device device;
    private EditText adminItem, adminPasswdItem, optItem, optPasswdItem;
    private CheckBox showAdmPasswdItem, showOptPasswdItem;
    /**
     * Parsed network parameters; stays null until a matching networkGetParamsResult parses, and
     * while null no port change is sent.
     */
    private JSONObject netobj;
    /**
     * adminName and adminPwd keep the values submitted in function() so the handler can store them
     * on the device record once the save succeeds.
     */
    private String adminUser, adminPasswd, 
    		optUser, optPasswd,adminName = "",adminPwd="";
    
    /**
     * Message codes: 0 fills the fields from the loaded accounts, 2 reports a save result in arg1,
     * 3 runs the delayed reconnect and closes the screen.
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
			}else if (msg.what == 2) {
				// Only arg1 values 0 and 1 are handled; any other value leaves the progress dialog
				// showing.
				if(msg.arg1 == 0){
					hideProgressDialog();
					showToast(getResources().getString(R.string.alias_setting_failes));
				}else if(msg.arg1 == 1){
					deviceManager.updateDeviceUserNameAndPasswd(device,adminName,adminPwd);
					// The five-second delay before message 3 keeps the progress dialog up while
					// the device applies the new accounts.
					freshHandler.sendEmptyMessageDelayed(3, 5000);
				}
				
			}else if (msg.what == 3) {
				hideProgressDialog();
				showToast(getResources().getString(R.string.rebet_tishi));
				
				// destoryDevice and reCreateDevice run on a background thread so they do not block
				// the UI; event code 9 is then reported to the manager for this user id.
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						device.destoryDevice();
						device.reCreateDevice();
						deviceManager.CallBack_Event(device.getUserid(), 9);
						return null;
					}
					
				}.execute();
				
				finish();
			}
		};
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        setContentView(R.layout.setting_user_screen);
        
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        deviceManager.setUserListener(this);
        
        String did = getIntent().getStringExtra("did");
        device = deviceManager.getDevice(did);
        if(device == null){
        	finish();
        	return;
        }
       
        
        // The dialog is hidden only when message 0 arrives; if the reply never parses it stays
        // open.
        showProgressDialog(getResources().getString(R.string.user_getparams));
        device.getUserParam();
        
        device.getParams(8193);
		
        // Views are found after the requests are sent; this is still before any reply is shown,
        // because replies reach the fields only through the handler, which runs after onCreate
        // returns.
        initView();
    }
    
    @Override
    protected void function() {
    	adminName = adminItem.getText().toString();
    	adminPwd = adminPasswdItem.getText().toString();	
    	String nameS = optItem.getText().toString();
    	String pwd = optPasswdItem.getText().toString();
    	
    	// A field containing any one of these characters, ASCII or full-width, blocks the whole
    	// save.
    	String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m1 = p.matcher(adminName);
		Matcher m2 = p.matcher(adminPwd);
		Matcher m3 = p.matcher(nameS);
		Matcher m4 = p.matcher(pwd);
		if(m1.find() || m2.find() || m3.find() || m4.find()){
			showToast(getResources().getString(R.string.user_pwd_no_show));
			return;
		}
    	
    	// Runs before the empty check, so with both names empty the same-name toast is shown, not
    	// the empty-name toast.
    	if(adminName.equals(nameS)){
    		showToast(getResources().getString(R.string.user_optera_namesame));
    		return;
    	}
    	
    	if(TextUtils.isEmpty(adminName)){
    		showToast(getResources().getString(R.string.user_name_no_empty));
    		return;
    	}
    	
    	// Accounts 3 and 2 are the admin and operator slots, matching the keys read in
    	// userGetParamsResult.
    	JSONObject obj = new JSONObject();
    	
    	try {
			obj.put("user3", adminName);
	    	obj.put("pwd3", adminPwd);
	    	obj.put("user2", nameS);
	    	obj.put("pwd2", pwd);
	    	showProgressDialog(getStringText(R.string.setting_user));
	    	device.setUserParam(obj.toString());
	    	
	    	// A new network port is sent only when an admin password was entered and network params were loaded.
	    	if(!TextUtils.isEmpty(adminPwd) && netobj != null) {
	    		// Math.random() is in [0, 1), so the port falls in 11000 to 19999; for example 0.5
	    		// gives 4500 + 11000 = 15500.
	    		int Port =   (int) ((Math.random()*9000)+11000);
				System.out.println("set port =="+Port);
				netobj.put("port", Port);
				System.out.println("set netobj =="+netobj.toString());
				device.setParams(8192, netobj.toString());
	    	}
		} catch (JSONException e) {
			showToast(getResources().getString(R.string.user_set_failed));
			e.printStackTrace();
		}
    }
    
    private void initView(){
    	initHeaderView();
    	setTitleText(getResources().getString(R.string.user_setting));
    	setBackText(getResources().getString(R.string.back));
    	
    	adminItem = (EditText)findViewById(R.id.edit_admin_name);
    	adminPasswdItem = (EditText)findViewById(R.id.edit_admin_pwd);
    	
    	optItem = (EditText)findViewById(R.id.edit_operator_name);
    	optPasswdItem = (EditText)findViewById(R.id.edit_operator_pwd);
    	
    	showAdmPasswdItem = (CheckBox)findViewById(R.id.cbox_show_admin_pwd);
    	showOptPasswdItem = (CheckBox)findViewById(R.id.cbox_show_operator_pwd);
    	showAdmPasswdItem.setOnCheckedChangeListener(this);
    	showOptPasswdItem.setOnCheckedChangeListener(this);
    }

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		switch(btn.getId()){
			case R.id.cbox_show_admin_pwd:
				if(isChecked)
					adminPasswdItem.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					adminPasswdItem.setTransformationMethod(PasswordTransformationMethod.getInstance());
				break;
			case R.id.cbox_show_operator_pwd:
				if(isChecked)
					optPasswdItem.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					optPasswdItem.setTransformationMethod(PasswordTransformationMethod.getInstance());
				break;
		}
	}
	
	@Override
	public void userGetParamsResult(long nResult, String userParams) {
		System.out.println("--------------userParams received");
		// Results for other devices are ignored because the manager's listener is shared.
		if(nResult == device.getUserid()) {
			try {
				JSONObject obj = new JSONObject(userParams);
				// The user1 and pwd1 values are discarded, but if either key or any of the other
				// four is missing, getString throws and no fields are updated.
				obj.getString("user1");
				obj.getString("pwd1");
				optUser = obj.getString("user2");
				optPasswd =obj.getString("pwd2");
				adminUser = obj.getString("user3");
				adminPasswd = obj.getString("pwd3");
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void userSetParamsResult(long nResult, long nParam1, int nParam2) {
		System.out.println("--------------setUserInfo nResult ==="+nParam2);
		if(nResult == device.getUserid()) {
			// The device's result code travels to the handler as arg1.
			Message msg = freshHandler.obtainMessage(2, nParam2, 0);
			freshHandler.sendMessage(msg);
		}
	}

	@Override
	public void networkGetParamsResult(long nResult, String netParam) {
		
		System.out.println("--------------networkGetParamsResult nResult ==="+netParam);
		if(nResult == device.getUserid()) {
			try {
				netobj = new JSONObject(netParam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void networkSetParamsResult(long nResult, long nParam1, int nParam2) {
		System.out.println("--------------networkSetParamsResult nResult ==="+nParam2);
		
	}

 
	
}
