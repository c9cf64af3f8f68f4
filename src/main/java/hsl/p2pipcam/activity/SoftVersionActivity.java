/*
 * Displays the software version layout under the common header, with the version title and a back
 * label set in onCreate.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.widget.TextView;

import digma.p2pipcamvl.R;

public class SoftVersionActivity extends BaseActivity {
	private TextView tv_version_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_version_screen);
		initHeaderView();
		hideFunction();
		setBackText(getResources().getString(R.string.back));
		setTitleText(getResources().getString(R.string.soft_version_str));
	}

}
