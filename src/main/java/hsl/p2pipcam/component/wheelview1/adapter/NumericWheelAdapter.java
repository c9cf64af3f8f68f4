package hsl.p2pipcam.component.wheelview1.adapter;

import android.content.Context;

/**
 * The numbers from minValue to maxValue, shown two digits wide, with a label, text colour and size.
 */
public class NumericWheelAdapter extends hsl.p2pipcam.component.wheelview.NumericWheelAdapter {

	private String label = "";
	private int textColor = 0xFF000000;
	private int textSize = 18;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(minValue, maxValue);
	}

	@Override
	public String getItem(int index) {
		String item = super.getItem(index);
		return item == null ? null : item.length() < 2 ? "0" + item : item;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	/** In sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
