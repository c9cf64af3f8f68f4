/*
 * Shows a camera's SD-card recording settings, lets the user edit them and sends them back to the
 * device. onCreate registers the screen as the device manager's SD-card listener, then asks the
 * device for its name, SD parameters and smart-record settings. The replies fill sdCardModel and
 * lxzyObj and post a message to freshHandler, which updates the views. Clicks change only that
 * local state. function() validates it, builds the request and sends it, and the save or format
 * result returns through setsdCardParamsResult to freshHandler.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.SdCardModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.SdCardListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the click listener for its own widgets and as the SdCardListener that onCreate
 * registers with DeviceManager.
 */
public class SettingSdcardActivity extends BaseActivity implements View.OnClickListener, SdCardListener{

	private TextView  totalItem,  remainItem,  statusItem, time_item_txt,stream_txt_item;
	private CheckBox coverageBox, audioBox, timeBox,cbx_zy_record_audio;
	private EditText recordlength_et_item;
	private Button formatBtn;
	private DeviceManager deviceManager;
	/**
	 * Working copy of the SD settings. sdCardGetParamsResult overwrites it, clicks and the stream
	 * popup change it, and function() reads it; before the first reply it holds a new
	 * SdCardModel's values.
	 */
	private SdCardModel sdCardModel = new SdCardModel();
	/**
	 * Stream value exactly as the device last reported it, kept apart from sdCardModel so a save
	 * can tell whether the user changed it.
	 */
	private int record_stream;
	/**
	 * The one value written into every day's three schedule slots by function().
	 */
	private int time7, time15, time23;
	private Device device;
	/**
	 * Used only for device type 9: loaded from the device status JSON, toggled by timeBox, sent
	 * with setCameraParam(37, ...).
	 */
	private int messagerecord = 0;
	/**
	 * Null until a smart-record reply parses; while null, that checkbox's clicks are ignored and
	 * function() sends no smart-record request.
	 */
	private JSONObject lxzyObj = null;
	private RelativeLayout stream_view, sdcard_remain_itme, time_view,voice_zy_record_che_ll;
	private ImageView sdcard_remain_iv, stream_drag_item;
	/**
	 * Rebuilt and shown again on each tap of the stream arrow.
	 */
	private PopupWindow streamPopWindow = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_sdcard_screen);
		// Stays up until freshHandler's case 0 hides it, which happens only after an SD parameter
		// reply parses fully.
		showProgressDialog(getResources().getString(R.string.sdcard_getparams));
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// Registered before the requests below go out, so their replies are delivered here.
		deviceManager.setSdCardListener(this);
		String did = getIntent().getStringExtra("did");
		// initViews and every callback dereference device, so the "did" extra must resolve to a
		// known device.
		device = deviceManager.getDevice(did);
		device.getAliasParam();//获取名称
		device.getSDcardParam();//获取sd卡参数
		device.getZYRecordParam();//智游录像设置开关
		// Runs after device is set because the layout depends on the device type.
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing asks for the SD parameters again, and the reply comes back through
		// sdCardGetParamsResult. A closing screen asks nothing, as the reply would reach it closed.
		if (!isFinishing()) {
			device.getSDcardParam();
		}
	}
	
	private void initViews() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.sdcard_schedule));
		setBackText(getResources().getString(R.string.back));
		
		totalItem = (TextView) findViewById(R.id.tv_sd_total);
		statusItem = (TextView) findViewById(R.id.tv_state);
		coverageBox = (CheckBox) findViewById(R.id.cbx_coverage);
		audioBox = (CheckBox) findViewById(R.id.cbx_record_audio);
		timeBox = (CheckBox) findViewById(R.id.cbx_record_time);
		formatBtn = (Button) findViewById(R.id.set_sd_format);
		time_item_txt = (TextView) findViewById(R.id.time_item_txt);
		time_view = (RelativeLayout) findViewById(R.id.time_view);
		sdcard_remain_itme =  (RelativeLayout) findViewById(R.id.sdcard_remain_itme);
		remainItem = (TextView) findViewById(R.id.tv_sd_remain);
		sdcard_remain_iv = (ImageView) findViewById(R.id.sdcard_remain_iv);
		voice_zy_record_che_ll = (RelativeLayout) findViewById(R.id.voice_zy_record_che_ll);
		cbx_zy_record_audio = (CheckBox) findViewById(R.id.cbx_zy_record_audio);
		stream_txt_item = (TextView) findViewById(R.id.stream_txt_item);
		recordlength_et_item= (EditText) findViewById(R.id.recordlength_et_item);

		stream_view  = (RelativeLayout) findViewById(R.id.stream_view);
		stream_drag_item = (ImageView) findViewById(R.id.stream_drag_item);
		
		// Type 9 relabels the time row, whose checkbox then drives messagerecord, and hides the
		// smart-record and stream rows. Type 8 hides the time and smart-record rows.
		if(device.getDeviceModel().getDeviceType() == 9){
			time_item_txt.setText(getStringText(R.string.sdcard_recordly_lable));
			voice_zy_record_che_ll.setVisibility(View.GONE);
			stream_view.setVisibility(View.GONE);
		}else if(device.getDeviceModel().getDeviceType() == 8){
			time_view.setVisibility(View.GONE);
			voice_zy_record_che_ll.setVisibility(View.GONE);
		}
		
		coverageBox.setOnClickListener(this);
		audioBox.setOnClickListener(this);
		timeBox.setOnClickListener(this);
		formatBtn.setOnClickListener(this);
		cbx_zy_record_audio.setOnClickListener(this);
		stream_drag_item.setOnClickListener(this);
	}
	
	/**
	 * Choosing an entry only changes sdCardModel's stream and the label. The device learns of it
	 * when function() saves, and a changed stream then triggers a reboot.
	 */
	private void initAudioPopupWindow() {//修改推流，录像主子码流
		LinearLayout popupwindow_layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.streampopwindow,null);
	 	TextView main_stream_item = (TextView)popupwindow_layout.findViewById(R.id.main_stream_item);
	 	TextView sub_stream_item=(TextView)popupwindow_layout.findViewById(R.id.sub_stream_item);

	 	main_stream_item.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 streamPopWindow.dismiss();
				 sdCardModel.setStream(0);
				 stream_txt_item.setText(getStringText(R.string.sdcard_main_stream_lable));
			 }
		 });

	 	sub_stream_item.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 streamPopWindow.dismiss();
				 sdCardModel.setStream(1);
				 stream_txt_item.setText(getStringText(R.string.sdcard_sub_stream_lable));
			 }
		 });

	 	streamPopWindow = new PopupWindow(popupwindow_layout,360, ViewGroup.LayoutParams.WRAP_CONTENT);
	 	streamPopWindow.setFocusable(true);
	 	streamPopWindow.setOutsideTouchable(true);
	 	// A background drawable is set so that touches outside the popup can dismiss it.
	 	streamPopWindow.setBackgroundDrawable(new ColorDrawable(0));
	 	streamPopWindow.showAsDropDown(stream_drag_item,-220,10);
	}

	@Override
	public void onClick(View v) {
		// Checkbox clicks change only local state; nothing reaches the device until function()
		// runs.
		switch (v.getId()) {
			case R.id.set_sd_format:
				// Formatting is refused for status 3, 4 or 0, each with its own toast. Any other
				// status opens the confirmation dialog.
				if(sdCardModel.getSdcard_status() == 3){
					showToast(getResources().getString(R.string.sdcard_3_inserted));
					return ;
				}else if(sdCardModel.getSdcard_status() == 4){
					showToast(getResources().getString(R.string.sdcard_4_inserted));
					return ;
				}
				else if(sdCardModel.getSdcard_status() == 0){
					showToast(getResources().getString(R.string.sdcard_no_inserted));
					return ;
				}
				showFormatDialog();
				break;

			case R.id.cbx_coverage:
				// Cover on hides the remaining-size row and its icon. freshHandler's case 0
				// applies the same rule and must stay in step with it.
				if (coverageBox.isChecked()) {
					sdCardModel.setRecord_cover(1);
					sdcard_remain_itme.setVisibility(View.GONE);
					sdcard_remain_iv.setVisibility(View.GONE);
				} else{
					sdCardModel.setRecord_cover(0);
					sdcard_remain_itme.setVisibility(View.VISIBLE);
					sdcard_remain_iv.setVisibility(View.VISIBLE);
				} 
				break;
			case R.id.cbx_record_audio:
				if (audioBox.isChecked()) {
					sdCardModel.setRecord_audio(1);
				} else{
					sdCardModel.setRecord_audio(0);
				}
				break;
			case R.id.cbx_record_time:
				// On type 9 the time box sets messagerecord and leaves the schedule flag
				// untouched.
				if(device.getDeviceModel().getDeviceType() == 9){
					if (timeBox.isChecked()) {
						messagerecord = 1;
					} else{
						messagerecord = 0;
					}
				}else{
				if (timeBox.isChecked()) {
					sdCardModel.setTime_schedule_enable(1);
				} else{
					sdCardModel.setTime_schedule_enable(0);
				}
				}
				break;
			case R.id.cbx_zy_record_audio:
				if(lxzyObj == null)
					return;
				try {
					if(cbx_zy_record_audio.isChecked()){
						lxzyObj.put("smart_record", 1);
					}else{
						lxzyObj.put("smart_record", 0);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case R.id.stream_drag_item:
				initAudioPopupWindow();
				break;
		}
	}

	// Returns the entered record length, or -1 if the field is not a number
	private int getRecordTimeInput() {
		try {
			// Whitespace is trimmed; an empty field fails to parse and yields -1, which function()
			// rejects.
			return Integer.parseInt(recordlength_et_item.getText().toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	protected void function() {
		if(sdCardModel.getSdcard_status() == 3){
			showToast(getResources().getString(R.string.sdcard_3_inserted));
		}else if(sdCardModel.getSdcard_status() == 4){
			showToast(getResources().getString(R.string.sdcard_4_inserted));
		}
		else if(sdCardModel.getSdcard_status() == 0){
			showToast(getResources().getString(R.string.sdcard_no_inserted));
		}else if(getRecordTimeInput() < 10 || getRecordTimeInput() > 120){
			showToast("Please set suitable video recording time");
		}else{
			sdCardModel.setRecord_time(getRecordTimeInput());
			// An enabled schedule puts -1 in every slot, a disabled one puts 0. The 21 keys below
			// are seven days with three slots each.
			if(sdCardModel.getTime_schedule_enable() == 1){
				time7 = -1;
				time15 = -1;
				time23 = -1;
			}else{
				time7 = 0;
				time15 = 0;
				time23 = 0;
			}
			JSONObject sdCardParams = new JSONObject();
			try {
				sdCardParams.put("record_cover", sdCardModel.getRecord_cover());
				sdCardParams.put("record_audio", sdCardModel.getRecord_audio());
				sdCardParams.put("time_schedule_enable", sdCardModel.getTime_schedule_enable());
				sdCardParams.put("record_stream", sdCardModel.getStream());
				sdCardParams.put("record_time", sdCardModel.getRecord_time());
				
				sdCardParams.put("schedule_sun_0", time7);
				sdCardParams.put("schedule_sun_1", time15);
				sdCardParams.put("schedule_sun_2", time23);
				sdCardParams.put("schedule_mon_0", time7);
				sdCardParams.put("schedule_mon_1", time15);
				sdCardParams.put("schedule_mon_2", time23);
				sdCardParams.put("schedule_tue_0", time7);
				sdCardParams.put("schedule_tue_1", time15);
				sdCardParams.put("schedule_tue_2", time23);
				sdCardParams.put("schedule_wed_0", time7);
				sdCardParams.put("schedule_wed_1", time15);
				sdCardParams.put("schedule_wed_2", time23);
				sdCardParams.put("schedule_thu_0", time7);
				sdCardParams.put("schedule_thu_1", time15);
				sdCardParams.put("schedule_thu_2", time23);
				sdCardParams.put("schedule_fri_0", time7);
				sdCardParams.put("schedule_fri_1", time15);
				sdCardParams.put("schedule_fri_2", time23);
				sdCardParams.put("schedule_sat_0", time7);
				sdCardParams.put("schedule_sat_1", time15);
				sdCardParams.put("schedule_sat_2", time23);

				// Up to three requests go out: SD parameters always, smart-record settings only
				// once loaded, and camera parameter 37 only on type 9.
				device.setSdCardParam(sdCardParams.toString());
				if(lxzyObj != null){
					device.setZyRecordParam(lxzyObj.toString());
				}
				if(device.getDeviceModel().getDeviceType() == 9){
					device.setCameraParam(37, messagerecord);
				}
				
			} catch (JSONException e) {
				showToast(getResources().getString(R.string.sdcard_set_failed));
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * On confirmation, a progress dialog shows until the format result arrives as paramId 8228,
	 * which freshHandler's case 1 handles.
	 */
	public void showFormatDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.sdcard_err_title_lable));
		dialog.setMessage(R.string.sdcard_format_toast_lable);
		dialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				   showProgressDialog(getResources().getString(R.string.set_sd_format_show1));
				   device.formatSdcard();
			}
		});

		dialog.setNegativeButton(R.string.str_cancel, null);
		dialog.show();
	}

	/**
	 * Shown by freshHandler whenever a refresh reports status 3. It offers only the format button,
	 * and the default back-key cancel dismisses it.
	 */
	public void showErrDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.sdcard_err_title_lable));
		dialog.setMessage(R.string.sdcard_err_toast_lable);
		dialog.setPositiveButton(R.string.sdcard_format, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				   showProgressDialog(getResources().getString(R.string.set_sd_format_show1));
				   device.formatSdcard();
			}
		}); 
		dialog.show();
	}
	
	/**
	 * Created while the activity is built, so it handles messages on that thread's looper, where
	 * the views may be touched. The what codes are: 0 fills views from sdCardModel, 1 is a format
	 * result, 2 is a save result, 3 sets the smart-record box. For 1 and 2, arg1 carries the
	 * device result, and 1 means success.
	 */
	private Handler freshHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				hideProgressDialog();
				totalItem.setText(sdCardModel.getSdcard_totalsize() + "M");
				remainItem.setText(sdCardModel.getSdcard_remainsize() + "M");
				// Each refresh, including the one requested from onPause, overwrites this field
				// and the checkboxes with the device's values, discarding unsaved edits.
				recordlength_et_item.setText(sdCardModel.getRecord_time() + "");
				if(sdCardModel.getSdcard_status() == 1){
					statusItem.setText(getResources().getString(R.string.sdcard_inserted));
				}else if(sdCardModel.getSdcard_status() == 2){
					statusItem.setText(getResources().getString(R.string.sdcard_2_inserted));
				}else if(sdCardModel.getSdcard_status() == 3){
					statusItem.setText(getResources().getString(R.string.sdcard_3_inserted));
					// Because this runs on every refresh, a card in status 3 brings up the format
					// prompt again each time.
					showErrDialog();
				}else if(sdCardModel.getSdcard_status() == 4){
					statusItem.setText(getResources().getString(R.string.sdcard_4_inserted));
				}else{
					statusItem.setText(getResources().getString(R.string.sdcard_no_inserted));
				}
				
				if(sdCardModel.getRecord_cover() == 1){
					coverageBox.setChecked(true);
					sdcard_remain_itme.setVisibility(View.GONE);
					sdcard_remain_iv.setVisibility(View.GONE);
				}
				else{
					coverageBox.setChecked(false);
					sdcard_remain_itme.setVisibility(View.VISIBLE);
					sdcard_remain_iv.setVisibility(View.VISIBLE);
				}	
				
				if(sdCardModel.getRecord_audio() == 1)
					audioBox.setChecked(true);
				else
					audioBox.setChecked(false);
				
				//推流码流主子码流
				if(sdCardModel.getStream() == 0){
					stream_txt_item.setText(getStringText(R.string.sdcard_main_stream_lable));
				}else{
					stream_txt_item.setText(getStringText(R.string.sdcard_sub_stream_lable));
				}
				
				if(device.getDeviceModel().getDeviceType() == 9){
					// Without status JSON, messagerecord keeps its current value and the box is
					// left as it is.
					if (device.getStatusJson() != null){
						try {
							messagerecord = device.getStatusJson().getInt("messagerecord");
							if (messagerecord == 0) {
								timeBox.setChecked(false);
							} else {
								timeBox.setChecked(true);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}else{
					if(sdCardModel.getTime_schedule_enable() == 1)
						timeBox.setChecked(true);
					else
						timeBox.setChecked(false);
				}
			}else if(msg.what == 1){
				hideProgressDialog();
				if(msg.arg1 == 1){
					showToast(getResources().getString(R.string.sdcard_format_success));
					// A successful format closes the screen; a failed one leaves it open.
					finish();
				}else{
					showToast(getResources().getString(R.string.sdcard_format_failed));
				}
			}else if(msg.what == 2){
				if(msg.arg1 == 1){
					showToast(getResources().getString(R.string.sdcard_set_success));
					try {
						// Blocks the handler thread for one second before re-requesting the name
						// and closing.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					device.getAliasParam();
					// For example, if the device reported stream 0 and the user picked the sub
					// stream (1), the device is rebooted after the save.
					if(record_stream != sdCardModel.getStream()){
						device.reboot();
					}
					finish();
				}else{
					showToast(getResources().getString(R.string.sdcard_set_failed));
				}
			}else if (msg.what == 3){
				try {
					// Case 3 is posted only after lxzyObj is assigned, so it is non-null here.
					int smart_record = lxzyObj.getInt("smart_record");
					if(smart_record == 1){
						cbx_zy_record_audio.setChecked(true);
					}else{
						cbx_zy_record_audio.setChecked(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	public void sdCardGetParamsResult(long userId, String sdCardParams) {
		System.out.println("sdCardParams ==" + sdCardParams);
		// Replies for other devices are ignored. All eight keys are required: any missing key
		// throws, no refresh is posted, and the progress dialog stays up.
		if(userId == device.getUserid()){
			try {
				JSONObject obj = new JSONObject(sdCardParams);
				sdCardModel.setRecord_cover(obj.getInt("record_cover"));
				sdCardModel.setRecord_audio(obj.getInt("record_audio"));
				sdCardModel.setRecord_time(obj.getInt("record_time"));
				sdCardModel.setTime_schedule_enable(obj.getInt("time_schedule_enable"));
				sdCardModel.setSdcard_status(obj.getInt("sdcard_status"));
				sdCardModel.setSdcard_totalsize(obj.getInt("sdcard_totalsize"));
				sdCardModel.setSdcard_remainsize(obj.getInt("sdcard_remainsize"));
				sdCardModel.setStream(obj.getInt("record_stream"));//获取主子码流
				// Also stored outside sdCardModel so later popup edits to the model's stream can
				// be compared against it.
				record_stream = obj.getInt("record_stream");
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setsdCardParamsResult(long userId, long paramId, int result) {
		if(userId == device.getUserid()){
			// paramId 8228 is routed as a format result (case 1); any other paramId is treated as
			// a settings-save result (case 2).
			if(paramId == 8228L){
				Message msg = freshHandler.obtainMessage(1, result, 1);
				freshHandler.sendMessage(msg);
			}else{
				Message msg = freshHandler.obtainMessage(2, result, 1);
				freshHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void sdCardZyGetParamsResult(long userId, String zyParams) {
		System.out.println("--------zyParams===" + zyParams);
		if(userId == device.getUserid()){
			try {
				// A reply that fails to parse leaves the previous lxzyObj in place and posts
				// nothing.
				lxzyObj = new JSONObject(zyParams);
				freshHandler.sendEmptyMessage(3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
