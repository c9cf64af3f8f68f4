/*
 * Lays each child out one view wide, side by side, and moves between them with scrollTo.
 * onInterceptTouchEvent takes a gesture from the children once it moves far enough sideways,
 * onTouchEvent makes the pages follow the finger, and on release setCurrentScreen picks the page,
 * scrolls to it and tells the indicator and listener. The indicator reads the child count and
 * current page back from this view when it draws.
 */
package hsl.p2pipcam.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages side by side, one screen wide each: a horizontal swipe of a fifth of the width or more turns to
 * the next or previous page, and the listener and indicator hear of each change.
 */
public class ScrollScreen extends ViewGroup {

	/**
	 * Called from setCurrentScreen on every release, even when the page did not change.
	 */
	public interface OnScreenChangeListener {
		void onScreenChanged(int index);
	}

	public interface ScreenContentFactory {
		View createScreenContent(int index);
	}

	/** Dots for the pages, the current one filled. */
	public static class ScreenIndicator extends View {

		private ScrollScreen scrollScreen;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ScreenIndicator(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setScrollScreen(ScrollScreen scrollScreen) {
			this.scrollScreen = scrollScreen;
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Asks for 200 by 30 pixels unless the layout fixes or limits the size.
			setMeasuredDimension(resolveSize(200, widthMeasureSpec), resolveSize(30, heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (scrollScreen == null) {
				return;
			}
			int count = scrollScreen.getChildCount();
			float gap = 24;
			// Centres the dots 24 px apart: 200 px wide with 3 pages starts at (200 - 48) / 2 =
			// 76, giving dots at 76, 100 and 124; with no pages the loop draws nothing.
			float start = (getWidth() - (count - 1) * gap) / 2;
			for (int i = 0; i < count; i++) {
				paint.setColor(i == scrollScreen.getCurrentScreen() ? Color.rgb(30, 136, 229) : Color.LTGRAY);
				canvas.drawCircle(start + i * gap, getHeight() / 2f, 7, paint);
			}
		}
	}

	private OnScreenChangeListener onScreenChangedListener;
	private ScreenIndicator screenIndicator;
	private int currentScreen;
	private float downX;

	public ScrollScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds count pages made by the factory. */
	public void addScreen(int count, ScreenContentFactory factory) {
		// Appends after any pages already present, yet the factory always receives indices 0 to
		// count-1.
		for (int i = 0; i < count; i++) {
			addView(factory.createScreenContent(i));
		}
	}

	public void setOnScreenChangedListener(OnScreenChangeListener onScreenChangedListener) {
		this.onScreenChangedListener = onScreenChangedListener;
	}

	public void setScreenIndicator(ScreenIndicator screenIndicator) {
		this.screenIndicator = screenIndicator;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/** Shows the page (kept in range) and reports it. */
	public void setCurrentScreen(int index) {
		// Clamps to the existing pages, so 5 with 3 pages gives 2; with no pages min gives -1 and
		// max lifts it to 0.
		currentScreen = Math.max(0, Math.min(getChildCount() - 1, index));
		// Jumps straight there without animation; before layout the width is 0, and onLayout
		// repeats the scroll once the width is known.
		scrollTo(currentScreen * getWidth(), 0);
		if (screenIndicator != null) {
			screenIndicator.invalidate();
		}
		if (onScreenChangedListener != null) {
			onScreenChangedListener.onScreenChanged(currentScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			// Each page is measured to exactly the container's size, whatever its own layout asks
			// for.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i occupies x from i*width to (i+1)*width, so the scroll offset for page n is
			// n*width.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Keeps the current page in view after a size change.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// Only a move of more than 10 px sideways from the press takes the gesture from the
		// children; taps and small moves still reach them, whatever the vertical movement.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			// Accepting the press is required to receive the rest of the gesture when no child
			// takes it.
			return true;
		case MotionEvent.ACTION_MOVE:
			// The offset follows the finger from the page's start with no clamp, so the first and
			// last pages can be dragged past their edge and snap back on release.
			scrollTo((int) (currentScreen * getWidth() + downX - ev.getX()), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - downX;
			// A fifth of the width decides: on a 1000 px view a leftward swipe of more than 200 px
			// goes to the next page, less snaps back, and setCurrentScreen keeps the end pages in
			// range.
			if (dx < -getWidth() / 5f) {
				setCurrentScreen(currentScreen + 1);
			} else if (dx > getWidth() / 5f) {
				setCurrentScreen(currentScreen - 1);
			} else {
				setCurrentScreen(currentScreen);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
