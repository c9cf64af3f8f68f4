/*
 * Shows and stores alarm preferences: on/off switches for the bell, vibration, the dialog and
 * background push, plus the bell play length. Values live in the "AlarmBellSet" shared
 * preferences, are read once in initView, and every change is committed at once, so there is no
 * separate save step.
 */
package hsl.p2pipcam.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import digma.p2pipcamvl.R;

public class SystemSetActivity extends BaseActivity implements View.OnClickListener {

	private View view;
	private CheckBox setSoundItem, setVibrationItem, setDilogItem;

	private EditText setPlayTime;

	/**
	 * Opened with MODE_MULTI_PROCESS, so the file is reloaded when another process opens it.
	 */
	private SharedPreferences share;
	private SharedPreferences.Editor editor;

	/**
	 * Bell play length, 30 when nothing has been stored yet.
	 */
	private int alarm_bell_len = 30;
	private CheckBox set_push_sound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting_screen);
		share = getSharedPreferences("AlarmBellSet", Context.MODE_MULTI_PROCESS);
		editor = share.edit();
		alarm_bell_len = share.getInt("alarm_bell_len", 30);
		initView();
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.system_set_str));
		hideFunction();
		setBackText(getResources().getString(R.string.back));

		set_push_sound = (CheckBox) findViewById(R.id.set_push_sound);
		setSoundItem = (CheckBox) findViewById(R.id.set_onoff_sound);
		setVibrationItem = (CheckBox) findViewById(R.id.set_onoff_vibration);
		setDilogItem = (CheckBox) findViewById(R.id.set_onoff_dialog);
		setPlayTime = (EditText) findViewById(R.id.set_play_time_et);

		setPlayTime.setText("" + this.alarm_bell_len);
		
		// Every switch defaults to on when its key has never been written.
		boolean soundIsChecked = share.getBoolean("alarm_bell_on_off", true);
		boolean vibrationIsChecked = share.getBoolean("alarm_vibration_on_off", true);
		boolean dialogIsChecked = share.getBoolean("alarm_dialog_on_off", true);
		
		boolean backgroud_push = share.getBoolean("background_push", true);

		setSoundItem.setChecked(soundIsChecked);
		setVibrationItem.setChecked(vibrationIsChecked);
		setDilogItem.setChecked(dialogIsChecked);
		set_push_sound.setChecked(backgroud_push);
		
		set_push_sound.setOnClickListener(this);
		setSoundItem.setOnClickListener(this);
		setVibrationItem.setOnClickListener(this);
		setDilogItem.setOnClickListener(this);

		setPlayTime.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Saves after every edit, so typing 45 stores 4 and then 45; clearing the field stores
			// 0.
			@Override
			public void afterTextChanged(Editable s) {

				if (setPlayTime.getText().length() > 0) {
					int play_time = Integer.parseInt(setPlayTime.getText().toString().trim());
					editor.putInt("alarm_bell_len", play_time);
					editor.commit();
				} else {
					editor.putInt("alarm_bell_len", 0);
					editor.commit();
				}

			}
		});

	}

	/**
	 * Each switch writes its own key to match its new checked state and commits immediately.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_onoff_sound:
			if (setSoundItem.isChecked()) {
				editor.putBoolean("alarm_bell_on_off", true);
			} else {
				editor.putBoolean("alarm_bell_on_off", false);
			}
			editor.commit();
			break;
		case R.id.set_onoff_vibration:
			if (setVibrationItem.isChecked()) {
				editor.putBoolean("alarm_vibration_on_off", true);
			} else {
				editor.putBoolean("alarm_vibration_on_off", false);
			}
			editor.commit();
			break;
		case R.id.set_onoff_dialog:
			if (setDilogItem.isChecked()) {
				editor.putBoolean("alarm_dialog_on_off", true);
			} else {
				editor.putBoolean("alarm_dialog_on_off", false);
			}
			editor.commit();
			break;
		case R.id.set_push_sound:
			if (set_push_sound.isChecked()) {
				editor.putBoolean("background_push", true);
			} else {
				editor.putBoolean("background_push", false);
			}
			editor.commit();
			break;

		}
	}

}
