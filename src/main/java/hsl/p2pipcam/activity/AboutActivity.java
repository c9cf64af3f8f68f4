package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import digma.p2pipcamvl.R;

/**
 * The about content as a screen of its own (the device tab's about button): alarm alert settings,
 * feedback, version and help; its exit button closes the screen.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity_screen);
		initHeaderView();
		setTitleText(getString(R.string.about_str));
		hideFunction();
		for (int id : new int[] { R.id.system_set_layout, R.id.email_feedback_layout, R.id.soft_version_layout,
				R.id.soft_help_layout, R.id.exit_item }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.system_set_layout) {
			startActivity(new Intent(this, SystemSetActivity.class));
		} else if (id == R.id.email_feedback_layout) {
			startActivity(new Intent(this, MailFeedbackActivity.class));
		} else if (id == R.id.soft_version_layout) {
			startActivity(new Intent(this, SoftVersionActivity.class));
		} else if (id == R.id.soft_help_layout) {
			startActivity(new Intent(this, SoftHelpActivity.class));
		} else if (id == R.id.exit_item) {
			finish();
		}
	}
}
