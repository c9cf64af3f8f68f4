/*
 * Binds RoomModel items to rows showing the item's name and an icon chosen from either that name
 * or its audio status.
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

import hsl.p2pipcam.bean.RoomModel;

import java.util.List;

public class AudioSettingAdapter extends ArrayAdapter<RoomModel>{

	private LayoutInflater inflater;
	public AudioSettingAdapter(Context context, List<RoomModel> objects) {
		super(context, 0, objects);
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		AudioHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.smart_audio_setting_item,null);
			holder = new AudioHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (AudioHolder)convertView.getTag();
		}
		
		RoomModel model = getItem(position);
		holder.nameItem.setText(model.getName());
		// A name equal to the smart_clear_lable string gets the clear icon whatever its audio
		// status; otherwise status 0 shows the off image and 1 the on image, and any other status
		// leaves whatever image the reused row already holds.
		if (model.getName().equals(getContext().getResources().getString(R.string.smart_clear_lable))) {
			holder.audioBtn.setImageResource(R.drawable.smart_clear_icon);
		} else {
			if (model.getAudioStatus() == 0)
				holder.audioBtn.setImageResource(R.drawable.ptz_microphone_off1);
			else if (model.getAudioStatus() == 1) 
				holder.audioBtn.setImageResource(R.drawable.ptz_microphone_on);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the icon and name views so a reused row skips the lookups.
	 */
	private class AudioHolder {
		public ImageView audioBtn;
		public TextView  nameItem;
		public AudioHolder(View view){
			audioBtn = (ImageView)view.findViewById(R.id.audio_item);
			nameItem = (TextView)view.findViewById(R.id.name_item);
		}
	
	}
}
