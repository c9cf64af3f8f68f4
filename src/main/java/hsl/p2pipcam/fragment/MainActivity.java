/*
 * Runs the main screen as a bottom bar of four tabs whose fragments share the R.id.content
 * container, with one shown at a time. Each fragment is created and added on its first selection
 * and afterwards only shown or hidden. On each resume the activity clears the background flags,
 * writes "exit" as false and starts BridgeService with tag 0, unless the exit dialog was
 * confirmed. The menu key opens that dialog, which, depending on the "background_push" preference,
 * either keeps BridgeService running in the background with tag 1 or stops it and ends the
 * process. A locale-change receiver finishes the screen, and onDestroy finishes every activity
 * held in BaseActivity.activitys.
 */
package hsl.p2pipcam.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.BaseActivity;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.service.BridgeService;


public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private View deviceLayout,messageLayout,sceneLayout,settingLayout;
	private ImageView deviceImage,messageImage,sceneImage,settingImage;
	private TextView deviceText,messageText,sceneText,settingText;
	/**
	 * These stay null until their tab is first selected, and hideFragments skips the null ones
	 * because they were never added to the transaction.
	 */
	private DeviceFragment deviceFragment;
	private MessageFragment messageFragment;
	private SceneFragment sceneFragment;
	private AboutFragment settingFragment;
	private FragmentManager fragmentManager;
	private LocalBroadcastReceiver localBroadcastReceiver;
	public static final String ACTION_LOCALE_CHANGED="android.intent.action.LOCALE_CHANGED";

	/**
	 * Preference file "AlarmBellSet", which holds the "exit" and "background_push" keys. One
	 * editor is kept and reused for every write.
	 */
	private SharedPreferences share;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen);
		share = getSharedPreferences("AlarmBellSet", Activity.MODE_MULTI_PROCESS);
		editor = share.edit();
		// Views must be bound and fragmentManager assigned before setTabSelection, because
		// clearSelection uses the views and the selection begins a transaction.
		initViews();
		fragmentManager = getSupportFragmentManager();
		// 第一次启动时选中第0个tab
		setTabSelection(0);
		/**
		 * 注册语言更换广播
		 */
		localBroadcastReceiver=new LocalBroadcastReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(localBroadcastReceiver, intentFilter);
		
		mCustomMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		isExit = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground resets both background flags and records "exit" as false,
		// with commit writing it synchronously.
		DeviceManager.isBackgroundRunning = false;
		editor.putBoolean("exit", false);
		editor.commit();
		// isExit is set only by the dialog's confirm button, so once that has run, resuming no
		// longer restarts the service with tag 0.
		if(!isExit){
			BridgeService.isBackground = false;
			Intent btintent = new Intent(this,BridgeService.class);
			btintent.putExtra("tag", 0);
			startService(btintent);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("=========================");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("main onDestroy");
		// Beyond this screen, every activity listed in BaseActivity.activitys is finished. The
		// list is then cleared so that no finished activity stays referenced.
		unregisterReceiver(localBroadcastReceiver);
		if (BaseActivity.activitys.size() > 0) {
			for (Activity activity : BaseActivity.activitys) {
				activity.finish();
			}
			BaseActivity.activitys.clear();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private void initViews() {
		deviceLayout = findViewById(R.id.device_layout);
		messageLayout = findViewById(R.id.message_layout);
		sceneLayout = findViewById(R.id.scene_layout);
		settingLayout = findViewById(R.id.setting_layout);
		deviceImage = (ImageView) findViewById(R.id.device_image);
		messageImage = (ImageView) findViewById(R.id.message_image);
		sceneImage = (ImageView) findViewById(R.id.scene_image);
		settingImage = (ImageView) findViewById(R.id.setting_image);
		deviceText = (TextView) findViewById(R.id.device_text);
		messageText = (TextView) findViewById(R.id.message_text);
		sceneText = (TextView) findViewById(R.id.scene_text);
		settingText = (TextView) findViewById(R.id.setting_text);
		deviceLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		sceneLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Maps each tab layout to indices 0 to 3. Clicks from any other view id are ignored.
		switch (v.getId()) {
		case R.id.device_layout:
			setTabSelection(0);
			break;
		case R.id.message_layout:
			setTabSelection(1);
			break;
		case R.id.scene_layout:
			setTabSelection(2);
			break;
		case R.id.setting_layout:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示设备，1表示消息，2表示场景，其他表示关于。
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// All hides are queued before the add or show, and the single commit at the end applies
		// them together, so only the chosen fragment stays visible. For example, selecting 1 after
		// 0 hides deviceFragment and adds messageFragment the first time, or shows it on later
		// selections.
		switch (index) {
		case 0:
			// 当点击了设备tab时，改变控件的图片和文字颜色
			deviceImage.setImageResource(R.drawable.index_bottom_icon_kits_over);
			deviceText.setTextColor(getResources().getColor(R.color.tab_text_color));
			if (deviceFragment == null) {
				// 如果DeviceFragment为空，则创建一个并添加到界面上
				deviceFragment = new DeviceFragment();
				transaction.add(R.id.content, deviceFragment);
			} else {
				// 如果DeviceFragment不为空，则直接将它显示出来
				transaction.show(deviceFragment);
			}
			break;
		case 1:
			// 当点击了消息tab时，改变控件的图片和文字颜色
			messageImage.setImageResource(R.drawable.index_bottom_icon_cloud_over);
			messageText.setTextColor(getResources().getColor(R.color.tab_text_color));
			if (messageFragment == null) {
				// 如果MessageFragment为空，则创建一个并添加到界面上
				messageFragment = new MessageFragment();
				transaction.add(R.id.content, messageFragment);
			} else {
				// 如果MessageFragment不为空，则直接将它显示出来
				transaction.show(messageFragment);
			}
			break;
		case 2:
			// 当点击了场景tab时，改变控件的图片和文字颜色
			sceneImage.setImageResource(R.drawable.index_bottom_icon_model_over);
			sceneText.setTextColor(getResources().getColor(R.color.tab_text_color));
			if (sceneFragment == null) {
				// 如果SceneFragment为空，则创建一个并添加到界面上
				sceneFragment = new SceneFragment();
				transaction.add(R.id.content, sceneFragment);
			} else {
				// 如果SceneFragment不为空，则直接将它显示出来
				transaction.show(sceneFragment);
			}
			break;
		default:
		
			//当点击了关于tab时，改变控件的图片和文字颜色
			settingImage.setImageResource(R.drawable.index_bottom_icon_info_over);
			settingText.setTextColor(getResources().getColor(R.color.tab_text_color));
			if (settingFragment == null) {
				// 如果SettingFragment为空，则创建一个并添加到界面上
				settingFragment = new AboutFragment();
				// Only the About tab receives a reference to this activity, and it gets it before
				// it is added.
				settingFragment.setMainActivity(this);
				transaction.add(R.id.content, settingFragment);
			} else {
				// 如果SettingFragment不为空，则直接将它显示出来
				transaction.show(settingFragment);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		// Resets all four tabs to their default icon and white text, so setTabSelection then
		// highlights exactly one.
		deviceImage.setImageResource(R.drawable.index_bottom_icon_kits);
		deviceText.setTextColor(getResources().getColor(R.color.color_white));
		messageImage.setImageResource(R.drawable.index_bottom_icon_cloud_default);
		messageText.setTextColor(getResources().getColor(R.color.color_white));
		sceneImage.setImageResource(R.drawable.index_bottom_icon_model_default);
		sceneText.setTextColor(getResources().getColor(R.color.color_white));
		settingImage.setImageResource(R.drawable.index_bottom_icon_info_default);
		settingText.setTextColor(getResources().getColor(R.color.color_white));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (deviceFragment != null) {
			transaction.hide(deviceFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
		if (sceneFragment != null) {
			transaction.hide(sceneFragment);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
	}
	private boolean isExit = false;
	/**
	 * Overwritten from preferences each time showSureDialog runs.
	 */
	private boolean background_push = true;//退出保持在线
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed here and opens the exit dialog instead of a menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showSureDialog();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			/******** 监听两次返回保持在线 ********/
			// The back key is always consumed, so it never finishes this activity. The first press
			// records the elapsed time in seconds and shows a hint. A second press at most 3 seconds
			// later sends the task to the background. For example, a press at second 10 and then
			// one at 12 gives 2, so the app goes to the background. If the second press is at 15,
			// the gap is 5, so the hint shows again and timeOne becomes 15.
			if (timeTag == 0) {
				timeOne = (int) (SystemClock.elapsedRealtime() / 1000);
				timeTag = 1;
				Toast.makeText(MainActivity.this,
						R.string.main_show_back, Toast.LENGTH_SHORT)
						.show();
			} else if (timeTag == 1) {
				timeTwo = (int) (SystemClock.elapsedRealtime() / 1000);
				if (timeTwo - timeOne <= 3) {
					DeviceManager.isBackgroundRunning = true;
					moveTaskToBack(true);
					timeTag = 0;
				} else {
					timeTag = 1;
					timeOne = timeTwo;
					Toast.makeText(MainActivity.this,
							R.string.main_show_back, Toast.LENGTH_SHORT)
							.show();
				}
			}
			return true;
		}
		// Keys other than menu and back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	private NotificationManager mCustomMgr;
	public void showSureDialog() {
		// Read each time the dialog opens, defaulting to true when the key has never been written.
		background_push = share.getBoolean("background_push", true);//退出保持在线
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.exit)+" "+getResources().getString(R.string.app_name));
		builder.setMessage(R.string.exit_chenxu_show);
		builder.setPositiveButton(R.string.str_ok,
			new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					// Set before finish so that a later onResume does not start the service again
					// with tag 0.
					isExit = true;
					dialog.dismiss();
					finish();
					// Keep-online path: cancels notification 1514, marks the service as running in
					// the background, restarts it with tag 1 and moves the task behind other apps.
					if(background_push){
						mCustomMgr.cancel(1514);
						BridgeService.isBackground = true;
						Intent intent = new Intent(MainActivity.this,BridgeService.class);
						intent.putExtra("tag", 1);
						startService(intent);
						moveTaskToBack(true);
					}else{
						// Full-exit path: "exit" is committed synchronously because the process is
						// killed a few lines later, and an asynchronous apply could be lost. The
						// service is then stopped and the device manager torn down before the
						// process ends.
						editor.putBoolean("exit", true);
						editor.commit();
						BridgeService.isBackground = false;						
						Intent intent = new Intent(MainActivity.this,BridgeService.class);
						stopService(intent);
						DeviceManager.getDeviceManager(MainActivity.this).destory();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}

				}
			});

		// A null listener means cancel only dismisses the dialog.
		builder.setNegativeButton(R.string.str_cancel,null);
		builder.show();

	}
	
	/**
	 * timeTag is 0 when no back press is pending and 1 after a first press. timeOne and timeTwo
	 * hold whole seconds from elapsedRealtime.
	 */
	private int timeTag = 0;
	private int timeOne = 0;
	private int timeTwo = 0;
	
	/**
	 * 监听语言改变
	 */
	private int languages=-1;
	private class LocalBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A locale change finishes this screen and cancels notification 1514.
			if( intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
				System.out.println("语言更换广播。。。。。。。");
				finish();
				mCustomMgr.cancel(1514);
			}
			
		}
		
	}
}
