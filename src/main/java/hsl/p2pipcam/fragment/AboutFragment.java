/*
 * Builds the About screen, a menu whose rows open other screens. onCreateView inflates the layout,
 * and initView then registers this fragment as the single click listener for four row layouts and
 * the exit button. onClick tells the views apart by id: each row starts its own activity through
 * the context captured in onCreate, and the exit button asks the host MainActivity to show its
 * confirmation dialog. setMainActivity must be called before the exit button is tapped, because
 * onClick calls mainActivity directly.
 */
package hsl.p2pipcam.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.MailFeedbackActivity;
import hsl.p2pipcam.activity.SoftHelpActivity;
import hsl.p2pipcam.activity.SoftVersionActivity;
import hsl.p2pipcam.activity.SystemSetActivity;

/**
 * 关于界面
 * 
 */
public class AboutFragment extends Fragment implements OnClickListener {
	/**
	 * Host activity stored in onCreate, which runs before onCreateView, so it is available for the
	 * intents built in onClick.
	 */
	private Context context;
	/**
	 * Set only through setMainActivity, and used only by the exit button.
	 */
	private MainActivity mainActivity;
	private LinearLayout system_set_layout;
	private Button exit_item;
	private LinearLayout email_feedback_layout;
	private LinearLayout soft_version_layout;
	private LinearLayout soft_help_layout;
	
	
	/**
	 * The host must call this after creating the fragment, because nothing else assigns the field.
	 */
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_screen, container, false);
		initView(view);
		return view;
	}
	
	/**
	 * Every view looked up here must exist in about_screen, or the setOnClickListener calls that
	 * follow fail on a null view.
	 */
	private void initView(View view){
		system_set_layout = (LinearLayout) view
				.findViewById(R.id.system_set_layout);
		email_feedback_layout = (LinearLayout) view
				.findViewById(R.id.email_feedback_layout);
		soft_version_layout = (LinearLayout) view
				.findViewById(R.id.soft_version_layout);
		soft_help_layout = (LinearLayout) view
				.findViewById(R.id.soft_help_layout);
		exit_item = (Button) view.findViewById(R.id.exit_item);
		
		system_set_layout.setOnClickListener(this);
		email_feedback_layout.setOnClickListener(this);
		soft_version_layout.setOnClickListener(this);
		soft_help_layout.setOnClickListener(this);
		exit_item.setOnClickListener(this);
	}
	
	/**
	 * Shared by all five registered views; a view whose id matches no branch does nothing.
	 */
	@Override
    public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.system_set_layout) {
			startActivity(new Intent(context, SystemSetActivity.class));
		} else if (id == R.id.email_feedback_layout) {
			startActivity(new Intent(context, MailFeedbackActivity.class));
		} else if (id == R.id.soft_version_layout) {
			startActivity(new Intent(context, SoftVersionActivity.class));
		} else if (id == R.id.soft_help_layout) {
			startActivity(new Intent(context, SoftHelpActivity.class));
		} else if (id == R.id.exit_item) {
			 mainActivity.showSureDialog();
		}
	}
}
