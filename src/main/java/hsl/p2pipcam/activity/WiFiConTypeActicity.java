/*
 * Device-type picker. Each of three images opens WifiToastActivity and passes a different integer
 * "type" extra, and nothing else happens on this screen.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import digma.p2pipcamvl.R;

public class WiFiConTypeActicity extends BaseActivity implements View.OnClickListener{

	private ImageView type_doorbell_item,type_batcam_item,type_cam_item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_con_type_screen);
		initView();
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.device_select_str));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		// Each image gets this activity as its click listener, and onClick separates them by view
		// ID.
		type_doorbell_item = (ImageView)findViewById(R.id.type_doorbell_item);
		type_batcam_item = (ImageView)findViewById(R.id.type_batcam_item);
		type_cam_item = (ImageView)findViewById(R.id.type_cam_item);
		type_doorbell_item.setOnClickListener(this);
		type_batcam_item.setOnClickListener(this);
		type_cam_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The type_doorbell_item image sends type 0, type_batcam_item sends 1 and type_cam_item
		// sends 2. This activity stays open under the new one.
		switch (v.getId()) {
		case R.id.type_doorbell_item:
			Intent intent = new Intent(this,WifiToastActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.type_batcam_item:
			intent = new Intent(this,WifiToastActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.type_cam_item:
			intent = new Intent(this,WifiToastActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		}
	}

}
