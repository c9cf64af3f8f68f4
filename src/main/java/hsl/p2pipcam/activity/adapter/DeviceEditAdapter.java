/*
 * Lists devices for editing, each row showing a type icon, a status text, the name, a preview
 * image and edit and delete buttons. The type icon is chosen by device type, and for types 8 and 9
 * also by whether the status is 100. Status codes become text through one of two tables, picked by
 * device type. The edit button opens DeviceInfoEditActivity for a result through the hosting
 * DeviceEditActivity, and the delete button asks for confirmation before removing the device
 * through DeviceManager and redrawing the list.
 */
package hsl.p2pipcam.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.DeviceEditActivity;
import hsl.p2pipcam.activity.DeviceInfoEditActivity;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;

import java.util.List;

public class DeviceEditAdapter extends ArrayAdapter<Device>{

	private LayoutInflater inflater;
	private DeviceManager deviceManager;
	/**
	 * Kept for the dialog, the intent and the cast to DeviceEditActivity, so it must be that
	 * activity.
	 */
	private Context context;
	
	public DeviceEditAdapter(Context context, List<Device> objects) {
		super(context,0, objects);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Fetched once per adapter using the application context, and used only for deletion.
		deviceManager = DeviceManager.getDeviceManager(this.context.getApplicationContext());
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		DeviceHolder holder = null;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.device_edit_list_item,null);
			holder = new DeviceHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (DeviceHolder)convertView.getTag();
		}
		
		Device model = getItem(position);
		// Types without a case, such as 4 or 5, fall to the last branch and get the same icon as
		// type 0. Type 8 with status 100 gets the battery icon and any other status the grey one.
		if(model.getDeviceModel().getDeviceType() == 0){
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_ipc_on);
		}else if(model.getDeviceModel().getDeviceType() == 1){
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_wvr);
		}else if (model.getDeviceModel().getDeviceType() == 3){
			holder.deviceTypeItem.setImageResource(R.drawable.index_smart_icon_ipc);
		}else if(model.getDeviceModel().getDeviceType() == 9){
			// 100: device is online
			if(model.getStatus() == 100){
				holder.deviceTypeItem.setImageResource(R.drawable.index_doorbell);
			}else{
				holder.deviceTypeItem.setImageResource(R.drawable.index_doorbell_grey);
			}
		}else if(model.getDeviceModel().getDeviceType() == 2){
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_switch);
		}else if(model.getDeviceModel().getDeviceType() == 6){
			holder.deviceTypeItem.setImageResource(R.drawable.qj);
		}else if(model.getDeviceModel().getDeviceType() == 8){
			if(model.getStatus() == 100){
				holder.deviceTypeItem.setImageResource(R.drawable.index_icon_bat);
			}else{
				holder.deviceTypeItem.setImageResource(R.drawable.index_icon_bat_gray);
			}
		}else{
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_ipc_on);
		}
		// Doorbell and battery types read the doorbell table, so status 10 shows
		// doorbell_status_connecting_fail for them but pppp_status_connect_timeout for the rest.
		if (model.getDeviceModel().getDeviceType() ==9 || model.getDeviceModel().getDeviceType() ==8 )
		   showDoorBellStatus(holder.deviceStatusItem, model.getStatus());
		else
		   showStatus(holder.deviceStatusItem, model.getStatus());
		holder.deviceNameItem.setText(model.getDeviceModel().getDevName());
		
		showImage(holder.deviceImgItem,model);
		// New listener objects on each bind tie the buttons of a reused view to the device now
		// shown in it.
		holder.editItem.setOnClickListener(new EditListener(model));
		holder.delItem.setOnClickListener(new DelListener(model));
		return convertView;
	}
	
	/**
	 * Type 1 always gets its fixed image even if a bitmap exists; other types use the bitmap, then
	 * the vidicon image. All three set the background, not the image source.
	 */
	private void showImage(ImageView imge, Device model){
		if(model.getDeviceModel().getDeviceType() == 1){
			imge.setBackgroundResource(R.drawable.index_wvr_icon);
		}else if(model.getBitmap() != null){
			BitmapDrawable bitmapDrawable = new BitmapDrawable(model.getBitmap());
			imge.setBackgroundDrawable(bitmapDrawable);
		}else{
			imge.setBackgroundResource(R.drawable.vidicon);
		}
	}
	
	// Maps a connection status code to its text for battery and doorbell devices
	private void showDoorBellStatus( TextView status,int StatusCODE) {

		// Codes with no case fall back to pppp_status_connecting, so this table never shows an
		// unknown status; 0 and 12 both give doorbell_status_connecting.
		int back;
		switch(StatusCODE) {

		case 0:
			back = R.string.doorbell_status_connecting;
			break;
		case 100:
			back = R.string.pppp_status_online;
			break;
		case 9:
		case 11:
			back = R.string.doorbell_status_wake;
			break;
		case 12:
			back = R.string.doorbell_status_connecting;
			break;
		case 10:
			back = R.string.doorbell_status_connecting_fail;
			break;
		case 5:
			back = R.string.pppp_status_invalid_id;
			break;
		case 201:
			back = R.string.pppp_status_wake;
			break;
		case 101:
			back = R.string.doorbell_status_connecting_fail;
			break;
		case 1:
			back = R.string.pppp_status_connect_log_errer;
			break;
		default:
			back = R.string.pppp_status_connecting;
			break;
        }
		status.setText(back);
	}

	// Maps a connection status code to its text for other devices
	private void showStatus(TextView status,int StatusCODE){
		// Unlisted codes show pppp_status_unknown; 0 and 12 share the connecting text.
		int back;
		switch(StatusCODE) {

		case 0:
		case 12:
			back = R.string.pppp_status_connecting;
			break;
		case 100:
			back = R.string.pppp_status_online;
			break;
		case 9:
			back = R.string.device_not_on_line;
			break;
		case 11:
			back = R.string.pppp_status_disconnect;
			break;
		case 10:
			back = R.string.pppp_status_connect_timeout;
			break;
		case 5:
			back = R.string.pppp_status_invalid_id;
			break;
		case 201:
			back = R.string.pppp_status_wake;
			break;
		case 101:
			back = R.string.pppp_status_connect_failed;
			break;
		case 1:
			back = R.string.pppp_status_connect_log_errer;
			break;
		default:
			back = R.string.pppp_status_unknown;
			break;
        }
		status.setText(back);
	}


	
	/**
	 * Cancel only closes the dialog. OK deletes through the manager and then calls
	 * notifyDataSetChanged so the list rebinds its rows.
	 */
	public void showDelDeviceDialog(final Device model){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deviceManager.deleteDevice(model);
				notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
	
	private class EditListener implements View.OnClickListener{
		private Device model;
		public EditListener(Device model){
			this.model = model;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,DeviceInfoEditActivity.class);
			// Request code 1 routes the result to DeviceEditActivity's onActivityResult; if the
			// context is any other class the cast throws ClassCastException.
			intent.putExtra("did", model.getDeviceModel().getDevID());
			((DeviceEditActivity)context).startActivityForResult(intent, 1);
		}
		
	}
	
	private class DelListener implements View.OnClickListener{
		private Device model;
		public DelListener(Device model){
			this.model = model;
		}
		@Override
		public void onClick(View v) {
			showDelDeviceDialog(model);
		}
		
	}
	
	
	
	/**
	 * Caches the six views of one row, looked up once per inflated row.
	 */
	private class DeviceHolder{
		public ImageView deviceImgItem;
		private TextView deviceNameItem;
		private ImageView deviceTypeItem;
		private TextView deviceStatusItem;
		private ImageView editItem;
		private ImageView delItem;
		
		public DeviceHolder(View view){
			deviceImgItem = (ImageView)view.findViewById(R.id.device_img_item);
			deviceNameItem = (TextView)view.findViewById(R.id.device_name_item);
			deviceTypeItem = (ImageView)view.findViewById(R.id.device_type_item);
			deviceStatusItem = (TextView)view.findViewById(R.id.device_status_item);
			editItem = (ImageView)view.findViewById(R.id.edit_device_item);
			delItem = (ImageView)view.findViewById(R.id.del_device_item);
		}
	}
}
