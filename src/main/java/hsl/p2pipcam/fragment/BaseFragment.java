/*
 * Shared header-bar helper for fragments whose layouts contain back, title and function text
 * views. Call initHeaderView with the inflated view first, because the three setters write to
 * fields that only initHeaderView assigns.
 */
package hsl.p2pipcam.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import digma.p2pipcamvl.R;

public class BaseFragment extends Fragment{
	private TextView backItem;
	private TextView titleItem;
	private TextView functionItem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void initHeaderView(View view){
		backItem = (TextView) view.findViewById(R.id.back_item);
		titleItem = (TextView) view.findViewById(R.id.title_item);
		functionItem = (TextView) view.findViewById(R.id.fun_item);
		
		backItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	};
	
	/**
	 * Pops this fragment off the back stack and then finishes the host activity, so the user
	 * leaves the whole screen, not just the fragment.
	 */
	protected void back(){
		getActivity().getSupportFragmentManager().popBackStack();
		getActivity().finish();
	}
	
	protected void setBackText(String back){
		backItem.setText(back);
	}
	
	protected void setTitleText(String title){
		titleItem.setText(title);
	}

	protected void setFunctionText(String function){
		functionItem.setText(function);
	}

	
}
