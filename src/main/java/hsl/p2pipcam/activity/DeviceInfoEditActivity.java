/*
 * Edits a stored device's name, ID, login and type; the device is chosen by the "did" extra of the
 * launching intent. onCreate finds the device, wires the form and fills it from the device model.
 * The type row opens a picker whose result (request code 2) updates the label, the icon and
 * device_type_select_pos. The header function action checks the input, rewrites the model, saves
 * it on a background task and closes with RESULT_OK. Help icons open managed dialogs, and the ID
 * dialog also renders the typed ID as a QR code, saves it to a file and offers it for sharing.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.util.EncodingUtils;
import hsl.p2pipcam.util.FileHelper;

public class DeviceInfoEditActivity extends BaseActivity implements
		View.OnClickListener {

	private DeviceManager deviceManager;
	private EditText nameItem;
	private EditText didItem;
	private EditText usernameItem;
	private EditText passwdItem;
	private TextView devType;
	private LinearLayout typeItem;
	/**
	 * Stays null when no stored device matches the did extra; the form is then left empty and
	 * saving does nothing.
	 */
	private Device device; // 设备
	private ImageView didHelpItem;
	private ImageView uNameHelpItem;
	private ImageView pwHelpItem;
	/**
	 * Holds the stored device type code, not the picker row: picker rows 0 to 3 keep their number,
	 * row 4 stores 9 and row 5 stores 8.
	 */
	private int device_type_select_pos = 0;
	/**
	 * Set only when the ID dialog is built; the share button reads it later.
	 */
	private String qrcodePath;//保存二维码path

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_info_edit_screen); // 设备信息
		deviceManager = DeviceManager
				.getDeviceManager(getApplicationContext());
		Intent intent = getIntent();
		String id = intent.getStringExtra("did"); // 通过DID信息获取设备
		// setValue and function both skip their work when this returns null.
		device = deviceManager.getDevice(id);
		initViews();
		setValue();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker replies under the "postion" extra, and a missing extra reads as 0 (camera).
		// For example, choosing row 5 shows the battery-camera label and sets
		// device_type_select_pos to 8. Any other row leaves the current selection unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			if (data.getIntExtra("postion", 0) == 0) {
				devType.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.index_icon_ipc_on), null, null, null);
				devType.setText(R.string.type_camera_str);
				device_type_select_pos = 0;
			} else if (data.getIntExtra("postion", 0) == 1) {
				devType.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.index_icon_wvr), null, null, null);
				devType.setText(R.string.type_wvr_str);
				device_type_select_pos = 1;
			} else if (data.getIntExtra("postion", 0) == 2) {
				devType.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.index_icon_switch), null, null, null);
				devType.setText(R.string.type_switch_str);
				device_type_select_pos = 2;
			}else if (data.getIntExtra("postion", 0) == 3) {
				devType.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.index_smart_icon_ipc), null, null, null);
				devType.setText(R.string.type_smart_camera_str);
				device_type_select_pos = 3;
			}else if (data.getIntExtra("postion", 0) == 4) {
				devType.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.index_doorbell), null, null, null);
				devType.setText(R.string.type_doorbell_str);
				device_type_select_pos = 9;
			}else if (data.getIntExtra("postion", 0) == 5) {
				devType.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.index_icon_bat), null, null, null);
				devType.setText(R.string.type_bat_cam_str);
				device_type_select_pos = 8;
			}
		}
	}

	private void initViews() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.add_device_str));
		nameItem=(EditText) findViewById(R.id.add_edit_camera_name);
		didItem=(EditText) findViewById(R.id.add_edit_camera_id);
		usernameItem=(EditText) findViewById(R.id.add_edit_camera_username);
		passwdItem=(EditText) findViewById(R.id.add_edit_camera_pwd);
		typeItem = (LinearLayout) findViewById(R.id.select_device_type);
		didHelpItem=(ImageView) findViewById(R.id.img_devId);
		uNameHelpItem=(ImageView) findViewById(R.id.img_username);
		pwHelpItem=(ImageView) findViewById(R.id.img_pwd);
		devType = (TextView) findViewById(R.id.add_edit_dev_type);
		typeItem.setOnClickListener(this);
		didHelpItem.setOnClickListener(this);
		uNameHelpItem.setOnClickListener(this);
		pwHelpItem.setOnClickListener(this);
		
	}


	private void setValue() {
		if(device!=null){
		nameItem.setText(device.getDeviceModel().getDevName());
		didItem.setText(device.getDeviceModel().getDevID());
		usernameItem.setText(device.getDeviceModel().getUsername());
		passwdItem.setText(device.getDeviceModel().getPassword());
		// The stored code picks the label and icon, and codes 4 and 9 both show the doorbell. A
		// code with no branch keeps its value but leaves the type label as it was laid out.
		device_type_select_pos=device.getDeviceModel().getDeviceType();
		int pos=device_type_select_pos;
		if (pos==0) {
			devType.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.index_icon_ipc_on), null, null, null);
			devType.setText(R.string.type_camera_str);
			device_type_select_pos = 0;
		}else if(pos==1){
			devType.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.index_icon_wvr), null, null, null);
			devType.setText(R.string.type_wvr_str);
			device_type_select_pos = 1;		
		}else if(pos==2){
			devType.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.index_icon_switch), null, null, null);
			devType.setText(R.string.type_switch_str);
			device_type_select_pos = 2;
		}else if(pos==3){
			devType.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.index_smart_icon_ipc), null, null, null);
			devType.setText(R.string.type_smart_camera_str);
			device_type_select_pos = 3;
		}else if(pos==4){
			devType.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.index_doorbell), null, null, null);
			devType.setText(R.string.type_doorbell_str);
			device_type_select_pos = 4;
		}else if(pos==9){
			devType.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.index_doorbell), null, null, null);
			devType.setText(R.string.type_doorbell_str);
			device_type_select_pos = 9;
		}else if(pos==8){
			devType.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.index_icon_bat), null, null, null);
			devType.setText(R.string.type_bat_cam_str);
			device_type_select_pos = 8;
		}
		}
	}


	/*
	 * 返回
	 */
	@Override
	protected void back() {
		super.back();
	}
	/*
	 * 保存修改设备资料
	 */
	@Override
	protected void function() {
		// All four fields are trimmed; only name and ID are required, so username and password may
		// be empty.
		String name=nameItem.getText().toString().trim();
		String did=didItem.getText().toString().trim();
		String username=usernameItem.getText().toString().trim();
		String passwd=passwdItem.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			showToast(getResources().getString(R.string.input_camera_name));
			return;
		}
		if(TextUtils.isEmpty(did)){
			showToast(getResources().getString(R.string.input_camera_id));
			return;
		}
		String devidString="";
		if(did.length()>8){                //取出字符串前8位判断合法性
			devidString=did.substring(0, 8);
		}else{
			devidString=did;
		}
		// The ID passes if any of its first 8 characters is a digit. "ABCD1234XY" passes on '1',
		// while "ABCDEFGH12" fails because "ABCDEFGH" holds no digit.
		boolean isAvailable=false;
		for (int i = 0; i < devidString.length(); i++) {
			if(devidString.charAt(i)>='0'&&devidString.charAt(i)<='9'){
				isAvailable=true;
				break;
			}else{
				isAvailable=false;
			}
		}
		if(!isAvailable){
			showToast(getResources().getString(R.string.add_camer_invi));
			return;
		}
		if (device != null) {
			// Code 4 becomes 9 and code 5 becomes 8, the same codes the picker stores for its rows
			// 4 and 5. A device loaded with code 4 is therefore saved as 9.
			if (device_type_select_pos==4) {			
				   device_type_select_pos=9;		
			}
			if (device_type_select_pos==5) {			
				   device_type_select_pos=8;		
			}
			// Another device with the same ID blocks the save. The current device is skipped by
			// reference, so it may keep its own ID.
			boolean isContain=false;
			for (int i = 0; i < deviceManager.getDeviceList().size(); i++) {
				Device device2=deviceManager.getDeviceList().get(i);
				if(device!=device2&&device2.getDeviceModel().getDevID().equals(did)){
					isContain=true;
					break;
				}
			}
			if(isContain){
			  showToast(getResources().getString(R.string.input_camera_all_include));
			  return;
			}
			// destoryDevice runs while the model still holds the old ID and login, before the new
			// values are written.
			device.destoryDevice();
			device.getDeviceModel().setDeviceType(device_type_select_pos);
			device.getDeviceModel().setDevID(did);
			device.getDeviceModel().setDevName(name);
			device.getDeviceModel().setUsername(username);
			device.getDeviceModel().setPassword(passwd);
			// The update runs off the UI thread; the screen sets RESULT_OK and finishes without
			// waiting for it to complete.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					deviceManager.updateDevice(device);
					return null;
				}
			}.execute();
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_device_type:
			Intent intent = new Intent(DeviceInfoEditActivity.this,
					DeviceTypeSelectActivity.class);
			// The picker receives the current code under select_pos and answers with request code
			// 2, which onActivityResult handles.
			intent.putExtra("select_pos", device_type_select_pos);
			startActivityForResult(intent, 2);
			break;
		case R.id.img_devId:
			// Dialogs shown through showDialog are built by onCreateDialog once per id and then
			// reused by the Activity.
			showDialog(2);
			break;
		case R.id.img_username:
			showDialog(0);
			break;
		case R.id.img_pwd:
			showDialog(1);
			break;
		default:
			break;
		}
	}
  
   /*
    * phoneState代表：0=用户名提示,1=密码提示,2=设备ID二维码
    * 分享二维码前先把二维码存入本地文件
    */
    @Override
	protected Dialog onCreateDialog(int phoneState) {
		Dialog pushDialog=new Dialog(DeviceInfoEditActivity.this,R.style.custom_Dialog);
		
		LayoutInflater inflater = LayoutInflater
				.from(DeviceInfoEditActivity.this);
		View layout = inflater.inflate(R.layout.tips_dialog_view, null);
		TextView title=(TextView) layout.findViewById(R.id.title);
		TextView message=(TextView) layout.findViewById(R.id.note_message);
		LinearLayout describe_liner = (LinearLayout) layout
				.findViewById(R.id.describe_liner);
		//取出控件
		Button share_button=(Button) layout.findViewById(R.id.share_button);
		ImageView img_code=(ImageView) layout.findViewById(R.id.code_image);
		
		// The share button is wired in every dialog but is visible only in the ID dialog, so
		// qrcodePath has already been set before it can be tapped.
		share_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//二维码分享
				ShareSDK.initSDK(DeviceInfoEditActivity.this);
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 
				// title标题
				oks.setTitle(nameItem.getText().toString());
				// text是分享文本
				if(device!=null){
				// Both the share text and the URL come from the model's device IP; they are left
				// unset when no device was loaded.
				oks.setText(device.getDeviceModel().getDevIP());
				oks.setUrl(device.getDeviceModel().getDevIP());
				}
				// imagePath是图片的本地路径
				oks.setImagePath(qrcodePath);
				// 启动分享GUI
				oks.show(DeviceInfoEditActivity.this);
			}
		});
		switch (phoneState) {
		case 0:
			describe_liner.setVisibility(View.VISIBLE);
			share_button.setVisibility(View.GONE);
			img_code.setVisibility(View.GONE);
			title.setText(R.string.dev_note_username);
			message.setText(R.string.dev_note_username_details);
			break;
		case 1:
			describe_liner.setVisibility(View.VISIBLE);
			share_button.setVisibility(View.GONE);
			img_code.setVisibility(View.GONE);
			title.setText(R.string.dev_note_password);
			message.setText(R.string.dev_note_password_details);
			break;
		case 2:
			describe_liner.setVisibility(View.GONE);
			share_button.setVisibility(View.VISIBLE);
			img_code.setVisibility(View.VISIBLE);
			title.setText(R.string.dev_note_id);
			message.setText(R.string.dev_note_id_details);
			// The QR code is square, with each side equal to the code_width dimension in pixels.
			// It encodes the ID field's text as it stands when the dialog is first built.
			int width=getResources().getDimensionPixelSize(R.dimen.code_width);
			Bitmap bitmap = EncodingUtils.createQRCode(
					didItem.getText().toString(), width, width, null);
			img_code.setImageBitmap(bitmap);
			//二维码存入本地
			qrcodePath=FileHelper.savePicture(bitmap,"qrcode.jpg");
			break;

		default:
			break;
		}
		pushDialog.setContentView(layout);
		pushDialog.setCanceledOnTouchOutside(true);
		return pushDialog;
	}
}
