package hsl.p2pipcam.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

/**
 * One sensor of a WVR in the scene's sensor list: its icon and name; the whole row is tappable.
 */
public class WvrSelectedDeviceItem {

	private final View view;
	private final TextView nameItem;
	private final ImageView iconItem;

	public WvrSelectedDeviceItem(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.wvr_selected_device_item, null);
		nameItem = (TextView) view.findViewById(R.id.name_item);
		iconItem = (ImageView) view.findViewById(R.id.icon_item);
	}

	public View getView() {
		return view;
	}

	public View getView_item() {
		return view;
	}

	public TextView getNameItem() {
		return nameItem;
	}

	public ImageView getIconItem() {
		return iconItem;
	}
}
