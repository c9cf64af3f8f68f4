/*
 * Shows one list row per outer entry of a caller-supplied int grid, labelling the row with its
 * index and drawing four on/off images from the row's first four cells. Tapping an image flips its
 * cell between 0 and 1 in place, and tapping the label sets all four cells of that row at once;
 * each tap then reports the tapped view through Callback. Edits are written into the same array
 * object the adapter holds, so the caller's array and getData() see them with no copy. SetData
 * swaps in a new grid and redraws, and every row needs at least four columns.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

public class AlarmTimeAdapter extends BaseAdapter{
	/**
	 * Outer index is the row and hour label; only the value 1 draws an image as on, so any other
	 * value is drawn off, and a tap on a cell that is not 0 sets it to 0.
	 */
	private int [][] data;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Called after each tap, once the cell and image are already updated; it is not null-checked,
	 * so a callback must be passed in.
	 */
	private Callback mCallback;
	
	
	/**
	 * Only the tapped view is passed, not the row or cell, so a receiver that needs the new state
	 * reads it from getData().
	 */
	public interface Callback{
		public void aclick(View v);
	}
	
	
	
	public AlarmTimeAdapter(Context context,int [][] data,Callback callback){
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		mCallback = callback;
	}
	
	/**
	 * notifyDataSetChanged makes the list rebind its visible rows, and the row count follows the
	 * new array's length.
	 */
	public void SetData(int [][] data){
		this.data = data;
		notifyDataSetChanged();
	}
	
	public int[][] getData(){
		return data;
	}
	
	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AlarmHolder holder = null;
		
		// Rows are inflated once and reused on scroll; the holder stored in the tag saves the five
		// view lookups on each reuse.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.alarm_list_liem, null);
			holder = new AlarmHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (AlarmHolder)convertView.getTag();
		}
		
		
		// The label is the row index, so row 7 reads "7 h".
		holder.btn_alarm_hour.setText(position+" h");
		
		Log.e("test\t","\n\ndata["+position+"][0]=="+data[position][0]+"  data["+position+"][1]=="+data[position][1]+
				  "  data["+position+"][2]=="+data[position][2]+"  data["+position+"][3]=="+data[position][3]+"\n\n" );	
		
		// All four images are set on each bind, because a reused view may still show another row's
		// images.
		if(data[position][0] == 1){
			holder.btn_alarm_min_1.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_15m_on));
		}else{
			holder.btn_alarm_min_1.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_15m_off));
		}
		
		if(data[position][1] == 1){
			holder.btn_alarm_min_2.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_30m_on));
		}else{
			holder.btn_alarm_min_2.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_30m_off));
		}
		
		if(data[position][2] == 1){
			holder.btn_alarm_min_3.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_45m_on));
		}else{
			holder.btn_alarm_min_3.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_45m_off));
		}
		
		if(data[position][3] == 1){
			holder.btn_alarm_min_4.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_60m_on));
		}else{
			holder.btn_alarm_min_4.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_60m_off));
		}
		
		
		// Holder is assigned in both branches above, so the anonymous listeners need this final
		// copy to reach it.
		final AlarmHolder holder1 = holder;
		// Listeners are replaced on every bind, so on a reused view they act on the current
		// position rather than the row it showed before.
		holder.btn_alarm_hour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHourSelection(holder1, position);										
				mCallback.aclick(v);
			}
		});
		
		holder.btn_alarm_min_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cell 0 becomes 1 with the on image; any other value becomes 0 with the off
				// image.
				if(data[position][0] == 0){							
					holder1.btn_alarm_min_1.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_15m_on));										
					data[position][0] = 1;
				}else{	
					holder1.btn_alarm_min_1.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_15m_off));
					data[position][0] = 0;
				}
				mCallback.aclick(v);
			}
		});
		holder.btn_alarm_min_2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(data[position][1] == 0){
					holder1.btn_alarm_min_2.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_30m_on));	
					data[position][1] = 1;
				}else{
					holder1.btn_alarm_min_2.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_30m_off));
					data[position][1] = 0;
				}
				mCallback.aclick(v);
			}
		});
		holder.btn_alarm_min_3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(data[position][2] == 0){
					holder1.btn_alarm_min_3.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_45m_on));
					data[position][2] = 1;
				}else{
					holder1.btn_alarm_min_3.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_45m_off));
					data[position][2] = 0;
				}
				mCallback.aclick(v);
			}
		});
		holder.btn_alarm_min_4.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(data[position][3] == 0){
					holder1.btn_alarm_min_4.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_60m_on));
					data[position][3] = 1;
				}else{
					holder1.btn_alarm_min_4.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_time_60m_off));
					data[position][3] = 0;
				}
				mCallback.aclick(v);
			}
		});
		return convertView;
	}
	
	/**
	 * All four cells at 1 clears the row to 0; any other mix sets all four to 1, so {1,0,1,1}
	 * becomes {1,1,1,1} and a second tap gives {0,0,0,0}.
	 */
	protected void setHourSelection(AlarmHolder holder1, int position) {
		if (data[position][0] == 1 && data[position][1] == 1 && data[position][2] == 1 && data[position][3] == 1) {

			holder1.btn_alarm_min_1.setImageDrawable(
					context.getResources().getDrawable(R.drawable.alarm_time_15m_off));
			holder1.btn_alarm_min_2.setImageDrawable(
					context.getResources().getDrawable(R.drawable.alarm_time_30m_off));
			holder1.btn_alarm_min_3.setImageDrawable(
					context.getResources().getDrawable(R.drawable.alarm_time_45m_off));
			holder1.btn_alarm_min_4.setImageDrawable(
					context.getResources().getDrawable(R.drawable.alarm_time_60m_off));
			for (int i = 0; i < 4; i++) {
				data[position][i] = 0;
			}

		} else {
			holder1.btn_alarm_min_1.setImageDrawable(
					context.getResources().getDrawable(R.drawable.alarm_time_15m_on));
			holder1.btn_alarm_min_2.setImageDrawable(
					context.getResources().getDrawable(R.drawable.alarm_time_30m_on));
			holder1.btn_alarm_min_3.setImageDrawable(
					context.getResources().getDrawable(R.drawable.alarm_time_45m_on));
			holder1.btn_alarm_min_4.setImageDrawable(
					context.getResources().getDrawable(R.drawable.alarm_time_60m_on));
			for (int i = 0; i < 4; i++) {
				data[position][i] = 1;
			}
		}

	}

	/**
	 * Caches the label and the four image views of one inflated row.
	 */
	private class AlarmHolder{
		private TextView btn_alarm_hour;
		
		private ImageView btn_alarm_min_1;
		private ImageView btn_alarm_min_2;
		private ImageView btn_alarm_min_3;
		private ImageView btn_alarm_min_4;
		
		public AlarmHolder(View view){
			btn_alarm_hour = (TextView)view.findViewById(R.id.btn_alarm_hour);
			btn_alarm_min_1 = (ImageView)view.findViewById(R.id.btn_alarm_min_1);
			btn_alarm_min_2 = (ImageView)view.findViewById(R.id.btn_alarm_min_2);
			btn_alarm_min_3 = (ImageView)view.findViewById(R.id.btn_alarm_min_3);
			btn_alarm_min_4 = (ImageView)view.findViewById(R.id.btn_alarm_min_4);
		}
	}
}
