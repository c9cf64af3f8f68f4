/*
 * Lists the alarm entries on one channel of a device in two groups, those already bound to an
 * alarm and those not, and hands the entry the user taps back to the calling screen as the
 * activity result. onCreate finds the device from the "did" extra and the mounted device from the
 * "channel" extra, and closes the screen if either is missing or if building the views throws.
 * initView sorts each terminal's slots by alarm_bound and then adds one row per entry. An unbound
 * row returns at once, while a bound row asks for confirmation first.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.SitModel;
import hsl.p2pipcam.bean.TerminalModel;
import hsl.p2pipcam.component.WvrSelectedDeviceItem;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.MountDevice;
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener is registered in onCreate and cleared in onDestroy, and all three callbacks are
 * empty.
 */
public class WvrSelectedDeviceActivity extends BaseActivity implements SmartAlarmSetListener {

	private Device device;
	private int channel;
	private MountDevice mountDevice;
	private DeviceManager deviceManager;
	private LinearLayout no_bind_device_view;
	private LinearLayout bind_device_view;
	/**
	 * Holds slots whose alarm_bound is exactly 1, while unbindlistData takes every other value.
	 */
	private List<SitModel> bindlistData=new ArrayList<SitModel>();
	private List<SitModel> unbindlistData=new ArrayList<SitModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_selected_device_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setSmartAlarmSetListener(this);
		String did=getIntent().getStringExtra("did");
		device=deviceManager.getDevice(did);
		if(device!=null){
			// If the extra is absent the channel defaults to 0, and a channel with no mounted
			// device closes the screen.
			channel=getIntent().getIntExtra("channel", 0);
			mountDevice=device.getWvrMountDeviceMap().get(channel);
			if(mountDevice!=null){
				try {
					initView();
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}else{
				finish();
			}
		}else{
			finish();
		}	
	}
	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.wvr_scene_select_device_label));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		
		no_bind_device_view=(LinearLayout)findViewById(R.id.no_bind_device_view);
		bind_device_view=(LinearLayout)findViewById(R.id.bind_device_view);
		// Each terminal supplies the slots at positions 0 to 3 of its data, and null slots are
		// skipped.
		for(int index=0;index<device.getListData().size();index++){
			TerminalModel terminalModel=(TerminalModel) device.getListData().get(index);
			SitModel sit1=terminalModel.getData().get(0);
			SitModel sit2=terminalModel.getData().get(1);
			SitModel sit3=terminalModel.getData().get(2);
			SitModel sit4=terminalModel.getData().get(3);
			if(sit1!=null){
				// The slot's type is overwritten with its terminal's index, so the row icon
				// depends on the terminal. For example, a terminal with index 2 gives its slots
				// the motion-detected icon.
				sit1.setType(terminalModel.getIndex());
				if(sit1.getAlarm_bound()==1){
					bindlistData.add(sit1);
				}else{
					unbindlistData.add(sit1);
				}
			}
			if(sit2!=null){
				sit2.setType(terminalModel.getIndex());
				if(sit2.getAlarm_bound()==1){
					bindlistData.add(sit2);
				}else{
					unbindlistData.add(sit2);
				}
			}
			if(sit3!=null){
				sit3.setType(terminalModel.getIndex());
				if(sit3.getAlarm_bound()==1){
					bindlistData.add(sit3);
				}else{
					unbindlistData.add(sit3);
				}
			}
			if(sit4!=null){
				sit4.setType(terminalModel.getIndex());
				if(sit4.getAlarm_bound()==1){
					bindlistData.add(sit4);
				}else{
					unbindlistData.add(sit4);
				}
			}
		}
		
		for(SitModel sitModel:bindlistData){
			WvrSelectedDeviceItem item=new WvrSelectedDeviceItem(this);
			item.getNameItem().setText(sitModel.getAlias());
			// Types 0 to 4 each pick an icon, and any other type keeps the row's default image.
			if(sitModel.getType()==0){
				item.getIconItem().setImageResource(R.drawable.wvr_control_icon);
			}else if(sitModel.getType()==1){
				item.getIconItem().setImageResource(R.drawable.wvr_magnetic_door_icon);
			}else if(sitModel.getType()==2){
				item.getIconItem().setImageResource(R.drawable.wvr_motion_detected_icon);
			}else if(sitModel.getType()==3){
				item.getIconItem().setImageResource(R.drawable.wvr_smoke_icon);
			}else if(sitModel.getType()==4){
				item.getIconItem().setImageResource(R.drawable.wvr_gas_sensing_icon);
			}
			item.getView_item().setOnClickListener(new OnItemListener(sitModel));
			bind_device_view.addView(item.getView());
		}
		
		// Unbound entries are built the same way but added to the no-bind container.
		for(SitModel sitModel:unbindlistData){
			WvrSelectedDeviceItem item=new WvrSelectedDeviceItem(this);
			item.getNameItem().setText(sitModel.getAlias());
			if(sitModel.getType()==0){
				item.getIconItem().setImageResource(R.drawable.wvr_control_icon);
			}else if(sitModel.getType()==1){
				item.getIconItem().setImageResource(R.drawable.wvr_magnetic_door_icon);
			}else if(sitModel.getType()==2){
				item.getIconItem().setImageResource(R.drawable.wvr_motion_detected_icon);
			}else if(sitModel.getType()==3){
				item.getIconItem().setImageResource(R.drawable.wvr_smoke_icon);
			}else if(sitModel.getType()==4){
				item.getIconItem().setImageResource(R.drawable.wvr_gas_sensing_icon);
			}
			item.getView_item().setOnClickListener(new OnItemListener(sitModel));
			no_bind_device_view.addView(item.getView());
		}
		
	}
	private class OnItemListener implements View.OnClickListener{
		private SitModel sitModel;
		public OnItemListener(SitModel sitModel){
			this.sitModel=sitModel;
		}
		@Override
		public void onClick(View v) {
			// Only alarm_bound 0 returns without asking, so an unbound-list entry with any other
			// value also gets the confirmation dialog.
			if(sitModel.getAlarm_bound()==0){
				Intent intent=new Intent(WvrSelectedDeviceActivity.this,WvrSetChannelAlarmActivity.class);
				// The intent carries the chosen entry under "sitmodel" as result data for the
				// caller, and finish then delivers it.
				intent.putExtra("sitmodel", sitModel);
				setResult(RESULT_OK,intent);
				finish();
			}else{
				showExitDialog(sitModel);
			}
		}
	}
	private void showExitDialog(final SitModel sitModel){
		AlertDialog.Builder dialog_builder=new AlertDialog.Builder(this);
		dialog_builder.setMessage(R.string.wvr_bind_device_toast_lable);
		dialog_builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent=new Intent(WvrSelectedDeviceActivity.this,WvrSetChannelAlarmActivity.class);
				intent.putExtra("sitmodel", sitModel);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		// Cancel has no listener, so the dialog simply closes and the screen stays open with
		// nothing returned.
		dialog_builder.setNegativeButton(R.string.str_cancel, null);
		dialog_builder.show();
	}
	@Override
	protected void onDestroy() {
		if(deviceManager!=null){
			// Clearing the listener stops the manager from calling back into this destroyed
			// activity.
			deviceManager.setSmartAlarmSetListener(null);
		}
		super.onDestroy();
	}
	@Override
	public void setSmartAlarmCodeParamsResult(long sessionId, long requestId,
			int result) {
		
	}
	@Override
	public void smartAlarmCodeGetParamsResult(long sessionId, String params) {
		
	}
	@Override
	public void getSceneAlarmCodeParamsResult(long sessionId, String params) {
		
	}
}
