/*
 * Lets the user load, edit, save and test a camera device's SMTP alert-mail settings. onCreate
 * registers the activity as the DeviceManager's mail listener and asks the device for its current
 * settings. The reply is parsed into mailModel and handed to freshHandler, which fills the form.
 * Saving goes through function(), which copies the form into mailModel, serialises it as JSON and
 * sends it; the device answers through setMailParamsResult. The test button sends a test request
 * and arms a 15-second timeout that the test reply cancels, and setMailFaileFlag allows at most
 * one failure dialog per test.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.MailModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.MailListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMailActivity extends BaseActivity implements MailListener,CompoundButton.OnCheckedChangeListener,
View.OnClickListener{
	/**
	 * Resolved from the "did" intent extra in onCreate. Every listener callback compares its
	 * session id with this device's user id and ignores replies that differ.
	 */
	private Device device;
	private DeviceManager deviceManager;
	private EditText sendItem,smtpServerItem,smtpPortItem,smtpUserItem,smtpPasswdItem,sslItem,
	receiverItem1,receiverItem2,receiverItem3,receiverItem4;
	private ImageButton smtpButton,sslButton;
	private LinearLayout mailCheckView;
	private CheckBox smtpCheck,showPwd;
	private PopupWindow smtpPopWindow = null;
	private PopupWindow sslPopWindow = null;
	private Button testBtn;
	/**
	 * Holds the last loaded settings and, during a save, the edited values. Its ssl field changes
	 * only through the SSL popup choices or a load, and is never read back from the sslItem text.
	 */
	private MailModel mailModel = new MailModel();
	/**
	 * Set once a test failure dialog has been shown, so a late timeout or a failing reply does not
	 * show a second one; cleared when a new test starts.
	 */
	private boolean setMailFaileFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_mail_screen);
		initViews();
		// Hidden by freshHandler on message 0 (settings loaded) or 4 (unreadable reply).
		showProgressDialog(getResources().getString(R.string.mail_getparams));
		deviceManager=DeviceManager.getDeviceManager(getApplicationContext());
		// Set before getMailParam is called so the listener is in place when the reply comes back;
		// cleared in onDestroy.
		deviceManager.setMailListener(this);
		Intent intent=getIntent();
		String did=intent.getStringExtra("did");
		device=deviceManager.getDevice(did);
		device.getMailParam();
	}
	@Override
	protected void onDestroy() {
		// Unregisters so later device replies are not delivered to a destroyed activity.
		deviceManager.setMailListener(null);
		super.onDestroy();
	}
	private void initViews(){
		initHeaderView();
		setTitleText(getResources().getString(R.string.setting_mail));
		setBackText(getResources().getString(R.string.back));
		
		sendItem=(EditText)findViewById(R.id.mail_edit_sender);
		smtpServerItem=(EditText)findViewById(R.id.mail_edit_smtp_server);
		smtpPortItem=(EditText)findViewById(R.id.mail_edit_smtp_port);
		smtpUserItem=(EditText)findViewById(R.id.mail_edit_smtp_user);
		smtpPasswdItem=(EditText)findViewById(R.id.mail_edit_smtp_pwd);
		sslItem=(EditText)findViewById(R.id.mail_edit_ssl);
		receiverItem1=(EditText)findViewById(R.id.mail_edit_receiver1);
		receiverItem2=(EditText)findViewById(R.id.mail_edit_receiver2);
		receiverItem3=(EditText)findViewById(R.id.mail_edit_receiver3);
		receiverItem4=(EditText)findViewById(R.id.mail_edit_receiver4);
		smtpButton=(ImageButton)findViewById(R.id.mail_img_smtp_down);
		sslButton=(ImageButton)findViewById(R.id.mail_img_ssl_down);
		mailCheckView=(LinearLayout)findViewById(R.id.mail_check_view);
		smtpCheck=(CheckBox)findViewById(R.id.mail_cbx_check);
		showPwd=(CheckBox)findViewById(R.id.cbox_show_pwd);
		testBtn=(Button)findViewById(R.id.set_test_mail);
		
		showPwd.setOnCheckedChangeListener(this);
		smtpButton.setOnClickListener(this);
		sslButton.setOnClickListener(this);
		smtpCheck.setOnClickListener(this);
		
		testBtn.setOnClickListener(this);
		// Both popups are built once here, so onClick can show them without null checks. Their
		// item views use this activity as click listener, which is why the preset and SSL ids
		// appear in onClick.
		showSslPopWindow();
		showSmtpPopWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mail_img_smtp_down:
			// The negative x offset shifts the 380-pixel-wide list to the left of the arrow
			// button's left edge.
			smtpPopWindow.showAsDropDown(smtpButton,-255,0);
			break;
		case R.id.mail_img_ssl_down:
			sslPopWindow.showAsDropDown(sslButton,-115,4);
			break;
		//smtp
		case R.id.gmail_com:
			setServerItem(R.string.gmail_com,"465");
			break;
		case R.id.mail_ru:
			setServerItem(R.string.mail_ru,"465");
			break;
		case R.id.yandex_ru:
			setServerItem(R.string.yandex_ru,"465");
			break;
		case R.id.live_com:
			setServerItem(R.string.live_com,"587");
			break;
		case R.id.outlook_com:
			setServerItem(R.string.outlook_com,"587");
			break;
		case R.id.Rambler_ru:
			setServerItem(R.string.rambler_ru,"465");
			break;
		//ssl
		case R.id.mail_ssl_ssl:
			sslPopWindow.dismiss();
			sslItem.setText("SSL");
			mailModel.setSsl(1);
			break;
		case R.id.mail_ssl_none:
			sslPopWindow.dismiss();
			sslItem.setText("NONE");
			mailModel.setSsl(0);
			break;
		case R.id.mail_ssl_tsl:
			sslPopWindow.dismiss();
			sslItem.setText("TLS");
			mailModel.setSsl(2);
			break;
		// smtpCheck is wired through onClick, not onCheckedChanged, so this runs only on a user
		// tap; the setChecked calls in freshHandler set the visibility themselves.
		case R.id.mail_cbx_check:
			if(smtpCheck.isChecked()){
				mailCheckView.setVisibility(View.VISIBLE);
			}else{
				mailCheckView.setVisibility(View.GONE);
			}
			break;
		case R.id.set_test_mail:
			// Reset so a failure in this new test can show its dialog even if an earlier test
			// already showed one.
			setMailFaileFlag = false;
			device.setMailTest();
			// If no test reply has removed message 3 within 15 seconds, freshHandler reports
			// failure.
			freshHandler.sendEmptyMessageDelayed(3, 15000);
			showProgressDialog(getResources().getString(R.string.email_settest));
			break;
		default:
			break;
		}
	}
	private void setServerItem(int id,String port){
		smtpPopWindow.dismiss();
		// setText with an int loads the string resource, so the field gets the resource text
		// rather than the number.
		smtpServerItem.setText(id);
		smtpPortItem.setText(port);
	}

	@Override
	protected void function() {
		// Sender, server, user and password are taken as typed, while the receivers below are
		// trimmed.
		String sender=sendItem.getText().toString();
		String server=smtpServerItem.getText().toString();
		String port=smtpPortItem.getText().toString();
		String user=smtpUserItem.getText().toString();
		String pwd=smtpPasswdItem.getText().toString();
		mailModel.setSender(sender);
		mailModel.setSmtpServer(server);
		// An empty or non-numeric port, such as "" or "46a", throws here. The failure toast is
		// shown and nothing is sent, though sender and server in mailModel have already been
		// overwritten.
		try {
			mailModel.setSmtpPort(Integer.parseInt(port));
		} catch (NumberFormatException e) {
			showToast(getResources().getString(R.string.mail_setting_failed));
			return;
		}
		mailModel.setSmtpUser(user);	
		mailModel.setSmtpPasswd(pwd);
		mailModel.setReceiver1(receiverItem1.getText().toString().trim());
		mailModel.setReceiver2(receiverItem2.getText().toString().trim());
		mailModel.setReceiver3(receiverItem3.getText().toString().trim());
		mailModel.setReceiver4(receiverItem4.getText().toString().trim());
		// With authentication unticked, a blank user and password are sent even if the hidden
		// fields still hold text.
		if(!smtpCheck.isChecked()){
			mailModel.setSmtpUser("");
			mailModel.setSmtpPasswd("");
		}
		// The keys match those read in mailGetParamsResult, except smtpupload, which is loaded but
		// not sent back.
		JSONObject mailObj = new JSONObject();
		try {
			mailObj.put("server",mailModel.getSmtpServer());
			mailObj.put("user",mailModel.getSmtpUser());
			mailObj.put("pwd",mailModel.getSmtpPasswd());
			mailObj.put("sender",mailModel.getSender());
			mailObj.put("receiver1",mailModel.getReceiver1());
			mailObj.put("receiver2",mailModel.getReceiver2());
			mailObj.put("receiver3",mailModel.getReceiver3());
			mailObj.put("receiver4",mailModel.getReceiver4());
			mailObj.put("port",mailModel.getSmtpPort());
			mailObj.put("ssl",mailModel.getSsl());
			// The send sits inside the try, so a failed put skips it; the device's answer arrives
			// in setMailParamsResult.
			device.setMailParam(mailObj.toString());
		} catch (JSONException e) {
			showToast(getResources().getString(R.string.mail_setting_failed));
			e.printStackTrace();
		}
	}
	
	@Override
	public void mailGetParamsResult(long sessionId,String result) {
		// the result holds the SMTP password, so only the session is logged
		Log.i("get_mail_failed", String.valueOf(sessionId));
		if(sessionId==device.getUserid()){
			try {
				// Every key below is required. A missing key, or a value that getInt cannot
				// convert, throws JSONException and sends message 4 instead of 0, leaving
				// mailModel partly updated.
				JSONObject mailObj =new JSONObject(result);
				mailModel.setSender(mailObj.getString("sender"));
				mailModel.setSmtpServer(mailObj.getString("server"));
				mailModel.setSmtpPort(mailObj.getInt("port"));
				mailModel.setSmtpUser(mailObj.getString("user"));
				mailModel.setSmtpPasswd(mailObj.getString("pwd"));
				mailModel.setSmtpUpload(mailObj.getInt("smtpupload"));
				mailModel.setSsl(mailObj.getInt("ssl"));
				mailModel.setReceiver1(mailObj.getString("receiver1"));
				mailModel.setReceiver2(mailObj.getString("receiver2"));
				mailModel.setReceiver3(mailObj.getString("receiver3"));
				mailModel.setReceiver4(mailObj.getString("receiver4"));
				// Form updates are posted to freshHandler rather than done here, so they run on
				// the handler's looper.
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				freshHandler.sendEmptyMessage(4);
				e.printStackTrace();
			}
		}
	}
	private void showSslPopWindow(){
		LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.settingmail_ssl_popwindow, null);
		TextView item1=(TextView)layout.findViewById(R.id.mail_ssl_ssl);
		TextView item2=(TextView)layout.findViewById(R.id.mail_ssl_none);
		TextView item3=(TextView)layout.findViewById(R.id.mail_ssl_tsl);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		
		// The width is fixed at 160 pixels and the height follows the content. Being focusable and
		// outside-touchable with a background drawable lets a tap outside close the popup.
		sslPopWindow=new PopupWindow(layout,160,LayoutParams.WRAP_CONTENT);
		sslPopWindow.setFocusable(true);
		sslPopWindow.setOutsideTouchable(true);
		sslPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		
		sslPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				sslPopWindow.dismiss();
			}
		});
		
		sslPopWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// An outside touch dismisses the popup; returning false leaves the event
				// unconsumed.
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					sslPopWindow.dismiss();
					return false;
				}
				return false;
			}
		});
	}
	private void showSmtpPopWindow(){
		LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.settingmail_smtp_popwindow, null);
		TextView item1=(TextView)layout.findViewById(R.id.gmail_com);
		TextView item2=(TextView)layout.findViewById(R.id.mail_ru);
		TextView item3=(TextView)layout.findViewById(R.id.yandex_ru);
		TextView item4=(TextView)layout.findViewById(R.id.live_com);
		TextView item5=(TextView)layout.findViewById(R.id.outlook_com);
		TextView item6=(TextView)layout.findViewById(R.id.Rambler_ru);
		// Same setup as the SSL popup, but 380 pixels wide.
		smtpPopWindow=new PopupWindow(layout,380,LayoutParams.WRAP_CONTENT);
		smtpPopWindow.setFocusable(true);
		smtpPopWindow.setOutsideTouchable(true);
		smtpPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		smtpPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				smtpPopWindow.dismiss();
			}
		});
		
		smtpPopWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					smtpPopWindow.dismiss();
					return false;
				}
				return false;
			}
		});
		// The six entries are wired to onClick, where each id maps to one server and port.
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		item5.setOnClickListener(this);
		item6.setOnClickListener(this);		
	}
	@Override
	public void setMailParamsResult(long sessionId, long requestId,
			int result) {
		Log.i("set_mail_result", String.valueOf(result));
		if(sessionId==device.getUserid()){
			// arg1 carries the device's result code, where 1 means success; the handler does not
			// read arg2.
			Message msg=freshHandler.obtainMessage(1, result,1);
			freshHandler.sendMessage(msg);
		}
	}
	/**
	 * Runs on the main looper the activity was created on. Messages: 0 fills the form from
	 * mailModel, 1 is the save result, 2 is the test reply, 3 is the test timeout and 4 is a
	 * load reply that could not be read.
	 */
	private Handler freshHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				hideProgressDialog();
				sendItem.setText(mailModel.getSender());
				smtpServerItem.setText(mailModel.getSmtpServer());
				receiverItem1.setText(mailModel.getReceiver1());
				receiverItem2.setText(mailModel.getReceiver2());
				receiverItem3.setText(mailModel.getReceiver3());
				receiverItem4.setText(mailModel.getReceiver4());
				smtpPortItem.setText(String.valueOf(mailModel.getSmtpPort()));
				switch (mailModel.getSsl()) {
				case 0:
					sslItem.setText("NONE");
					break;
				case 1:
					sslItem.setText("SSL");
					break;
				case 2:
					sslItem.setText("TLS");
					break;
				// Any other ssl value leaves the SSL field text unchanged, while mailModel keeps
				// the loaded number.
				default:
					break;
				}
				// A non-empty stored user turns authentication on and shows the credential fields.
				// An empty one hides them, so a later save sends blank credentials unless the user
				// ticks the box.
				if(!TextUtils.isEmpty(mailModel.getSmtpUser())){
					smtpCheck.setChecked(true);
					mailCheckView.setVisibility(View.VISIBLE);
					smtpUserItem.setText(mailModel.getSmtpUser());
					smtpPasswdItem.setText(mailModel.getSmtpPasswd());
				}else{
					mailCheckView.setVisibility(View.GONE);
					smtpCheck.setChecked(false);
				}
			}else if(msg.what==1){
				if(msg.arg1==1){
					showToast(getResources().getString(R.string.mail_setting_success));
					// Success closes the screen; any other code leaves the form open for another
					// try.
					finish();
				}else{
					showToast(getResources().getString(R.string.mail_setting_failed));
				}
			}else if(msg.what == 2){
				hideProgressDialog();
				// Cancels the pending 15-second timeout so it cannot add a failure dialog after
				// this reply.
				freshHandler.removeMessages(3);
				if(msg.arg1 == 1){
					showToastDialog(R.string.email_settest_succeed);
				}else {
					if(!setMailFaileFlag){
						setMailFaileFlag = true;
						showToastDialog(R.string.email_settest_defeat);
					}
				}
			}else if(msg.what == 3){
				hideProgressDialog();
				// On timeout, failure is reported only if a failing reply has not already done so
				// for this test.
				if(!setMailFaileFlag){
					setMailFaileFlag = true;
					showToastDialog(R.string.email_settest_defeat);
				}
			}else if(msg.what == 4){
				hideProgressDialog();
				showToast(getResources().getString(R.string.mail_setting_failed));
			}
		};
	};
	@Override
	public void setParamMailTest(long sessionId, long requestId, final int result){
		Log.i("set_mail_test_result", String.valueOf(result));
		if(sessionId==device.getUserid()){
			// arg1 is the test result; 1 is shown as success and anything else as failure.
			final Message msg=freshHandler.obtainMessage(2, result,1);
			System.out.println("nResult=============="+result);
			freshHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only showPwd is registered for this callback. Checked shows the SMTP password as plain
		// text; unchecked masks it again.
		if(isChecked){
			smtpPasswdItem.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			smtpPasswdItem.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		
	}
}
