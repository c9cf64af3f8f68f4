/*
 * Lets the user pick one of six fixed device kinds from a list and hands the tapped position back
 * to the caller. The caller can pass "select_pos" to mark the current choice; a tap sets RESULT_OK
 * with the position under the "postion" key and closes the screen.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

public class DeviceTypeSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView list_device_type;
	/**
	 * Row whose check image is shown; it stays 0, the first row, when the extra is absent.
	 */
	private int select_pos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_select_type_screen);
		initHeaderView();
		setTitleText(getResources().getString(R.string.device_select_str));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		list_device_type = (ListView)this.findViewById(R.id.list_device_type);
		list_device_type.setAdapter(new MyAdapter());
		list_device_type.setOnItemClickListener(this);
		if(this.getIntent()!=null){
			select_pos = this.getIntent().getIntExtra("select_pos", 0);
		}
	}

	public void onBackClick(View v){
		this.finish();
	}
	
	/**
	 * Rows are built from the position alone, so getItem has no data to return and the count is
	 * fixed at six, matching the six branches in getView.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each call sets the check image's visibility, the icon and the
			// text again instead of relying on what the reused view held.
			if(convertView==null){
				convertView = LayoutInflater.from(DeviceTypeSelectActivity.this).inflate(R.layout.device_type_item, null);
			}
			ImageView type_icon = (ImageView)convertView.findViewById(R.id.type_icon);
			TextView type_name = (TextView)convertView.findViewById(R.id.type_name);
			if(select_pos==position){
				convertView.findViewById(R.id.image).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.image).setVisibility(View.GONE);
			}
			if(position==0){
				type_icon.setImageResource(R.drawable.index_icon_ipc_on);
				type_name.setText(R.string.type_camera_str);
			}else if(position==1){
				type_icon.setImageResource(R.drawable.index_icon_wvr);
				type_name.setText(R.string.type_wvr_str);
			}else if(position==2){
				type_icon.setImageResource(R.drawable.index_icon_switch);
				type_name.setText(R.string.type_switch_str);
			}else if(position==3){
				type_icon.setImageResource(R.drawable.index_smart_icon_ipc);
				type_name.setText(R.string.type_smart_camera_str);
			}else if(position==4){
				type_icon.setImageResource(R.drawable.index_doorbell);
				type_name.setText(R.string.type_doorbell_str);
			}else if(position==5){
				type_icon.setImageResource(R.drawable.index_icon_bat);
				type_name.setText(R.string.type_bat_cam_str);
			}
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the position is returned; the row order in getView is what gives it meaning to the
		// caller.
		Intent intent = new Intent();
		intent.putExtra("postion", position);
		setResult(RESULT_OK,intent);
		finish();
	}
}
