package hsl.p2pipcam.component.wheelview;

/** The wheel's current item changed. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
