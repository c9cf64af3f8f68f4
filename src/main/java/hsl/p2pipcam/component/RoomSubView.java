/*
 * Builds one list item from an inflated layout and hands out its icon, name and DID views so
 * callers can fill them. The DID text starts hidden, so a caller must make it visible to show it.
 */
package hsl.p2pipcam.component;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

public class RoomSubView {
	private Context context;
	private View view;
	private LinearLayout sub_item;
	private ImageView iconItem;
	private TextView nameItem;
	private TextView didItem;

	public RoomSubView(Context context) {
		super();
		this.context = context;
		// With a null root the layout's own layout parameters are not applied until the view is
		// added to a parent.
		view = LayoutInflater.from(context).inflate(R.layout.wvr_terminal_sub_item, null);

		iconItem = (ImageView) view.findViewById(R.id.icon_item);
		nameItem = (TextView) view.findViewById(R.id.name_item);
		didItem = (TextView) view.findViewById(R.id.did_item);

		didItem.setVisibility(View.GONE);//默认不显示DID
	}

	/**
	 * 震动提醒
	 */
	private void virbate() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200); 
	}

	public ImageView getIconItem() {
		return iconItem;
	}

	public TextView getNameItem() {
		return nameItem;
	}

	public TextView getDidItem() {
		return didItem;
	}

	public View getView() {
		return view;
	}

	public LinearLayout getSub_item() {
		return sub_item;
	}

}
