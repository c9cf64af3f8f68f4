package hsl.p2pipcam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import digma.p2pipcamvl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the header (back, title, function), toasts and progress dialogs.
 */
public class BaseActivity extends Activity {

	/** Every open screen; MainActivity finishes them all when it closes. */
	public static List<Activity> activitys = new ArrayList<Activity>();
	/** The screens of a sound-wave or Wi-Fi setup, closed together when the setup ends. */
	public static List<Activity> voiceConnetActivits = new ArrayList<Activity>();

	protected TextView backItem;
	protected TextView titleItem;
	protected TextView functionItem;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activitys.add(this);
	}

	@Override
	protected void onDestroy() {
		hideProgressDialog();
		activitys.remove(this);
		super.onDestroy();
	}

	/** Finds the header views of the content view and wires back_item to back() and fun_item to function(). */
	protected void initHeaderView() {
		backItem = (TextView) findViewById(R.id.back_item);
		titleItem = (TextView) findViewById(R.id.title_item);
		functionItem = (TextView) findViewById(R.id.fun_item);
		backItem.setText(R.string.back);
		backItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		functionItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				function();
			}
		});
	}

	protected void back() {
		finish();
	}

	protected void function() {
	}

	protected void hideFunction() {
		functionItem.setVisibility(View.GONE);
	}

	protected void setBackText(String backText) {
		backItem.setText(backText);
	}

	protected void setTitleText(String titleText) {
		titleItem.setText(titleText);
	}

	protected void setfunctionText(String functionText) {
		functionItem.setVisibility(View.VISIBLE);
		functionItem.setText(functionText);
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** Plays a sound once and releases its player when it ends. */
	protected void playAndRelease(int resId) {
		MediaPlayer player = MediaPlayer.create(this, resId);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	/** A message the user has to confirm. */
	protected void showToastDialog(int resId) {
		new AlertDialog.Builder(this).setMessage(resId).setPositiveButton(R.string.str_ok, null).show();
	}

	/** A progress dialog that the back key can cancel. */
	protected void showProgressDialog(String msg) {
		showProgress(msg, true);
	}

	/** A progress dialog that stays until hideProgressDialog(). */
	protected void showProgressDialog1(String msg) {
		showProgress(msg, false);
	}

	private void showProgress(String msg, boolean cancelable) {
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected String getStringText(int resId) {
		return getResources().getString(resId);
	}
}
