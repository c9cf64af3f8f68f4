/*
 * Reads and changes the language setting of one doorbell device. onCreate registers this activity
 * as the manager's language listener, requests the current value and shows a progress dialog that
 * a delayed message hides after five seconds if no answer comes. Listener callbacks post to
 * freshHandler, which updates the check marks or reports the save result; row taps only change the
 * local choice, and function sends it to the device.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.DoorBellLanguageListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorbellLanguageSettingActivity extends BaseActivity implements View.OnClickListener,DoorBellLanguageListener{

	private DeviceManager deviceManager;
	private Device device;
	private FrameLayout ru_view;
	private FrameLayout en_view;
	private FrameLayout jingyin_view;
	private ImageView ru_item;
	private ImageView en_item;
	private ImageView jingyin_item;
	// 0 = mute, 1 = Russian, 2 = English
	private int language = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doorbell_language_setting_screen);
		initView();
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// Registered before the request below, so the answer has a listener when it arrives;
		// onDestroy clears it again.
		deviceManager.setDoorBellLanguageListener(this);
		String did = this.getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		if(device==null){
			this.finish();
			return;
		}
		device.getDoorBellLanguage();
		showProgressDialog(getResources().getString(R.string.having_get_alias_info));
		// Fallback: what=2 only hides the dialog, so the screen stays usable if the device never
		// answers.
		freshHandler.sendEmptyMessageDelayed(2, 5000);
	}

	private void initView(){
		initHeaderView();
		setTitleText(getResources().getString(R.string.setting_doorbell_language_lable));
		setBackText(getResources().getString(R.string.back));
		ru_view = (FrameLayout)this.findViewById(R.id.ru_view);
		en_view = (FrameLayout)this.findViewById(R.id.en_view);
		jingyin_view = (FrameLayout)this.findViewById(R.id.jingyin_view);
		ru_item = (ImageView)this.findViewById(R.id.ru_item);
		en_item = (ImageView)this.findViewById(R.id.en_item);
		jingyin_item = (ImageView)this.findViewById(R.id.jingyin_item);
		ru_view.setOnClickListener(this);
		en_view.setOnClickListener(this);
		jingyin_view.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared manager's listener so later results are not delivered to this
		// destroyed screen.
		deviceManager.setDoorBellLanguageListener(null);
	}

	@Override
	protected void function(){
		super.function();
		showProgressDialog(getResources().getString(R.string.setting_commit_lable));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("language", language);
			device.setDoorBellLanguage(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * what=1 carries a save result in arg1, where 1 means success and also closes the screen;
	 * what=0 carries the read language in arg1; what=2 is the timeout. For what=0, an arg1 outside
	 * 0 to 2 leaves every mark unchanged.
	 */
	private Handler freshHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				hideProgressDialog();
				if(msg.arg1==1){
					showToast(getResources().getString(R.string.alias_setting_success));
					DoorbellLanguageSettingActivity.this.finish();
				}else{
					showToast(getResources().getString(R.string.alias_setting_failes));
				}
			}else if(msg.what==0){
				if(msg.arg1==0){
					jingyin_item.setImageResource(R.drawable.select_ok);
					ru_item.setImageBitmap(null);
					en_item.setImageBitmap(null);
				}else if(msg.arg1==1){
					en_item.setImageBitmap(null);
					jingyin_item.setImageBitmap(null);
					ru_item.setImageResource(R.drawable.select_ok);
				}else if(msg.arg1==2){
					en_item.setImageResource(R.drawable.select_ok);
					ru_item.setImageBitmap(null);
					jingyin_item.setImageBitmap(null);
				}
				hideProgressDialog();
			}else if(msg.what==2){
				hideProgressDialog();
			}
		}
	};
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.jingyin_view){
			language = 0;
			jingyin_item.setImageResource(R.drawable.select_ok);
			en_item.setImageBitmap(null);
			ru_item.setImageBitmap(null);
		}else if(v.getId()==R.id.ru_view){
			language = 1;
			ru_item.setImageResource(R.drawable.select_ok);
			en_item.setImageBitmap(null);
			jingyin_item.setImageBitmap(null);
		}else if(v.getId()==R.id.en_view){
			language = 2;
			en_item.setImageResource(R.drawable.select_ok);
			ru_item.setImageBitmap(null);
			jingyin_item.setImageBitmap(null);
		}
	}
	@Override
	public void languageGetParamsResult(long userId, String languageJson) {
		// Results for other devices are ignored by comparing userId with this device's id. The
		// parsed value is also stored in language, so saving without a tap sends it back
		// unchanged.
		if(userId==device.getUserid()){
			try {
				JSONObject jsonObject = new JSONObject(languageJson);
				language = jsonObject.getInt("language");
				Message message = freshHandler.obtainMessage(0, language, language);
				freshHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void setLanguageParamsResult(long userId, long sessionId, int result) {
		if(userId==device.getUserid()){
			// arg1 is the raw result; the handler treats only 1 as success.
			Message message = freshHandler.obtainMessage(1, result, 1);
			freshHandler.sendMessage(message);
		}
	}
}
