/*
 * Binds devices to rows showing a preview image and the device name, and restores the layout's own
 * image for devices that have no bitmap.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;

import java.util.List;

public class FourDeviceAdapter extends ArrayAdapter<Device> {

	private LayoutInflater inflater;

	public FourDeviceAdapter(Context context, List<Device> objects) {
		super(context,0, objects);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FourDeviceHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.four_device_list_item, null);
			holder = new FourDeviceHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FourDeviceHolder)convertView.getTag();
		}
		
		Device model = getItem(position);
		// Without a bitmap the image goes back to the layout's default image. The name is
		// always rewritten.
		if (model.getBitmap() !=null) {
			holder.imageItem.setImageBitmap(model.getBitmap());
		} else {
			holder.imageItem.setImageDrawable(holder.defaultImage);
		}
		holder.nameItem.setText(model.getDeviceModel().getDevName());
		return convertView;
	}

	private class FourDeviceHolder {
		public ImageView imageItem;
		public TextView nameItem;
		/**
		 * The drawable the layout gave the image view, kept so rows without a bitmap can be reset.
		 */
		public Drawable defaultImage;
		public FourDeviceHolder(View view) {
			imageItem = (ImageView)view.findViewById(R.id.device_img_item);
			// Read right after inflation, before any bitmap is ever set on this view, so it holds
			// the layout's drawable rather than another device's picture.
			defaultImage = imageItem.getDrawable();
			nameItem  = (TextView)view.findViewById(R.id.device_name_item);
		}
	}
}
