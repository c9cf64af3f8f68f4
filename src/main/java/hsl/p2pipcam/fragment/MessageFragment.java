/*
 * Lists the devices held by DeviceManager so their messages can be opened. The fragment registers
 * as DeviceMessageListener in onCreate and clears that in onDestroy. The status and image
 * callbacks change Device objects in the local copy listData, then post to frushHandler, which
 * refreshes the list and hides the loading row. Tapping a row opens WvrMessageActivity for device
 * type 1 and MessageListActivity otherwise, passing the device id as "did".
 */
package hsl.p2pipcam.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.MessageListActivity;
import hsl.p2pipcam.activity.WvrMessageActivity;
import hsl.p2pipcam.activity.adapter.MsgDeviceAdapter;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.DeviceMessageListener;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener, DeviceMessageListener{
	private LinearLayout loadingItem;
	private ListView messageView;	
	private MsgDeviceAdapter deviceAdapter;
	/**
	 * A copy of the manager's device list that the adapter reads. Refreshes clear and refill it in
	 * place and then notify the adapter.
	 */
	private List<Device> listData = new ArrayList<Device>();
	private Context context;
	private DeviceManager deviceManager;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();		
		deviceManager = DeviceManager.getDeviceManager(context.getApplicationContext());
		// Registered before any view exists, so the callbacks only post to frushHandler instead of
		// touching views directly.
		deviceManager.setDeviceMessageListener(this);
	}
	
	@Override
	public void onDestroy() {
		deviceManager.setDeviceMessageListener(null);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_msg_screen, container,
				false);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// deviceAdapter is created in onCreateView, which runs before onResume.
		deviceAdapter.notifyDataSetChanged();
	}
	
	private void initView(View view){
		loadingItem = (LinearLayout) view.findViewById(R.id.load_item);		
		// The loading row is hidden at once when devices already exist. Otherwise it stays until
		// the first handler message arrives.
		if (deviceManager.getDeviceList().size() > 0) {
			loadingItem.setVisibility(View.GONE);
		}
		listData.clear();
		listData.addAll(deviceManager.getDeviceList());
		messageView = (ListView) view.findViewById(R.id.list_message);	
		deviceAdapter = new MsgDeviceAdapter(context,listData);
		messageView.setAdapter(deviceAdapter);
		messageView.setOnItemClickListener(this);
		// Schedules one recopy of the device list (what 2) three seconds after the view is built,
		// to catch devices added meanwhile.
		frushHandler.sendEmptyMessageDelayed(2, 3000);		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Device device = (Device) parent.getItemAtPosition(position);
		Intent intent;
		if(device.getDeviceModel().getDeviceType() == 1){
			intent = new Intent(context,WvrMessageActivity.class);
		}else{
			intent = new Intent(context,MessageListActivity.class);		
		}
		intent.putExtra("did", device.getDeviceModel().getDevID());
		context.startActivity(intent);
	}
	
	@Override
	public void receiveDeviceStatus(long userid, int status, int type) {
		// A type of 1 updates only devices of model type 1 or 2 with the matching userid, and any
		// other type value updates only devices of other model types. For example, type 0 with
		// userid 5 changes a model type 0 device with userid 5 but not a model type 2 one.
		for (Device device : listData) {
			if(type==1){
				if((device.getDeviceModel().getDeviceType()==1||device.getDeviceModel().getDeviceType()==2)&&device.getUserid()==userid){
					device.setStatus(status);
				}	
			}else{
				if((device.getDeviceModel().getDeviceType()!=1&&device.getDeviceModel().getDeviceType()!=2)&&device.getUserid()==userid){
					device.setStatus(status);
				}	
			}
		}	
		// The handler is bound to the looper of the thread that created this fragment, so the
		// adapter is refreshed there rather than on the callback's thread.
		frushHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void receiveDeviceImage(long userid, Bitmap bitmap, int type) {
		for (Device device : listData) {
			// Images are applied only when type is not 1, and only to devices of model type 0, 9
			// or 3 with the matching userid.
			if(type!=1){
				if((device.getDeviceModel().getDeviceType()==0||device.getDeviceModel().getDeviceType()==9||device.getDeviceModel().getDeviceType()==3)&&(device.getUserid()==userid)){
					device.setBitmap(bitmap);
				}	
			}
		}
		frushHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void notifyChangeData() {
		listData.clear();
		listData.addAll(deviceManager.getDeviceList());
		frushHandler.sendEmptyMessage(0);
	}
	
	private Handler frushHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only what 2 rereads the manager's list. What 0 just redraws the current copy.
			if(msg.what==2){
				listData.clear();
				listData.addAll(deviceManager.getDeviceList());
			}
			messageView.forceLayout();
			loadingItem.setVisibility(View.GONE);
			deviceAdapter.notifyDataSetChanged();
		};
	};

}
