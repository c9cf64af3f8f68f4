/*
 * Lists discovered terminal devices with an alias, an optional IP line and, when the adapter is
 * built with type 1, a checkbox image. Checked state lives on each model rather than in the view,
 * so getView redraws the box from isChecked and recycled rows show the right state. A click on the
 * box flips that flag, and a new check is refused once four models in the list passed in are
 * already checked.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.WvrSearchDeviceModel;

import java.util.List;

/**
 * 搜索到的终端设备的适配器
 * 
 */
public class WvrSearchTerminalAdapter extends ArrayAdapter<WvrSearchDeviceModel> {

	private LayoutInflater inflater;
	/**
	 * Holds the same list given to the superclass; the click handler scans it to count checked
	 * models.
	 */
	private List<WvrSearchDeviceModel> listData;
	/**
	 * A value of 1 turns on the checkbox column and selection; any other value hides the box and
	 * makes clicks do nothing.
	 */
	private int type = 0;

	public WvrSearchTerminalAdapter(Context context, List<WvrSearchDeviceModel> objects, int type) {
		super(context, 0, objects);
		this.listData = objects;
		this.type = type;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.wvr_search_terminal_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		WvrSearchDeviceModel model = getItem(position);

		holder.nameItem.setText(model.getAlias());
		// An empty or null address hides the line instead of leaving a blank gap, and the else
		// branch makes it visible again on a recycled row that had hidden it.
		if (TextUtils.isEmpty(model.getIpaddr())) {
			holder.ipItem.setVisibility(View.GONE);
		} else {
			holder.ipItem.setVisibility(View.VISIBLE);
			holder.ipItem.setText(model.getIpaddr());
		}

		if (type == 1) {
			holder.checkItem.setVisibility(View.VISIBLE);
			if (model.isChecked()) {
				holder.checkItem.setImageResource(R.drawable.checkbox_pressed);
			} else {
				holder.checkItem.setImageResource(R.drawable.checkbox_normal);
			}
		} else {
			holder.checkItem.setVisibility(View.GONE);
		}
		
		// A fresh listener is attached on every bind so a recycled row acts on the model it now
		// shows, not the one it was first created for; it is attached even when the box is hidden,
		// but onClick acts only when type is 1.
		holder.checkItem.setOnClickListener(new OnCheckListener(model, holder));

		return convertView;
	}

	private class Holder {
		public TextView nameItem;
		public TextView ipItem;
		public ImageView checkItem;

		public Holder(View convertView) {
			nameItem = (TextView) convertView.findViewById(R.id.name_item);
			ipItem = (TextView) convertView.findViewById(R.id.ip_item);
			checkItem = (ImageView) convertView.findViewById(R.id.check_item);
		}
	}

	private class OnCheckListener implements android.view.View.OnClickListener {
		private WvrSearchDeviceModel model;
		private Holder holder;

		public OnCheckListener(WvrSearchDeviceModel model, Holder holder) {
			this.model = model;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (type == 1) {
				if (model.isChecked()) {
					holder.checkItem.setImageResource(R.drawable.checkbox_normal);
					model.setChecked(false);
				} else {
					// Counts across the whole list, not just the visible rows. With three already
					// checked, count is 3 and a fourth is accepted; with four checked, count is 4
					// and a toast is shown instead, so at most four can be selected.
					int count = 0;
					for(WvrSearchDeviceModel wsdm : listData){
						if(wsdm.isChecked()){
							count++;
						}
					}
					if(count < 4){
						holder.checkItem.setImageResource(R.drawable.checkbox_pressed);
						model.setChecked(true);
					}else{
						Toast.makeText(getContext(), "已经选中4个设备", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
