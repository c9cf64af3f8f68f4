/*
 * Loads a camera's FTP upload settings and its alarm upload interval, lets the user edit them, and
 * writes them back or tests them. onCreate registers the activity as FTP and alarm listener with
 * the shared DeviceManager and requests both parameter sets. The device callbacks arrive through
 * the listener methods, fill ftpModel and the alarm JSON, and post numbered messages to
 * freshHandler, which does all view updates. Text watchers and the mode popup copy edits into
 * ftpModel, and saving or testing serializes it. The listeners are cleared in onDestroy.
 */
package hsl.p2pipcam.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.FtpModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AlarmListener;
import hsl.p2pipcam.manager.listener.FtpListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ftp setting
 */
public class SettingFtpActivity extends BaseActivity implements FtpListener, AlarmListener, CompoundButton.OnCheckedChangeListener 
{
	/**
	 * Form fields bound in initView; the handler writes them and the text watchers read them back
	 * into ftpModel.
	 */
	private EditText serverItem;
	private EditText portItem;
	private EditText userItem;
	private EditText passwdItem;
	private EditText timeItem;
	private LinearLayout modelview;
	private EditText modelItme;
	private ImageButton modelbtn;
	private PopupWindow modlePopupWindow;
	private CheckBox switchItme;
	private CheckBox showPwd;
	private Button testBtn;
	
	private DeviceManager deviceManager;
	private Device device;
	
	/**
	 * Working copy of the FTP settings, shared by the server reply, the edit watchers and the
	 * save/test requests.
	 */
	private FtpModel ftpModel = new FtpModel();
	/**
	 * Alarm parameters as last read from the device; stays null until alarmGetParamsResult parses
	 * a reply, and while null no alarm update is sent.
	 */
	private JSONObject object;
	/**
	 * Upload interval reported by the alarm parameters, kept apart from ftpModel's own FTP upload
	 * interval.
	 */
	private int upload_interval;
	/**
	 * Lets the 4000 ms timeout message tell whether the FTP reply already arrived.
	 */
	private boolean isGetSuc = false;
	
	/**
	 * Device callbacks post here so that view changes run on the thread that created the activity:
	 * 0 fills the form, 1 is the save result, 2 is the load timeout, 3 sets the switch, 4 is the
	 * test result.
	 */
	private Handler freshHandler = new Handler(){
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what == 0)
			{
				hideProgressDialog();
				serverItem.setText(ftpModel.getServer());
				portItem.setText(ftpModel.getPort()+"");
				userItem.setText(ftpModel.getUser());
				passwdItem.setText(ftpModel.getPasswd());
				timeItem.setText(ftpModel.getUpload_interval()+"");
				if(ftpModel.getMode() == 0)
				{
					modelItme.setText(R.string.ftp_model_active);
				}
				else if(ftpModel.getMode() == 1)
				{
					modelItme.setText(R.string.ftp_model_passive);
				}
			}
			else if(msg.what == 1)
			{
				// arg1 carries the device's save result; a nonzero result goes on to the FTP test,
				// whose answer comes back as message 4.
				if(msg.arg1 == 0)
				{
					hideProgressDialog();
					showToastDialog(R.string.ftp_setting_failed);
				}
				else
				{
					device.setDeviceFtpTest();
				}
			}
			else if(msg.what == 2)
			{
				// A reply that already filled the form hid the dialog itself, so the timeout only
				// reports failure when nothing arrived.
				if(!isGetSuc)
				{
					hideProgressDialog();
					showToast(getResources().getString(R.string.ftp_getparams_failed));
				}
			}
			else if(msg.what == 3)
			{
				if(ftpModel.getFtp_switch() == 0)              //获取FTP是否打开
				{
					switchItme.setChecked(false);
				}
				else
				{
					switchItme.setChecked(true);
				}
			}
			else if(msg.what == 4)
			{
				hideProgressDialog();
				if(msg.arg1 == 0)
				{
					showToastDialog(R.string.ftp_set_test_fail);				//msg.what为4是测试FTP的结果，msg.arg1为0表明测试失败
				}
				else
				{
					showToastDialog(R.string.ftp_set_test_succeed);
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_ftp_screen);
		
		// Views must exist before any reply can reach the handler, which writes to them.
		initView();
		showProgressDialog(getResources().getString(R.string.ftp_getparams));   //显示等待获取FTP信息的dialog
		
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setFtpListener(this);
		deviceManager.setAlarmListener(this);
		
		String did= getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		device.getDeviceFtpParam();
		device.getAlarmParam();
		// Gives both requests four seconds before message 2 checks for a reply.
		freshHandler.sendEmptyMessageDelayed(2, 4000);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Unregistering keeps late device replies from reaching a finished activity.
		deviceManager.setFtpListener(null);
		deviceManager.setAlarmListener(null);
	}
	
	@Override
	protected void function() 
	{
		// Sends the FTP settings first, then rewrites only upload_interval in the stored alarm
		// JSON and sends the whole object back, so its other alarm fields keep the device's
		// values.
		JSONObject object = new JSONObject();
		try {
			object.put("server", ftpModel.getServer());
			object.put("upload_interval", ftpModel.getUpload_interval());
			object.put("user", ftpModel.getUser());
			object.put("pwd", ftpModel.getPasswd());
			object.put("port", ftpModel.getPort());
			object.put("dir", ftpModel.getDir());
			object.put("mode", ftpModel.getMode());
			device.setDeviceFtpParam(object.toString());       //设置ftp参数
		
			if(this.object != null)
			{
				if(ftpModel.getFtp_switch() == 0)              //开关关闭时上传间隔为0
				{
					this.object.put("upload_interval", 0);
				}
				else
				{
					// With the switch on but a stored interval of 0 (for example the user just
					// enabled it), 1 is sent instead, because 0 would leave uploads off.
					if(upload_interval == 0)
					{
						this.object.put("upload_interval", 1);      //0为关闭
					}
					else
					{
						this.object.put("upload_interval", upload_interval);
					}
				}
				device.setAlarmParam(this.object.toString());
			}
		} catch (JSONException e) {
			showToast(getResources().getString(R.string.ftp_setting_failed));
			e.printStackTrace();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() 
	{
		initHeaderView();
		setTitleText(getResources().getString(R.string.setting_ftp));
		hideFunction();
		setBackText(getResources().getString(R.string.back));
		
		serverItem = (EditText) findViewById(R.id.ftp_edit_server);
		portItem = (EditText) findViewById(R.id.ftp_edit_port);
		userItem = (EditText) findViewById(R.id.ftp_edit_user);
		passwdItem = (EditText) findViewById(R.id.ftp_edit_pwd);
		timeItem = (EditText) findViewById(R.id.ftp_edit_upload_interval_time);
		switchItme = (CheckBox) findViewById(R.id.ftp_cb_switch);
		modelview = (LinearLayout) findViewById(R.id.ftp_model_itme);
		modelItme = (EditText) findViewById(R.id.ftp_edit_model);
		modelbtn = (ImageButton) findViewById(R.id.ftp_img_model_down);
		testBtn = (Button) findViewById(R.id.set_test_ftp);
		showPwd = (CheckBox) findViewById(R.id.cbox_show_pwd);
		showPwd.setOnCheckedChangeListener(this);
		serverItem.addTextChangedListener(new MyTextWitch(R.id.ftp_edit_server));
		portItem.addTextChangedListener(new MyTextWitch(R.id.ftp_edit_port));
		userItem.addTextChangedListener(new MyTextWitch(R.id.ftp_edit_user));
		passwdItem.addTextChangedListener(new MyTextWitch(R.id.ftp_edit_pwd));
		timeItem.addTextChangedListener(new MyTextWitch(R.id.ftp_edit_upload_interval_time));
		
		showModelPopWindow();
	}
	
	public void click(View view)
	{
		switch(view.getId())
		{
		// Mirrors the checkbox into ftpModel; the value is sent only on save or test.
		case R.id.ftp_cb_switch:      //判断是否点击加入功能项
			if(switchItme.isChecked())
			{
				ftpModel.setFtp_switch(1);
			}
			else
			{
				ftpModel.setFtp_switch(0);
			}
			break;
		
		case R.id.ftp_img_model_down:
			// Drops the mode list 100 pixels to the left of the arrow button.
			modlePopupWindow.showAsDropDown(modelbtn, -100, 0);
			break;
			
		case R.id.set_test_ftp:
		// Saves the same FTP and alarm parameters as function() does; the test itself starts only
		// after setFtpParamsResult reports success through message 1.
		JSONObject object = new JSONObject();
		try {
			object.put("server", ftpModel.getServer());
			object.put("upload_interval", ftpModel.getUpload_interval());
			object.put("user", ftpModel.getUser());
			object.put("pwd", ftpModel.getPasswd());
			object.put("port", ftpModel.getPort());
			object.put("dir", ftpModel.getDir());
			object.put("mode", ftpModel.getMode());
			device.setDeviceFtpParam(object.toString());
		
			if(this.object != null)
			{
				if(ftpModel.getFtp_switch() == 0)
				{
					this.object.put("upload_interval", 0);  
				}
				else
				{
					if(upload_interval == 0)
					{
						this.object.put("upload_interval", 1);
					}
					else
					{
						this.object.put("upload_interval", upload_interval);
					}
				}
				device.setAlarmParam(this.object.toString());
			}
			// The dialog stays up until message 1 reports a failed save or message 4 reports the
			// test result.
			showProgressDialog(getResources().getString(R.string.ftp_setparams));
		} catch (JSONException e) {
			showToast(getResources().getString(R.string.ftp_setting_failed));
			e.printStackTrace();
		}
		}
	}

	/**
	 * 显示选择传输模式的PopupWindow
	 */
	private void showModelPopWindow() 
	{
		// Built once from initView; the two choices set ftpModel's mode to 0 or 1 and show the
		// matching label.
		LinearLayout layout = (LinearLayout)LayoutInflater.from(SettingFtpActivity.this).inflate(R.layout.settingftp_model_popwindow, null);
		
		TextView activeTxt = (TextView) layout.findViewById(R.id.ftp_model_active);
		TextView passiveTxt = (TextView) layout.findViewById(R.id.ftp_model_passive);
		
		activeTxt.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				modlePopupWindow.dismiss();
				ftpModel.setMode(0);
				modelItme.setText(R.string.ftp_model_active);
			}
		});
		
		passiveTxt.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				modlePopupWindow.dismiss();
				ftpModel.setMode(1);
				modelItme.setText(R.string.ftp_model_passive);
			}
		});
		
		// Fixed 160 pixel width; focus, outside touch and the touch interceptor let a tap outside
		// the list close it.
		modlePopupWindow = new PopupWindow(layout, 160, ViewGroup.LayoutParams.WRAP_CONTENT);
		modlePopupWindow.setFocusable(true);
		modlePopupWindow.setOutsideTouchable(true);
		modlePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		modlePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() 
		{
			@Override
			public void onDismiss() 
			{
				modlePopupWindow.dismiss();
			}
		});
		modlePopupWindow.setTouchInterceptor(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					modlePopupWindow.dismiss();
				}
				return false;
			}
		});
	}
	
	/**
	 * One watcher per form field; the id given at construction picks which ftpModel field each
	 * edit updates.
	 */
	private class MyTextWitch implements TextWatcher
	{
		private int id;
		
		public MyTextWitch(int id) 
		{
			super();
			this.id = id;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) 
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s) 
		{
			String key = s.toString();
			switch (id) 
			{
			case R.id.ftp_edit_server:
				ftpModel.setServer(key);
				break;
			case R.id.ftp_edit_port:
				// An empty port falls back to 21; non-numeric text leaves the previous port
				// unchanged.
				if(!TextUtils.isEmpty(key))
				{
					try {
						ftpModel.setPort(Integer.parseInt(key));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				else
				{
					ftpModel.setPort(21);
				}
				break;
			case R.id.ftp_edit_user:
				ftpModel.setUser(key);
				break;
			case R.id.ftp_edit_pwd:
				ftpModel.setPasswd(key);
				break;
			case R.id.ftp_edit_upload_interval_time:
				String timetext = s.toString();
				if(!TextUtils.isEmpty(timetext))
				{
					int temptime = Integer.parseInt(timetext);
					// Values up to 86400 are accepted. For 90000 the field is cleared and a toast
					// shown; clearing fires this watcher again with empty text, which sets the
					// interval to 0.
					if(temptime <= (1*3600*24))
					{
						ftpModel.setUpload_interval(temptime);
					}
					else
					{
						timeItem.setText("");
						showToast(getResources().getString(R.string.alerm_uploadinterval_toolong1));
					}
				}
				else
				{
					ftpModel.setUpload_interval(0);
				}
				
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void FtpGetParamsResult(long targetId, String result) 
	{
		// The manager reports replies for any device; those for other devices are ignored.
		if (targetId != device.getUserid()) 
		{
			return;
		}
		
		// This is set once parsing succeeds. A reply that fails to parse leaves message 2 to
		// report failure.
		try {
			JSONObject jsonObject = new JSONObject(result);
			ftpModel.setServer(jsonObject.getString("server"));
			ftpModel.setUpload_interval(jsonObject.getInt("upload_interval"));
			ftpModel.setUser(jsonObject.getString("user"));
			ftpModel.setPasswd(jsonObject.getString("pwd"));
			// A port of 0 from the device is shown as 21.
			if(jsonObject.getInt("port") == 0)
			{
				ftpModel.setPort(21);
			}
			else
			{
				ftpModel.setPort(jsonObject.getInt("port"));
			}
			ftpModel.setDir(jsonObject.getString("dir"));
			ftpModel.setMode(jsonObject.getInt("mode"));               //0为主动 1为被动
			
			isGetSuc = true;
			freshHandler.sendEmptyMessage(0);						//获取参数成功后刷新界面
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setFtpParamsResult(long targetId,long requestId, int result) 
	{
		if (targetId != device.getUserid()) 
		{
			return;
		}
		// obtainMessage(what, arg1, arg2) puts the device result into arg1, which the handler
		// checks.
		Message message = freshHandler.obtainMessage(1, result, 1);
		freshHandler.sendMessage(message);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Checked shows the password as plain text, unchecked masks it again.
		if(isChecked)
		{
			passwdItem.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else
		{
			passwdItem.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	@Override
	public void setAlarmParamsResult(long targetId, long requestId, int result) 
	{
		
	}

	/**
	 * Reads the alarm upload interval and derives the FTP switch from it: 0 means off, any other
	 * value on; message 3 then sets the checkbox.
	 */
	@Override
	public void alarmGetParamsResult(long targetId, String result) 
	{
		if (targetId != device.getUserid()) 
		{
			return;
		}
		
		try {
			// Kept whole so that saving can resend it with only upload_interval changed.
			object = new JSONObject(result);
			upload_interval = object.getInt("upload_interval");
			if(upload_interval == 0)
			{
				ftpModel.setFtp_switch(0);
			}
			else
			{
				ftpModel.setFtp_switch(1);
			}
			freshHandler.sendEmptyMessage(3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override                                                 //回调函数完成执行
	public void setFtpTestResult(long targetId, long requestId, int result) 
	{
		if (targetId != device.getUserid()) 
		{
			return;
		}
		// arg1 is the test result: 0 shows the failure dialog, any other value the success dialog.
		Message message = freshHandler.obtainMessage(4, result, 1);
		freshHandler.sendMessage(message);
	}
}
