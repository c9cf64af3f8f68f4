/*
 * Binds Device objects to rows of a device list, reusing one layout per row through a DeviceHolder
 * tag. Each bind picks a type icon from the device model's type, with grey variants for types 8
 * and 9 when the status is not 100. It then shows a status string from one of two status tables
 * chosen by that type, sets the device name, and sets the row picture as the image view's
 * background from the device bitmap or a fixed drawable.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;

import java.util.List;

public class MsgDeviceAdapter extends ArrayAdapter<Device>
{
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Resource id 0 because getView inflates msg_device_list_item itself.
	 */
	public MsgDeviceAdapter(Context context, List<Device> objects)
	{
		super(context, 0, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Caches the row's views so recycled rows skip the lookups.
	 */
	private class DeviceHolder
	{
		public ImageView deviceImgItem;
		private TextView deviceNameItem;
		private ImageView deviceTypeItem;
		private TextView deviceStatusItem;
		private ImageView deviceSettingItem;

		public DeviceHolder(View convertView)
		{
			deviceImgItem = (ImageView) convertView.findViewById(R.id.device_img_item);
			deviceNameItem = (TextView) convertView.findViewById(R.id.device_name_item);
			deviceTypeItem = (ImageView) convertView.findViewById(R.id.device_type_item);
			deviceStatusItem = (TextView) convertView.findViewById(R.id.device_status_item);
			deviceSettingItem = (ImageView) convertView.findViewById(R.id.device_setting_item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DeviceHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.msg_device_list_item, null);
			holder = new DeviceHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (DeviceHolder) convertView.getTag();
		}
		Device device = getItem(position);
		// status 100 means the device is online
		if (device.getDeviceModel().getDeviceType() == 0)
		{
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_ipc_on);
		} else if ((device.getDeviceModel().getDeviceType() == 1))
		{
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_wvr);
		}else if ((device.getDeviceModel().getDeviceType() == 3)){
			holder.deviceTypeItem.setImageResource(R.drawable.index_smart_icon_ipc);
		}else if (device.getDeviceModel().getDeviceType() == 9){
			if( device.getStatus() == 100){
			holder.deviceTypeItem.setImageResource(R.drawable.index_doorbell);
			}else{
				holder.deviceTypeItem.setImageResource(R.drawable.index_doorbell_grey);
			}
			
		} else if (device.getDeviceModel().getDeviceType() == 2){
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_switch);
		} else if (device.getDeviceModel().getDeviceType() == 6){
			holder.deviceTypeItem.setImageResource(R.drawable.qj);
		}else if (device.getDeviceModel().getDeviceType() == 8){
			if (device.getStatus() == 100) {
				holder.deviceTypeItem.setImageResource(R.drawable.index_icon_bat);
			}else{
				holder.deviceTypeItem.setImageResource(R.drawable.index_icon_bat_gray);
			}
		}else
		{
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_ipc_on);
		}
		
		// Types 8 and 9 read their status through the doorbell table and the rest through the
		// general one, so one code can read differently: 9 means wake for doorbells but not on
		// line otherwise.
		if (device.getDeviceModel().getDeviceType() == 9
				|| device.getDeviceModel().getDeviceType() == 8) {
			showDoorBellStatus(holder.deviceStatusItem, device.getStatus());
		}else{
			showStatus(holder.deviceStatusItem, device.getStatus());
		}
		
		holder.deviceNameItem.setText(device.getDeviceModel().getDevName());

		showImage(holder.deviceImgItem, device);
		return convertView;
	}

	private void showImage(ImageView style, Device device)
	{
			// Type 1 gets a fixed background; other types use the device bitmap when present or
			// the placeholder, and every branch sets a background, so recycled rows never keep the
			// previous device's picture.
			if (device.getDeviceModel().getDeviceType() == 1)
			{
				style.setBackgroundResource(R.drawable.index_wvr_icon);
			}else{
				if (device.getBitmap() != null)
					{
						BitmapDrawable dr = new BitmapDrawable(device.getBitmap());
						style.setBackgroundDrawable(dr);

					} else{
						style.setBackgroundResource(R.drawable.vidicon);
					}
			}
	}
	
	
	/**
	 * Doorbell table: 0 and 12 read connecting, 10 and 101 failed, 9 and 11 wake, while 1, 5, 100
	 * and 201 share the general strings; any other code falls back to connecting. The switch has a
	 * default, so the initial value is always replaced.
	 */
	private void showDoorBellStatus(TextView style,int status){
		int resStr = R.string.doorbell_status_connecting_fail;
		switch (status)
		{
		case 0:
		case 12:
			resStr = R.string.doorbell_status_connecting;
			break;
		case 101:
		case 10:
			resStr = R.string.doorbell_status_connecting_fail;
			break;
		case 9:
		case 11:
			resStr = R.string.doorbell_status_wake;
			break;
		case 1:
			resStr = R.string.pppp_status_connect_log_errer;
			break;
		case 5:
			resStr = R.string.pppp_status_invalid_id;
			break;
		case 100:
			resStr = R.string.pppp_status_online;
			break;
		case 201:
			resStr = R.string.pppp_status_wake;
			break;
		default:
			resStr = R.string.pppp_status_connecting;
			break;
		}
		style.setText(resStr);
	}

	/**
	 * General table: 10 reads timeout and 11 disconnect, unlike the doorbell table, and any
	 * unlisted code maps to unknown.
	 */
	private void showStatus(TextView style, int status)
	{
		int resStr = R.string.pppp_status_connecting;
		switch (status)
		{
			case 0:
			case 12:
				resStr = R.string.pppp_status_connecting;
				break;
			case 101:
				resStr = R.string.pppp_status_connect_failed;
				break;
			case 11:
				resStr = R.string.pppp_status_disconnect;
				break;
			case 1:
				resStr = R.string.pppp_status_connect_log_errer;
				break;
			case 5:
				resStr = R.string.pppp_status_invalid_id;
				break;
			case 10:
				resStr = R.string.pppp_status_connect_timeout;
				break;
			case 9:
				resStr = R.string.device_not_on_line;
				break;
			case 100:
				resStr = R.string.pppp_status_online;
				break;
			case 201:
				resStr = R.string.pppp_status_wake;
				break;
			default:
				resStr = R.string.pppp_status_unknown;
				break;
		}
		style.setText(resStr);
	}

}
