/*
 * Shows devices found by smart connection as list rows, with only each DeviceModel's name and ID.
 * The rows are recycled through a holder kept in the view tag.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.DeviceModel;

import java.util.List;

public class SmartConnectionAdapter extends ArrayAdapter<DeviceModel>{
	
	private LayoutInflater inflater;
	
	public SmartConnectionAdapter(Context context, List<DeviceModel> list) {
		super(context, 0, list);
		
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchHolder holder;
		// Child views are looked up only when a row is first inflated. Reused rows take them from
		// the tag and only get new text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.smartconnec_adapter_screen, null);
			holder = new SearchHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (SearchHolder) convertView.getTag();
		}
		
		DeviceModel item = getItem(position);
		holder.nameItem.setText(item.getDevName());
		holder.didItem.setText(item.getDevID());
		return convertView;
	}
	
	private class SearchHolder{
		public TextView  nameItem;
		public TextView  didItem;
		
		public SearchHolder(View view) {
			this.nameItem = (TextView) view.findViewById(R.id.smart_name_item);
			this.didItem  = (TextView) view.findViewById(R.id.smart_did_item);
		}
		
	}

}
