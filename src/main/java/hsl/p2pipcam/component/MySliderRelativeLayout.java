package hsl.p2pipcam.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The older ring screen's slider: the same slider as MySliderRelativeLayout1 (its icon door_slider_icon
 * dragged to the right end answers with message 1, released near the left with message 0).
 */
public class MySliderRelativeLayout extends MySliderRelativeLayout1 {

	public MySliderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
