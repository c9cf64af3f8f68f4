/*
 * Lists recordings held on a recorder. Each row shows a WvrRecordModel's start time, name and
 * size, and the raw size is turned into KB or M text by setFileSize.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.WvrRecordModel;

import java.text.DecimalFormat;
import java.util.List;

public class WvrRecordAdapter extends ArrayAdapter<WvrRecordModel>{
	
	private LayoutInflater inflater;
	
	public WvrRecordAdapter(Context context, List<WvrRecordModel> list) {
		super(context, 0, list);
		
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wvr_record_item, null);
			holder = new RecordHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (RecordHolder) convertView.getTag();
		}
		
		WvrRecordModel item = getItem(position);
		holder.time_item.setText(item.getStarttime());
		holder.size_item.setText(setFileSize(item.getSize()));
		holder.name_item.setText(item.getName());
		return convertView;
	}
	
	private class RecordHolder{
		public TextView  time_item;
		public TextView  name_item;
		public TextView  size_item;
		
		public RecordHolder(View view) {
			this.time_item = (TextView) view.findViewById(R.id.time_item);
			this.name_item  = (TextView) view.findViewById(R.id.name_item);
			this.size_item   = (TextView) view.findViewById(R.id.size_item);
		}
		
	}
	
	/**
	 * The byte count is divided by 1048576 (1024 × 1024). Below 1 it is shown in KB, otherwise in
	 * M, with at most one decimal. For example, 524288 gives 0.5, which is shown as 512 / "512KB",
	 * and 3670016 gives "3.5M".
	 */
	private String setFileSize(long i) {
		DecimalFormat df = new DecimalFormat("###.#");
		float f = ((float)i) / 1048576;
		String sizestring = "";
		if (f < 1.0) {
			sizestring = df.format(Float.valueOf((float) i/1024).doubleValue())+ "KB";
		}else {
			sizestring = df.format(Float.valueOf(f).doubleValue())+ "M";
		}
		return sizestring;
	}

}
