/*
 * Shows the rooms of a recorder as rows that expand like an accordion. Each row has four connect
 * slots and a channel selector. Tapping a room opens it and closes the others. Tapping a free slot
 * marks it connecting, sends a JSON command through Device and asks the Handler for a refresh
 * later. Tapping the channel opens a dialog whose choice is sent as another command. Every change
 * is made on the shared RoomModel objects and shown by calling notifyDataSetChanged, which rebinds
 * rows through getView and showStatusView. setHandler must be called before any slot is tapped.
 */
package hsl.p2pipcam.activity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.RoomModel;
import hsl.p2pipcam.manager.Device;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WvrRoomAdapter extends ArrayAdapter<RoomModel>{
	
	private LayoutInflater inflater;
	private Device device;
	private Context context;
	/**
	 * Gets message 1 sixteen seconds after a slot connect starts.
	 */
	private Handler handler;
	/**
	 * This is the same list given to ArrayAdapter, so the accordion listener walks the rows as
	 * they are shown.
	 */
	private List<RoomModel> listData;
	/**
	 * Holds the channel dialog opened most recently, so SelectedListener can close it after
	 * sending.
	 */
	private Dialog dialog;
	/**
	 * Each connecting slot's animation is started through this field, which keeps only the last
	 * one started.
	 */
	private AnimationDrawable animationDrawable;
	
	public WvrRoomAdapter(Context context, List<RoomModel> list, Device device) {
		super(context, 0, list);
		this.listData = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.device = device;
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoomHolder holder;
		if (convertView == null) {
			// The layout is chosen by language only when a row is first inflated. A recycled row
			// keeps whichever layout it was created with.
			if (Locale.getDefault().getLanguage().toString().equals("zh") ||
					Locale.getDefault().getLanguage().toString().equals("zh_CN")) {
				convertView = inflater.inflate(R.layout.wvr_room_item, null);
			}else {
				convertView = inflater.inflate(R.layout.wvr_room_item_en, null);
			}
			holder = new RoomHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (RoomHolder) convertView.getTag();
		}
		
		RoomModel item = getItem(position);
		holder.nameItem.setText(item.getName());
		showStatusView(item, holder);
		
		// The parentheses make the channel add before it is joined to the text. Channel 0 shows
		// the label followed by 1, not by "01".
		holder.channel_item.setText(context.getResources().getString(R.string.wvr_ap_channel_lable) + (item.getChannel() + 1));
		
		// New listeners are made on each bind so they point at the row's current item, not the
		// item a recycled view last showed.
		holder.roomItem.setOnClickListener(new RoomOcLickListener(item));
		
		holder.channel_view.setOnClickListener(new OnchannelListener(item));
		return convertView;
	}
	
	private class RoomHolder{
		
		public FrameLayout roomItem;
		public TextView  nameItem;
		public ImageView arrowItem;
		public LinearLayout statusitem;
		
		public TextView contect_item1;
		public TextView contect_item2;
		public TextView contect_item3;
		public TextView contect_item4;
		
		public FrameLayout channel_view;
		public TextView channel_item;
		
		
		public RoomHolder(View view) {
			this.roomItem = (FrameLayout)view.findViewById(R.id.room_view);
			this.nameItem = (TextView) view.findViewById(R.id.room_name_item);
			this.arrowItem = (ImageView) view.findViewById(R.id.arrow_item);
			this.statusitem = (LinearLayout) view.findViewById(R.id.status_item);
			
			this.contect_item1 = (TextView) view.findViewById(R.id.contect_item1);
			this.contect_item2 = (TextView) view.findViewById(R.id.contect_item2);
			this.contect_item3 = (TextView) view.findViewById(R.id.contect_item3);
			this.contect_item4 = (TextView) view.findViewById(R.id.contect_item4);
			
			this.channel_view = (FrameLayout) view.findViewById(R.id.channel_view);
			this.channel_item = (TextView) view.findViewById(R.id.channel_item);
		}
		
	}
	
	/**
	 * Toggles one room open or closed and closes every other room, so at most one room stays
	 * expanded after a click.
	 */
	private class RoomOcLickListener implements View.OnClickListener{

		private RoomModel model;
		public RoomOcLickListener(RoomModel model){
			this.model = model;
		}
		
		@Override
		public void onClick(View view) {
			if (model.isOpen()) {
				model.setOpen(false);
			}else {
				model.setOpen(true);
			}
			
			// The check uses reference identity, so only the clicked model object is skipped.
			for (RoomModel roomModel : listData) {
				if (roomModel!=model) {
					if (roomModel.isOpen()) {
						roomModel.setOpen(false);
					}
				}
			}
			// Rebinding redraws each row's arrow and the visibility of its slot panel.
			notifyDataSetChanged();
		}
		
	}
	
	private class OnchannelListener implements View.OnClickListener{

		private RoomModel model;
		public OnchannelListener(RoomModel model){
			this.model = model;
		}
		
		@Override
		public void onClick(View view) {
			showChannelDialog(model);
		}
		
	}
	
	/**
	 * Starts connecting one numbered slot (1 to 4) of a room and keeps that slot in the connecting
	 * state until a later refresh.
	 */
	private class ConnectingListener implements View.OnClickListener{
		private RoomModel model;
		private int index;
		public ConnectingListener(RoomModel model, int index){
			this.model = model;
			this.index = index;
		}
		
		@Override
		public void onClick(View view) {

			// The zone number comes from comparing the room name with localized labels. A name
			// that matches none keeps 0, the same as the remote control.
			int mark = 0;
			if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
				mark = 0;
			}else if (model.getName().equals(context.getResources().getString(R.string.doorbell_lable))) {
				mark = 1;
			}else if (model.getName().equals(context.getResources().getString(R.string.hall_lable))) {
				mark = 2;
			}else if (model.getName().equals(context.getResources().getString(R.string.window_lable))) {
				mark = 3;
			}else if (model.getName().equals(context.getResources().getString(R.string.balcony_lable))) {
				mark = 4;
			}else if (model.getName().equals(context.getResources().getString(R.string.bedroom_lable))) {
				mark = 5;
			}else if (model.getName().equals(context.getResources().getString(R.string.courtyard_lable))) {
				mark = 6;
			}else if (model.getName().equals(context.getResources().getString(R.string.other_lable))) {
				mark = 7;
			}
			try {
				// The slot index sets that slot's status to 1 and is sent as sit, equal to index
				// minus 1. For example, index 3 for the hall sets status3 to 1 and sends
				// {"zone":2,"sit":2,"clearAll":0} with code 8215.
				switch (index) {
				case 1:
					model.setStatus1(1);
					JSONObject jjj = new JSONObject();
					jjj.put("zone", mark);
					jjj.put("sit", 0);
					jjj.put("clearAll", 0);
					device.setWvrDeviceParam(8215, jjj.toString());
					break;
				case 2:
					model.setStatus2(1);
					JSONObject jjjj = new JSONObject();
					jjjj.put("zone", mark);
					jjjj.put("sit", 1);
					jjjj.put("clearAll", 0);
					device.setWvrDeviceParam(8215, jjjj.toString());
					break;
				case 3:
					model.setStatus3(1);
					JSONObject jjjjj = new JSONObject();
					jjjjj.put("zone", mark);
					jjjjj.put("sit", 2);
					jjjjj.put("clearAll", 0);
					device.setWvrDeviceParam(8215, jjjjj.toString());
					break;
				case 4:
					model.setStatus4(1);
					JSONObject jjjjjj = new JSONObject();
					jjjjjj.put("zone", mark);
					jjjjjj.put("sit", 3);
					jjjjjj.put("clearAll", 0);
					device.setWvrDeviceParam(8215, jjjjjj.toString());
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The refresh message is posted even if building the JSON failed. The rebind right
			// after it shows the connecting animation at once.
			handler.sendEmptyMessageDelayed(1, 16000);
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Binds a row's four slots from status codes: 0 is not connected and can be tapped, 1 is
	 * connecting with an animation, and 2 is connected. A listener is set only on status-0 slots,
	 * so a slot that is connecting or connected cannot be started again.
	 */
	private void showStatusView(RoomModel model, RoomHolder holder){
		
		if (model.getStatus1()==0) {
			holder.contect_item1.setOnClickListener(new ConnectingListener(model, 1));
		}else {
			// Clearing the listener matters because a recycled view may still hold one from
			// another room.
			holder.contect_item1.setOnClickListener(null);
		}
		
		if (model.getStatus2()==0) {
			holder.contect_item2.setOnClickListener(new ConnectingListener(model, 2));
		}else {
			holder.contect_item2.setOnClickListener(null);
		}
		
		if (model.getStatus3()==0) {
			holder.contect_item3.setOnClickListener(new ConnectingListener(model, 3));
		}else {
			holder.contect_item3.setOnClickListener(null);
		}
		
		if (model.getStatus4()==0) {
			holder.contect_item4.setOnClickListener(new ConnectingListener(model, 4));
		}else {
			holder.contect_item4.setOnClickListener(null);
		}
		
		// The slot texts and backgrounds are refreshed only when the room is expanded. A collapsed
		// row just hides the panel.
		if (model.isOpen()) {
			holder.statusitem.setVisibility(View.VISIBLE);
			holder.arrowItem.setImageResource(R.drawable.index_arrow_down);
			// The remote-control room labels its slots by function. Other rooms use numbered "not
			// connected" text.
			if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
				holder.contect_item1.setText(context.getResources().getString(R.string.smart_protection_lable));
				holder.contect_item2.setText(context.getResources().getString(R.string.smart_removal_lable));
				holder.contect_item3.setText(context.getResources().getString(R.string.doorbell_lable));
				holder.contect_item4.setText(context.getResources().getString(R.string.smart_emergency_call_lable));
			}else {
				holder.contect_item1.setText("1-" + context.getResources().getString(R.string.smart_no_connect_lable));
				holder.contect_item2.setText("2-" + context.getResources().getString(R.string.smart_no_connect_lable));
				holder.contect_item3.setText("3-" + context.getResources().getString(R.string.smart_no_connect_lable));
				holder.contect_item4.setText("4-" + context.getResources().getString(R.string.smart_no_connect_lable));
			}

			// All backgrounds are reset first, because a recycled view may still show another
			// room's connecting or connected background.
			holder.contect_item1.setBackgroundResource(R.drawable.smart_un_contect);
			holder.contect_item2.setBackgroundResource(R.drawable.smart_un_contect);
			holder.contect_item3.setBackgroundResource(R.drawable.smart_un_contect);
			holder.contect_item4.setBackgroundResource(R.drawable.smart_un_contect);
			
			if (model.getStatus1()==1) {
				holder.contect_item1.setText("1-" + context.getResources().getString(R.string.smart_connectting_lable));
				holder.contect_item1.setBackgroundResource(R.drawable.connecting_anim);
				// The cast relies on connecting_anim being an animation drawable. The animation
				// must be started by hand after it is set.
				animationDrawable = (AnimationDrawable) holder.contect_item1.getBackground();
				animationDrawable.start();
			}else if (model.getStatus1()==2) {
				holder.contect_item1.setBackgroundResource(R.drawable.smart_contect_suc);
				if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
					holder.contect_item1.setText(context.getResources().getString(R.string.smart_protection_lable));
				}else {
					holder.contect_item1.setText("1-" + context.getResources().getString(R.string.connected));
				}
			}

			if (model.getStatus2()==1) {
				holder.contect_item2.setText("2-" + context.getResources().getString(R.string.smart_connectting_lable));
				holder.contect_item2.setBackgroundResource(R.drawable.connecting_anim);
				animationDrawable = (AnimationDrawable) holder.contect_item2.getBackground();
				animationDrawable.start();
			}else if (model.getStatus2()==2) {
				holder.contect_item2.setBackgroundResource(R.drawable.smart_contect_suc);
				if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
					holder.contect_item2.setText(context.getResources().getString(R.string.smart_removal_lable));
				}else {
					holder.contect_item2.setText("2-" + context.getResources().getString(R.string.connected));
				}
				
			}

			if (model.getStatus3()==1) {
				holder.contect_item3.setText("3-" + context.getResources().getString(R.string.smart_connectting_lable));
				holder.contect_item3.setBackgroundResource(R.drawable.connecting_anim);
				animationDrawable = (AnimationDrawable) holder.contect_item3.getBackground();
				animationDrawable.start();
			}else if (model.getStatus3()==2) {
				holder.contect_item3.setBackgroundResource(R.drawable.smart_contect_suc);
				if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
					holder.contect_item3.setText(context.getResources().getString(R.string.doorbell_lable));
				}else {
					holder.contect_item3.setText("3-" + context.getResources().getString(R.string.connected));
				}
				
			}

			if (model.getStatus4()==1) {
				holder.contect_item4.setText("4-" + context.getResources().getString(R.string.smart_connectting_lable));
				holder.contect_item4.setBackgroundResource(R.drawable.connecting_anim);
				animationDrawable = (AnimationDrawable) holder.contect_item4.getBackground();
				animationDrawable.start();
			}else if (model.getStatus4()==2) {
				holder.contect_item4.setBackgroundResource(R.drawable.smart_contect_suc);
				if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
					holder.contect_item4.setText(context.getResources().getString(R.string.smart_emergency_call_lable));
				}else {
					holder.contect_item4.setText("4-" + context.getResources().getString(R.string.connected));
				}
				
			}

		}else {
			holder.statusitem.setVisibility(View.GONE);
			holder.arrowItem.setImageResource(R.drawable.index_arrow);
		}
	}
	
	/**
	 * Builds a new dialog on each call with four channel choices for the given room. All four send
	 * their choice through SelectedListener.
	 */
	private void showChannelDialog(RoomModel model){
		
		View  v = inflater.inflate(R.layout.wvr_smart_channel_item, null);
		dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.setTitle(context.getResources().getString(R.string.wvr_select_channel_lable));
		dialog.getWindow().setGravity(Gravity.CENTER);
		// The content view is added after the dialog is created. The channel views are then looked
		// up from that same inflated view.
		dialog.addContentView(v, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView channel1 = (TextView)v.findViewById(R.id.channel_item1);
		TextView channel2 = (TextView)v.findViewById(R.id.channel_item2);
		TextView channel3 = (TextView)v.findViewById(R.id.channel_item3);
		TextView channel4 = (TextView)v.findViewById(R.id.channel_item4);
		
		// The four views share one listener type. Which channel was picked is read later from the
		// clicked view's ID.
		channel1.setOnClickListener(new SelectedListener(model));
		channel2.setOnClickListener(new SelectedListener(model));
		channel3.setOnClickListener(new SelectedListener(model));
		channel4.setOnClickListener(new SelectedListener(model));
		
	}
	
	/**
	 * Sends the chosen channel for a room and then closes the dialog.
	 */
	private class SelectedListener implements View.OnClickListener{
		private RoomModel model;
		public SelectedListener(RoomModel model){
			this.model = model;
		}
		@Override
		public void onClick(View view) {
			// The room name maps to a command value from 20 to 27. A name that matches no label
			// stays at 20, the same as the remote control.
			int type = 20;
			if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
				type = 20;
			}else if (model.getName().equals(context.getResources().getString(R.string.doorbell_lable))) {
				type = 21;
			}else if (model.getName().equals(context.getResources().getString(R.string.hall_lable))) {
				type = 22;
			}else if (model.getName().equals(context.getResources().getString(R.string.window_lable))) {
				type = 23;
			}else if (model.getName().equals(context.getResources().getString(R.string.balcony_lable))) {
				type = 24;
			}else if (model.getName().equals(context.getResources().getString(R.string.bedroom_lable))) {
				type = 25;
			}else if (model.getName().equals(context.getResources().getString(R.string.courtyard_lable))) {
				type = 26;
			}else if (model.getName().equals(context.getResources().getString(R.string.other_lable))) {
				type = 27;
			}
			JSONObject json = new JSONObject();
			// The clicked view's ID gives the value 0 to 3 for channels 1 to 4.
			switch (view.getId()) {
			case R.id.channel_item1:
				try {
					json.put("command", type);
					json.put("value", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.channel_item2:
				try {
					json.put("command", type);
					json.put("value", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.channel_item3:
				try {
					json.put("command", type);
					json.put("value", 2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.channel_item4:
				try {
					json.put("command", type);
					json.put("value", 3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			// For example, the bedroom with channel_item3 sends {"command":25,"value":2} with code
			// 8217.
			device.setWvrDeviceParam(8217, json.toString());
			
			// Only the dialog opened last is dismissed, since the field is replaced on each
			// showChannelDialog call.
			if (dialog!=null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
		
	}

}
