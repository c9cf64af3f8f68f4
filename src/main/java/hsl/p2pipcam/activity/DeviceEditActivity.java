/*
 * Lists every device held by the shared DeviceManager in an editable list, and reports RESULT_OK
 * to the caller when the screen is left through either the header back action or the hardware back
 * key. When a screen launched from the list returns RESULT_OK, the adapter redraws so edited
 * entries show their new values.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.DeviceEditAdapter;
import hsl.p2pipcam.manager.DeviceManager;

public class DeviceEditActivity extends BaseActivity {

	private DeviceManager deviceManager;
	private ListView deviceView;
	private DeviceEditAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void back() {
		// Both exit paths set RESULT_OK before finishing, so the caller always sees a successful
		// result.
		setResult(Activity.RESULT_OK);
		finish();
	}
	/**
	 * 拦截物理返回键，设置结果并关闭界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		initHeaderView();
		hideFunction();
		setTitleText(getResources().getString(R.string.dev_manager_str));
		setBackText(getResources().getString(R.string.back));
		deviceView = (ListView) findViewById(R.id.list_edit_devices);
		adapter = new DeviceEditAdapter(DeviceEditActivity.this, deviceManager.getDeviceList());
		deviceView.setAdapter(adapter);
	}
}
