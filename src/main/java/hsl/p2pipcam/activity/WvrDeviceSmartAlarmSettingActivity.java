/*
 * Lists per-room alarm settings of a device in a pull-to-refresh list and lets the user clear
 * them. Room names come from a string array; the settings come from the device by requesting
 * parameter 8474 and parsing the JSON reply into the RoomModel rows. `freshHandler` multiplexes
 * three message codes: 0 ends loading and redraws, 1 re-requests the settings, and 2 finishes a
 * clear. The adapter holds the same handler, so rows can trigger these codes too. Set-results and
 * the clear action schedule re-reads, and every load is capped by a delayed message 0.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources.NotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.WvrRoomAdapter;
import hsl.p2pipcam.bean.RoomModel;
import hsl.p2pipcam.component.PullToRefreshListView;
import hsl.p2pipcam.component.PullToRefreshListView.OnRefreshListener;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WvrDeviceSmartAlarmSettingActivity extends BaseActivity implements SmartAlarmSetListener,OnRefreshListener{

	private DeviceManager deviceManager;
	private WvrRoomAdapter roomAdapter;
	private PullToRefreshListView roomListView;
	/**
	 * One RoomModel per room_arr entry, in array order; zone i of a reply fills entry i.
	 */
	private List<RoomModel> listData = new ArrayList<RoomModel>();
	private Device device;
	private String[] roomArr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_smart_alarm_screen);
		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(this.getApplicationContext());
		// The listener is registered before the request so the reply is not missed.
		deviceManager.setSmartAlarmSetListener(this);
		device = deviceManager.getDevice(did);
		if (device == null) {
			finish();
			return;
		}
		initView();
		device.getWvrDeviceParam(8474);
		showProgressDialog(getResources().getString(R.string.having_get_alias_info));
		// Closes the dialog after 4 s whether or not a reply has arrived.
		freshHandler.sendEmptyMessageDelayed(0, 4000);
	}
	
	private void initData(){
		roomArr = getResources().getStringArray(R.array.room_arr);
		for(int i=0;i<roomArr.length;i++){
			RoomModel item = new RoomModel();
			item.setName(roomArr[i]);
			listData.add(item);
		}
	}
	
	private void initView(){
		// The rows must exist before the adapter is built over `listData`.
		initData();
		initHeaderView();
		setTitleText(getResources().getString(R.string.alerm_setting));
		setBackText(getResources().getString(R.string.back));

		setfunctionText(getResources().getString(R.string.smart_clear_lable));
		
		roomListView = (PullToRefreshListView)this.findViewById(R.id.room_list_view);
		roomAdapter = new WvrRoomAdapter(this, listData, device);
		roomListView.setAdapter(roomAdapter);
		roomAdapter.setHandler(freshHandler);
		
		roomListView.setonRefreshListener(this);
	}
	
	private Handler freshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 0 closes the dialog, ends the pull-refresh and redraws the rows from
			// `listData`.
			if(msg.what == 0){
				hideProgressDialog();
				roomListView.onRefreshComplete();
				roomAdapter.notifyDataSetChanged();
			}else if(msg.what == 1){
				device.getWvrDeviceParam(8474);
			}else if(msg.what == 2){
				hideProgressDialog();
				// Code 2 follows a clear: it closes the dialog, re-reads the settings and shows
				// the success toast without checking the device's answer.
				device.getWvrDeviceParam(8474);
				showToast(getResources().getString(R.string.smart_clear_suc_lable));
			}
		}
		
	};
	
    @Override
    public void onListViewTouch() {
	
    }
    
    @Override
    protected void function() {
    	// The header function button, labelled as the clear action in initView, opens a
    	// confirmation dialog.
    	showClearDialog();
    }
    
    private void showClearDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getResources().getString(R.string.wvr_clear_lable));
	    builder.setPositiveButton(R.string.str_ok, 
	        new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	try {
	            		dialog.dismiss();
	            		showProgressDialog(getResources().getString(R.string.smart_clear_toast_lable));
						JSONObject ob = new JSONObject();
						// Sends {"clearAll":1} as parameter 8215, then after 2 s code 2 re-reads
						// the cleared settings.
						ob.put("clearAll", 1);
						device.setWvrDeviceParam(8215,ob.toString());
						freshHandler.sendEmptyMessageDelayed(2, 2000);
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
	    });

	    builder.setNegativeButton(R.string.str_cancel, null);
	    builder.show();
    }
    
	@Override
	public void smartAlarmCodeGetParamsResult(long userid, String result) {
		// Zone i fills listData.get(i), so a reply must not hold more zones than room_arr has
		// entries; only JSONException is caught.
		if (userid == device.getUserid()) {
			try {
				JSONObject ob = new JSONObject(result); 
				JSONArray ar = ob.getJSONArray("zone");
				for(int i=0;i<ar.length();i++){
					RoomModel item = listData.get(i);
					JSONObject subOb = ar.getJSONObject(i);
					int audioStatus = subOb.getInt("alarm_audio");
					int channelStatus = subOb.getInt("alarm_link_channel");
					item.setChannel(channelStatus);
					item.setAudioStatus(audioStatus);
					JSONArray ar2 = subOb.getJSONArray("sit");
					// The first four "sit" codes go to status1 to status4 in order. With five
					// codes, the fifth is ignored.
					for(int j=0;j<ar2.length();j++){
						JSONObject sitOb = ar2.getJSONObject(j);
						int code = sitOb.getInt("code");
						if(j==0){
							item.setStatus1(code);
						}else if(j==1){
							item.setStatus2(code);
						}else if(j==2){
							item.setStatus3(code);
						}else if(j==3){
							item.setStatus4(code);
						}
					}
				}
				// The redraw goes through the handler rather than touching the adapter here.
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void getSceneAlarmCodeParamsResult(long userid, String result) {
	
	}

	@Override
	public void setSmartAlarmCodeParamsResult(long userId, long type,
			int result) {
		if (userId == device.getUserid()) {
			// A result of type 8217 re-reads the settings at once; any other type waits 6 s before
			// re-reading.
			if(type == 8217){
				freshHandler.sendEmptyMessage(1);
			}else{
				freshHandler.sendEmptyMessageDelayed(1, 6000);
			}
		}
	}

	@Override
	public void onRefresh() {
		device.getWvrDeviceParam(8474);
		// A pull-refresh re-requests the settings and ends the refresh after 4 s, as in onCreate.
		freshHandler.sendEmptyMessageDelayed(0, 4000);
	}

	@Override
	protected void onDestroy() {
		// The listener is cleared so later replies do not reach this closing screen.
		deviceManager.setSmartAlarmSetListener(null);
		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
