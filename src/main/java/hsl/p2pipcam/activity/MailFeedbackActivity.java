/*
 * Shows the static mail feedback layout under the standard header with the function button hidden,
 * back text and an email title.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;

import digma.p2pipcamvl.R;

/**
 *邮件反馈
 *
 */
public class MailFeedbackActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_feedback_screen);
		initHeaderView();
		hideFunction();
		setBackText(getResources().getString(R.string.back));
		setTitleText(getResources().getString(R.string.email_str));
	}
}
