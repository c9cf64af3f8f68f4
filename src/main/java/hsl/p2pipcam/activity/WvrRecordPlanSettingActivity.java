/*
 * Shows and edits the recording plan and storage status of one Wvr device, chosen by the "did"
 * intent extra. On create it asks the device for two parameter blocks. The replies arrive through
 * callBackParams and are passed to freshHandler, which fills the views on the handler's thread.
 * The loaded plan is kept in obj and its per-channel list in arr. The check box listeners edit
 * both in place, and function() sends the whole plan back. Set results arrive through
 * callBackSetResult, where isFormating decides whether the result is reported as a format or a
 * plan save; a success closes the screen.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WvrRecordPlanSettingActivity extends BaseActivity implements WvrDeviceSettingListener {
	private TextView wvr_device_capacity_item;
	private TextView disk_status_item;
	private Button format_item;
	private CheckBox record_cover_item;
	private CheckBox record_voice_item;
	private CheckBox one_camera_item;
	private CheckBox two_camera_item;
	private CheckBox three_camera_item;
	private CheckBox four_camera_item;
	private CheckBox time_video_item;
	private CheckBox selected_all_item;
	private FrameLayout selected_all_view;

	/**
	 * Plan JSON from the 8455 reply, null until it arrives. Every listener and function() treat
	 * null as "nothing to edit or send".
	 */
	private JSONObject obj;
	/**
	 * The plan's camera_record_enable list, one object per entry with "channel" and "enable".
	 * function() puts it back into obj before sending.
	 */
	private JSONArray arr;

	
	private Device device;
	private DeviceManager deviceManager;
	
	/**
	 * Set only after a format request is sent, and cleared by the next set result.
	 */
	private boolean isFormating = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_device_record_plan_setting_screen);
		
		// Views are bound before any request goes out, so the handler never sees unbound fields.
		initView();
		
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// The listener is registered before the requests below, so a fast reply is not missed.
		deviceManager.setWvrDeviceSettingListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		// 8449: storage info, 8455: record plan table
		device.getWvrDeviceParam(8449);
		device.getWvrDeviceParam(8455);
		showProgressDialog(getResources().getString(R.string.get_wvr_device_param_lable));
		// This is a timeout: after 4 s, message 1 hides the progress dialog even if no plan reply
		// came.
		freshHandler.sendEmptyMessageDelayed(1, 4000);
	}
	
	@Override
	protected void onDestroy() {
		// The listener is dropped and pending messages, including the delayed timeout, are
		// removed, so no reply or message touches the views after destroy.
		deviceManager.setWvrDeviceSettingListener(null);
		freshHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initView(){
		initHeaderView();
		setTitleText(getResources().getString(R.string.wvr_device_record_plan_lable));
		setBackText(getResources().getString(R.string.back));
		
		this.wvr_device_capacity_item = (TextView) this.findViewById(R.id.wvr_device_capacity_item);
		this.disk_status_item = (TextView) this.findViewById(R.id.disk_status_item);
		this.format_item = (Button) this.findViewById(R.id.format_item);
		this.record_cover_item = (CheckBox) this.findViewById(R.id.record_cover_item);
		this.record_voice_item = (CheckBox) this.findViewById(R.id.record_voice_item);
		this.one_camera_item = (CheckBox) this.findViewById(R.id.one_camera_item);
		this.two_camera_item = (CheckBox) this.findViewById(R.id.two_camera_item);
		this.three_camera_item = (CheckBox) this.findViewById(R.id.three_camera_item);
		this.four_camera_item = (CheckBox) this.findViewById(R.id.four_camera_item);
		this.time_video_item = (CheckBox) this.findViewById(R.id.time_video_item);
		this.selected_all_item = (CheckBox) this.findViewById(R.id.selected_all_item);
		this.selected_all_view = (FrameLayout) this.findViewById(R.id.selected_all_view);
		
		// A CheckBox fires this only when its state really changes, so loading a plan calls it
		// just for boxes that flip. It then writes the same value back into obj.
		this.record_cover_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(obj != null){
						if(isChecked){
							obj.put("cover_enable", 1);
						}else{
							obj.put("cover_enable", 0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		this.record_voice_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(obj != null){
						if(isChecked){
							obj.put("audio_record_enable", 1);
						}else{
							obj.put("audio_record_enable", 0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Besides the flag, this shows or hides the select-all row, so the schedule choice is only
		// offered while timed recording is on.
		this.time_video_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(obj != null){
						if(isChecked){
							obj.put("time_record_enable", 1);
							selected_all_view.setVisibility(View.VISIBLE);
						}else{
							obj.put("time_record_enable", 0);
							selected_all_view.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Also sets time_schedule_enable, then fills all 21 schedule keys (7 days × 3 slots) from
		// the box state.
		this.selected_all_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(obj != null){
						if(isChecked){
							obj.put("time_schedule_enable", 1);
						}else{
							obj.put("time_schedule_enable", 0);
						}
					}
					if(obj == null){
						return;
					}
					
					// -1 sets every time slot of the day, 0 clears it
					if(isChecked){
						obj.put("schedule_fri_0", -1);
						obj.put("schedule_fri_1", -1);
						obj.put("schedule_fri_2", -1);
						obj.put("schedule_mon_0", -1);
						obj.put("schedule_mon_1", -1);
						obj.put("schedule_mon_2", -1);
						obj.put("schedule_sat_0", -1);
						obj.put("schedule_sat_1", -1);
						obj.put("schedule_sat_2", -1);
						obj.put("schedule_sun_0", -1);
						obj.put("schedule_sun_1", -1);
						obj.put("schedule_sun_2", -1);
						obj.put("schedule_thu_0", -1);
						obj.put("schedule_thu_1", -1);
						obj.put("schedule_thu_2", -1);
						obj.put("schedule_tue_0", -1);
						obj.put("schedule_tue_1", -1);
						obj.put("schedule_tue_2", -1);
						obj.put("schedule_wed_0", -1);
						obj.put("schedule_wed_1", -1);
						obj.put("schedule_wed_2", -1);
					}else{
						obj.put("schedule_fri_0", 0);
						obj.put("schedule_fri_1", 0);
						obj.put("schedule_fri_2", 0);
						obj.put("schedule_mon_0", 0);
						obj.put("schedule_mon_1", 0);
						obj.put("schedule_mon_2", 0);
						obj.put("schedule_sat_0", 0);
						obj.put("schedule_sat_1", 0);
						obj.put("schedule_sat_2", 0);
						obj.put("schedule_sun_0", 0);
						obj.put("schedule_sun_1", 0);
						obj.put("schedule_sun_2", 0);
						obj.put("schedule_thu_0", 0);
						obj.put("schedule_thu_1", 0);
						obj.put("schedule_thu_2", 0);
						obj.put("schedule_tue_0", 0);
						obj.put("schedule_tue_1", 0);
						obj.put("schedule_tue_2", 0);
						obj.put("schedule_wed_0", 0);
						obj.put("schedule_wed_1", 0);
						obj.put("schedule_wed_2", 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// A click listener runs only on user taps, not on the setChecked calls made while loading.
		// By the time it runs, isChecked() already holds the toggled state. It edits the entry for
		// channel 0.
		this.one_camera_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Before a plan is loaded there is nothing to edit, so the tap is undone.
					if(arr == null){
						one_camera_item.setChecked(false);
						return;
					}
					// Linear search for the entry whose channel matches. If none matches, the tap
					// changes the box but no data.
					for(int i=0;i<arr.length();i++){
						JSONObject object = arr.getJSONObject(i);
						int channel = object.getInt("channel");
						if(channel == 0){
							if(one_camera_item.isChecked()){
								object.put("enable", 1);
							}else{
								object.put("enable", 0);
							}
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Channel 1. Being a checked-change listener, it also runs when the handler loads a plan.
		// Example: a loaded enable of 2 checks an unchecked box, and this writes enable back as 1.
		this.two_camera_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// This setChecked(false) re-enters the listener once if the box was checked;
					// arr is still null, so that second call changes nothing and returns.
					if(arr == null){
						two_camera_item.setChecked(false);
						return;
					}
					for(int i=0;i<arr.length();i++){
						JSONObject object = arr.getJSONObject(i);
						int channel = object.getInt("channel");
						if(channel == 1){
							if(isChecked){
								object.put("enable", 1);
							}else{
								object.put("enable", 0);
							}
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Same as the channel 1 listener, for channel 2.
		this.three_camera_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(arr == null){
						three_camera_item.setChecked(false);
						return;
					}
					for(int i=0;i<arr.length();i++){
						JSONObject object = arr.getJSONObject(i);
						int channel = object.getInt("channel");
						if(channel == 2){
							if(isChecked){
								object.put("enable", 1);
							}else{
								object.put("enable", 0);
							}
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Same as the channel 1 listener, for channel 3.
		this.four_camera_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(arr == null){
						four_camera_item.setChecked(false);
						return;
					}
					for(int i=0;i<arr.length();i++){
						JSONObject object = arr.getJSONObject(i);
						int channel = object.getInt("channel");
						if(channel == 3){
							if(isChecked){
								object.put("enable", 1);;
							}else{
								object.put("enable", 0);;
							}
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		this.format_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFormatDialog();
			}
		});
	}

	/**
	 * Asks for confirmation before formatting. Only the positive button sends anything.
	 */
	private void showFormatDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.wvr_format_sdcard_lable));
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//InitDisk: 1
				//Partition: 0
				//CreateRecordFile: 0
				try {
					// Builds the format request payload with the three fields named above.
					JSONObject object = new JSONObject();
					object.put("InitDisk", 1);
					object.put("Partition", 0);
					object.put("CreateRecordFile", 0);
					
					showProgressDialog(getResources().getString(R.string.sdcard_4_inserted));
					// 8206: format storage
					device.setWvrDeviceParam(8206, object.toString());
					// While set, the next set result on this screen is handled as a format
					// result.
					isFormating = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// A null listener just dismisses the dialog, so Cancel sends nothing.
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
	
	@Override
	protected void function() {
		// The base class handling runs first, whether or not a plan has been loaded.
		super.function();
		
		// No plan has been loaded yet, so nothing is sent.
		if(obj == null){
			return;
		}
		try {
			// Puts the edited channel list back under camera_record_enable, so the sent plan
			// carries the current per-channel flags.
			obj.put("camera_record_enable", arr);
			// 8199: save record plan
			device.setWvrDeviceParam(8199, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message codes used here: 0 is a plan reply, 1 is the load timeout, 2 is a storage reply and
	 * 3 is a set result.
	 */
	private Handler freshHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				hideProgressDialog();
				String str = (String) msg.obj;
				try {
					// obj is replaced before any key is read. If a key is missing, the
					// JSONException stops the update there, leaving the later views as they were
					// while obj already holds the new plan.
					obj = new JSONObject(str);
					if(obj.getInt("cover_enable") == 0){
						record_cover_item.setChecked(false);
					}else{
						record_cover_item.setChecked(true);
					}
					if(obj.getInt("audio_record_enable") == 0){
						record_voice_item.setChecked(false);
					}else{
						record_voice_item.setChecked(true);
					}
					
					// arr is assigned before the camera boxes are set, so their change listeners
					// find it and do not undo the check.
					arr = obj.getJSONArray("camera_record_enable");
					// Entries with a channel outside 0 to 3 are ignored.
					for(int i=0;i<arr.length();i++){
						JSONObject object = arr.getJSONObject(i);
						int channel = object.getInt("channel");
						int enable = object.getInt("enable");
						if(channel == 0){
							if(enable == 0){
								one_camera_item.setChecked(false);
							}else{
								one_camera_item.setChecked(true);
							}
						}else if(channel == 1){
							if(enable == 0){
								two_camera_item.setChecked(false);
							}else{
								two_camera_item.setChecked(true);
							}
						}else if(channel == 2){
							if(enable == 0){
								three_camera_item.setChecked(false);
							}else{
								three_camera_item.setChecked(true);
							}
						}else if(channel == 3){
							if(enable == 0){
								four_camera_item.setChecked(false);
							}else{
								four_camera_item.setChecked(true);
							}
						}
					}
					
					// Setting this box may fire its listener, which writes the same flag and
					// visibility again.
					if(obj.getInt("time_record_enable") == 0){
						time_video_item.setChecked(false);
						selected_all_view.setVisibility(View.GONE);
					}else{
						time_video_item.setChecked(true);
						selected_all_view.setVisibility(View.VISIBLE);
					}
					
					// The select-all state is judged from schedule_sat_0 alone. obj is held back
					// while the box is set, so its listener leaves the loaded schedule as it is.
					boolean allSelected = obj.getInt("schedule_sat_0") != 0;
					JSONObject plan = obj;
					obj = null;
					if(!allSelected){
						selected_all_item.setChecked(false);
					}else{
						selected_all_item.setChecked(true);
					}
					// The plan is restored so that later user taps on any box edit it again.
					obj = plan;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 1){
				hideProgressDialog();
			}else if(msg.what == 2){
				String str = (String) msg.obj;
				try {
					// This local obj hides the field, so a storage reply never replaces the loaded
					// plan.
					JSONObject obj = new JSONObject(str);
					int sdtotalText = obj.getInt("sdtotal");
					// Capacity is shown as the raw integer with "G" appended; sdtotal 32 shows
					// "32G".
					wvr_device_capacity_item.setText(sdtotalText + "G");
					
					// Only statuses 0, 1, 2 and 10 set a text; any other value leaves the previous
					// text.
					int status = obj.getInt("harddisk0status");
					if(status == 0){
						disk_status_item.setText(R.string.wvr_record_toast_1_lable);
					}else if(status == 1){
						disk_status_item.setText(R.string.wvr_record_toast_2_lable);
					}else if(status == 2){
						disk_status_item.setText(R.string.wvr_record_toast_3_lable);
					}else if(status == 10){
						disk_status_item.setText(R.string.wvr_record_toast_4_lable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 3){
				// Example: after a format request, arg1 1 shows the format-success text and closes
				// the screen, while arg1 0 shows the format-failed text. The flag is cleared
				// either way, so the next result counts as a plan save.
				if(isFormating){
					isFormating = false;
					if(msg.arg1 == 0){
						showToast(getResources().getString(R.string.sdcard_format_failed));
					}else if(msg.arg1 == 1){
						showToast(getResources().getString(R.string.rebet_tishi));
						WvrRecordPlanSettingActivity.this.finish();
					}
				}else{
					if(msg.arg1 == 0){
						showToast(getResources().getString(R.string.alias_setting_failes));
					}else if(msg.arg1 == 1){
						showToast(getResources().getString(R.string.alias_setting_success));
						WvrRecordPlanSettingActivity.this.finish();
					}
				}
			}
		};
	};
	@Override
	public void callBackParams(int callerId, String params, int paramType) {
		// Replies for other devices are dropped. Of this device's replies, only types 8455 and
		// 8449 are forwarded; any other type is ignored.
		if(device.getUserid() != callerId){
			return;
		}
		if(paramType == 8455){
			Message msg = freshHandler.obtainMessage();
			msg.what = 0;
			msg.obj = params;
			freshHandler.sendMessage(msg);
		}else if(paramType == 8449){
			Message msg = freshHandler.obtainMessage();
			msg.what = 2;
			msg.obj = params;
			freshHandler.sendMessage(msg);
		}
	}

	@Override
	public void callBackSetResult(int callerId, int flag) {
		// There is no caller check here, so any set result reaches the handler. The flag goes into
		// both arg fields, and the handler reads only arg1.
		Message msg = freshHandler.obtainMessage();
		msg.what = 3;
		msg.arg1 = flag;
		msg.arg2 = flag;
		freshHandler.sendMessage(msg);
	}
}
