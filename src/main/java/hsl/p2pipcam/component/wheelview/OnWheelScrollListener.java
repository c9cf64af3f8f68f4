package hsl.p2pipcam.component.wheelview;

/** The user started or stopped turning the wheel. */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
