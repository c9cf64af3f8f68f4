/*
 * Shows cameras found by a search as list rows, one DeviceModel per row, with its name, ID, IP
 * address and an icon picked by device type. Each row view keeps a SearchHolder in its tag. A
 * recycled view only needs its three texts and its image reset, not looked up again.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.DeviceModel;

import java.util.List;

public class SearchCameraAdapter extends ArrayAdapter<DeviceModel>{
	
	private LayoutInflater inflater;
	
	/**
	 * The layout resource passed to ArrayAdapter is 0 because getView inflates search_list_item
	 * itself and never uses the default view.
	 */
	public SearchCameraAdapter(Context context, List<DeviceModel> list) {
		super(context, 0, list);
		
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchHolder holder;
		// A new row is inflated and its child views are looked up once. A recycled row gets the
		// same views back from the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_list_item, null);
			holder = new SearchHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (SearchHolder) convertView.getTag();
		}
		
		DeviceModel item = getItem(position);
		holder.nameItem.setText(item.getDevName());
		holder.didItem.setText(item.getDevID());
		holder.ipItem.setText(item.getDevIP());
		// Types 0 to 4, 6, 8 and 9 each get an icon, and 4 and 9 share the doorbell icon. Every
		// other value, such as 5 or 7, falls through to the same icon as type 0.
		if (item.getDeviceType()==0) {
			holder.typeItem.setImageResource(R.drawable.index_icon_ipc_on);
		}else if (item.getDeviceType()==1) {
			holder.typeItem.setImageResource(R.drawable.index_icon_wvr);
		}else if (item.getDeviceType()==2) {
			holder.typeItem.setImageResource(R.drawable.index_icon_switch);
		}else if(item.getDeviceType()==3){
			holder.typeItem.setImageResource(R.drawable.index_smart_icon_ipc);
		}else if (item.getDeviceType()==4) {
			holder.typeItem.setImageResource(R.drawable.index_doorbell);
		}else if (item.getDeviceType()==6) {
			holder.typeItem.setImageResource(R.drawable.qj);
		}else if(item.getDeviceType() == 8){
			holder.typeItem.setImageResource(R.drawable.index_icon_bat);
		}else if(item.getDeviceType() == 9){
			holder.typeItem.setImageResource(R.drawable.index_doorbell);
		}else {
			holder.typeItem.setImageResource(R.drawable.index_icon_ipc_on);
		}
		return convertView;
	}
	
	private class SearchHolder{
		public TextView  nameItem;
		public TextView  didItem;
		public TextView  ipItem;
		public ImageView typeItem;
		
		public SearchHolder(View view) {
			this.nameItem = (TextView) view.findViewById(R.id.name_item);
			this.didItem  = (TextView) view.findViewById(R.id.did_item);
			this.ipItem   = (TextView) view.findViewById(R.id.ip_item);
			this.typeItem = (ImageView) view.findViewById(R.id.type_image_item);
		}
		
	}

}
