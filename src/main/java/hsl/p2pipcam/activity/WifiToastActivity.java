/*
 * Shows the setup instructions image for the device type in the "type" extra (0, 1 or 2), choosing
 * the _cn image when the default locale's language is Chinese and the _en image otherwise; type 2
 * also sets the extra hint text. Any other type keeps the layout's defaults. Next forwards the
 * same type to WifiConnectionActivity, and the activity registers in voiceConnetActivits so
 * WifiBindActivity can finish it after a device is chosen.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import java.util.Locale;

public class WifiToastActivity extends BaseActivity {

	private int type = 0;
	private TextView toast_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_toast_screen);
		type = getIntent().getIntExtra("type", 0);
		voiceConnetActivits.add(this);
		initHeaderView();
		hideFunction();
		setTitleText(getResources().getString(R.string.wifi_add));
		setBackText(getResources().getString(R.string.back));
		ImageView type_item = (ImageView) findViewById(R.id.type_item);
		toast_item = (TextView) findViewById(R.id.toast_item);
		if (Locale.getDefault().getLanguage().toString().equals("zh")||Locale.getDefault().getLanguage().toString().equals("zh_CN")) {
			if (type == 0) {
				type_item.setImageResource(R.drawable.type_doorbell_bg_cn);
			} else if (type == 1) {
				type_item.setImageResource(R.drawable.type_batcamera_bg_cn);
			} else if (type == 2) {
				type_item.setImageResource(R.drawable.type_ipc_bg_cn);
				toast_item.setText(getStringText(R.string.con_wifi_toast_lable));
			}
		} else {
			if (type == 0) {
				type_item.setImageResource(R.drawable.type_doorbell_bg_en);
			} else if (type == 1) {
				type_item.setImageResource(R.drawable.type_batcamera_bg_en);
			} else if (type == 2) {
				type_item.setImageResource(R.drawable.type_ipc_bg_en);
				toast_item.setText(getStringText(R.string.con_wifi_toast_lable));
			}
		}

		Button next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WifiToastActivity.this,
						WifiConnectionActivity.class);
				// The type is passed on unchanged so the later screens follow the same flow.
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
	}
}
