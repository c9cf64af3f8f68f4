/*
 * Splash screen. It applies the saved language choice to the app's resources, starts
 * BridgeService, and after 2 seconds opens MainActivity and finishes. onResume starts the service
 * and queues the jump, and onPause cancels a queued jump. Leaving early therefore never opens
 * MainActivity, and each return waits a fresh 2 seconds.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.fragment.MainActivity;
import hsl.p2pipcam.service.BridgeService;

import java.util.Locale;

public class WelcomeActivity extends BaseActivity {

	private ImageView welcomeView;
	private boolean isFrist = false;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	/************** 多国语言切换 ************/
	private int languages = -1;
	private SharedPreferences pref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_sreen);
		welcomeView = (ImageView) findViewById(R.id.welcome_view);
		pref = getSharedPreferences("Language",MODE_PRIVATE);
        // Choice 0, the default when nothing is saved, follows the device locale. Choice 1 selects
        // Russian and 2 selects English.
        languages = pref.getInt("languages", 0);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Every branch sets the same welcome image. Only the locale differs.
        if (languages == 0) {
            if(Locale.getDefault().getLanguage().toString().equals("zh")||Locale.getDefault().getLanguage().toString().equals("zh_CN")){
            	welcomeView.setImageDrawable(getResources().getDrawable(R.drawable.welcome));
            }else{
            	welcomeView.setImageDrawable(getResources().getDrawable(R.drawable.welcome));
            }
            config.locale = Locale.getDefault();
        } else if (languages == 1) {
            welcomeView.setImageDrawable(getResources().getDrawable(R.drawable.welcome));
            config.locale = new Locale("ru", "RU");
        }else if(languages ==2){
        	welcomeView.setImageDrawable(getResources().getDrawable(R.drawable.welcome));
        	config.locale = Locale.ENGLISH;
        }
        // Applies the chosen locale to this Resources object, so strings loaded afterwards use it.
        resources.updateConfiguration(config, dm);
	       
	}

	

	/**
	 * 发送消息，延迟跳转
	 */
	private Handler handler = new Handler() {
		// Handles only the delayed message 0 queued in init, which opens MainActivity and closes
		// the splash.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(0);
	}
	
	private void init() {
		Intent intent = new Intent(WelcomeActivity.this, BridgeService.class);
		intent.putExtra("tag", 0);
		startService(intent);
		// Message 0 is the one onPause removes.
		handler.sendEmptyMessageDelayed(0, 2000);
	}
}
