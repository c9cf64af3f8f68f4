/*
 * Shows scenes as rows and forwards taps and long presses on each row to an OnLongListener
 * supplied by the host. A model whose tag is 0 is an ordinary scene: it shows name, alias and an
 * image chosen from scene_type, and supports both tap and long press. Any other tag marks an
 * add-scene entry with a fixed icon, no alias and tap only. Row views are cached in a Holder kept
 * as the recycled view's tag.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.SceneModel;

import java.util.List;

public class WvrSmartIndexAdapter extends ArrayAdapter<SceneModel> {

	private LayoutInflater inflater;
	/**
	 * Receives every tap and long press; it must be set before any row is clicked, since both
	 * listeners call it directly.
	 */
	private OnLongListener longListener;
	private Context context;

	public WvrSmartIndexAdapter(Context context, List<SceneModel> objects, OnLongListener longListener) {
		super(context, 0, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.longListener = longListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.wvr_smart_index_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SceneModel model = getItem(position);
		
		if (model.getTag() == 0) {
			holder.name_item.setText(model.getName());
			holder.name_item1.setText(model.getAlias());
			holder.long_item.setOnClickListener(new OnClickListener(model));
			holder.long_item.setOnLongClickListener(new MyOnLongListener(model));
			
			// Each scene_type from 0 to 7 picks one drawable; a value outside that range sets no
			// image, so a recycled row keeps the image it last showed.
			if(model.getScene_type() ==  0){
				holder.image_item.setImageResource(R.drawable.yard_gate);
			}else if(model.getScene_type() ==  1){
				holder.image_item.setImageResource(R.drawable.yard);
			}else if(model.getScene_type() ==  2){
				holder.image_item.setImageResource(R.drawable.corridor);
			}else if(model.getScene_type() ==  3){
				holder.image_item.setImageResource(R.drawable.hall);
			}else if(model.getScene_type() ==  4){
				holder.image_item.setImageResource(R.drawable.window);
			}else if(model.getScene_type() ==  5){
				holder.image_item.setImageResource(R.drawable.balcony);
			}else if(model.getScene_type() ==  6){
				holder.image_item.setImageResource(R.drawable.bedroom);
			}else if(model.getScene_type() ==  7){
				holder.image_item.setImageResource(R.drawable.kitchen);
			}
			
		} else {
			holder.image_item.setImageResource(R.drawable.wvr_add_scene_icon);
			holder.name_item.setText(model.getName());
			// Cleared explicitly because a recycled row may still hold a previous scene's alias.
			holder.name_item1.setText("");
			holder.long_item.setOnClickListener(new OnClickListener(model));
			// Removing the long-click listener stops a recycled row from keeping the delete action
			// of a scene it showed before.
			holder.long_item.setOnLongClickListener(null);
		}

		return convertView;
	}

	private class Holder {
		public LinearLayout long_item;
		public ImageView image_item;
		public TextView name_item;
		public TextView name_item1;

		public Holder(View convertView) {
			long_item = (LinearLayout) convertView.findViewById(R.id.long_item);
			image_item = (ImageView) convertView.findViewById(R.id.image_item);
			name_item = (TextView) convertView.findViewById(R.id.name_item);
			name_item1 = (TextView) convertView.findViewById(R.id.name_item1);
		}
	}
	
	private class MyOnLongListener implements View.OnLongClickListener {
		private SceneModel model;
		public MyOnLongListener(SceneModel model) {
			this.model = model;
		}
		@Override
		public boolean onLongClick(View v) {
			longListener.delete(model);
			// Returning true marks the long press as consumed, so the row's click listener does
			// not also fire when the finger lifts.
			return true;
		}
	}
	
	private class OnClickListener implements android.view.View.OnClickListener {
		private SceneModel model;
		public OnClickListener(SceneModel model) {
			this.model = model;
		}
		@Override
		public void onClick(View v) {
			longListener.onItemClick(model);
		}
	}
	
	/**
	 * Callbacks for the host: delete is sent on a long press of a regular scene, and onItemClick
	 * on a tap of any row, each with that row's model.
	 */
	public interface OnLongListener{
		void delete(SceneModel model);
		void onItemClick(SceneModel model);
	}

}
