/*
 * Builds the scene tab from a static layout and, each time its view is created, shows a short
 * centered toast whose content is the mode_toast_view layout.
 */
package hsl.p2pipcam.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import digma.p2pipcamvl.R;

public class SceneFragment extends Fragment {
	private Context context;
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scene_screen, container,false);
		showToast();
		return view;
	}
	
	private View makeToastView(){
		// Inflated with no parent because the view belongs to the toast, not to the fragment's
		// hierarchy.
		return LayoutInflater.from(context).inflate(R.layout.mode_toast_view, null);
	}
	
	private void showToast(){
		Toast toast = new Toast(context);
		toast.setView(makeToastView());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

}
