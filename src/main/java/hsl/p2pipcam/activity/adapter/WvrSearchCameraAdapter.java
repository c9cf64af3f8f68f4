/*
 * Binds a list of discovered devices to rows of the search_list_item layout, showing each model's
 * alias and device id beside a fixed camera icon. getView inflates a row only when no recycled
 * view is offered and caches its three child views in a SearchHolder stored as the view's tag, so
 * later binds skip the findViewById lookups.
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

import hsl.p2pipcam.bean.WvrSearchDeviceModel;

import java.util.List;

public class WvrSearchCameraAdapter extends ArrayAdapter<WvrSearchDeviceModel> {

	private LayoutInflater inflater;

	public WvrSearchCameraAdapter(Context context, List<WvrSearchDeviceModel> objects) {
		// Resource id 0 is passed because getView inflates its own layout and never relies on
		// ArrayAdapter's default text view.
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.search_list_item, null);
			holder = new SearchHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SearchHolder) convertView.getTag();
		}

		WvrSearchDeviceModel model = getItem(position);

		holder.nameItem.setText(model.getAlias());
		holder.didItem.setText(model.getDeviceid());
		// The icon is the same for every item whatever the model holds.
		holder.typeItem.setImageResource(R.drawable.index_icon_ipc_on);

		return convertView;
	}

	private class SearchHolder {

		public TextView nameItem;
		public TextView didItem;
		public ImageView typeItem;

		public SearchHolder(View convertView) {
			nameItem = (TextView) convertView.findViewById(R.id.name_item);
			didItem = (TextView) convertView.findViewById(R.id.did_item);
			typeItem = (ImageView) convertView.findViewById(R.id.type_image_item);
		}

	}

}
