/*
 * Lets the user pick one of three alert sounds, plays a preview, and saves the chosen raw resource
 * id under "alarm_bell" in the "AlarmBellSet" preferences. On open, the stored id (the first sound
 * by default) is matched against soundArr to mark its row. Each tap clears the other two marks,
 * replays through a single MediaPlayer and commits the new id.
 */
package hsl.p2pipcam.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import digma.p2pipcamvl.R;

public class BellSettingActivity extends BaseActivity implements View.OnClickListener {

	private FrameLayout oneItem;
	private FrameLayout twoItem;
	private FrameLayout threeItem;

	private ImageView oneImage;
	private ImageView twoImage;
	private ImageView threeImage;

	private SharedPreferences sPre;
	private SharedPreferences.Editor edit;

	private MediaPlayer mediaPlayer;

	/**
	 * Order matches one_item, tow_item and three_item; a stored id that is not in this array
	 * leaves every row unmarked.
	 */
	private Integer[] soundArr = { R.raw.sms_received3, R.raw.photoshutter,
			R.raw.alarm };

	private int resID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bell_setting_screen);
		// Multi-process mode lets other processes that read the same file see the saved choice.
		sPre = getSharedPreferences("AlarmBellSet", Context.MODE_MULTI_PROCESS);
		edit = sPre.edit();
		resID = sPre.getInt("alarm_bell", R.raw.sms_received3);
		initViews();
	}

	private void initViews() {
		initHeaderView();
		setTitleText(this.getResources().getString(
				R.string.setting_alerm_voice));
		
		setBackText(this.getResources().getString(R.string.back));
		hideFunction();
		
		oneItem = (FrameLayout) findViewById(R.id.one_item);
		twoItem = (FrameLayout) findViewById(R.id.tow_item);
		threeItem = (FrameLayout) findViewById(R.id.three_item);

		// 监听
		oneItem.setOnClickListener(this);
		twoItem.setOnClickListener(this);
		threeItem.setOnClickListener(this);

		oneImage = (ImageView) findViewById(R.id.one_image);
		twoImage = (ImageView) findViewById(R.id.tow_image);
		threeImage = (ImageView) findViewById(R.id.three_image);

		for (int i = 0; i < soundArr.length; i++) {

			// Comparing an Integer with an int unboxes, so this compares values.
			if (soundArr[i] == resID) {

				if (i == 0) {
					oneImage.setImageResource(R.drawable.select_ok);
				} else if (i == 1) {
					twoImage.setImageResource(R.drawable.select_ok);
				} else if (i == 2) {
					threeImage.setImageResource(R.drawable.select_ok);
				}
			}
		}
	}

	/**
	 * 播放提示音
	 */
	private void palySound(int resID) {
		try {
			if (mediaPlayer != null) {
				// The previous preview is released first so quick taps never keep two players
				// alive.
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = MediaPlayer.create(BellSettingActivity.this, resID);
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the preview player before the activity goes away.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.one_item:
			oneImage.setImageResource(R.drawable.select_ok);
			twoImage.setImageBitmap(null);
			threeImage.setImageBitmap(null);
			palySound(soundArr[0]);
			edit.putInt("alarm_bell", soundArr[0]);
			// commit writes synchronously, so the choice is stored before the handler returns.
			edit.commit();
			break;
		case R.id.tow_item:
			oneImage.setImageBitmap(null);
			twoImage.setImageResource(R.drawable.select_ok);
			threeImage.setImageBitmap(null);
			palySound(soundArr[1]);
			edit.putInt("alarm_bell", soundArr[1]);
			edit.commit();
			break;
		case R.id.three_item:
			oneImage.setImageBitmap(null);
			twoImage.setImageBitmap(null);
			threeImage.setImageResource(R.drawable.select_ok);
			palySound(soundArr[2]);
			edit.putInt("alarm_bell", soundArr[2]);
			edit.commit();
			break;
		default:
			break;
		}
	}

}
