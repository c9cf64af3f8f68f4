package hsl.p2pipcam.component.wheelview1;

import android.content.Context;
import android.util.AttributeSet;

import hsl.p2pipcam.component.wheelview1.adapter.NumericWheelAdapter;

/**
 * The wheel of AlarmTimeActivity: its adapter also brings the label, text colour and size.
 */
public class WheelView extends hsl.p2pipcam.component.wheelview.WheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		paint.setColor(viewAdapter.getTextColor());
		setTextSizeSp(viewAdapter.getTextSize());
		setLabel(viewAdapter.getLabel());
		setAdapter(viewAdapter);
	}
}
