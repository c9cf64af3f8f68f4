/*
 * Draws up to VISIBLE_ITEMS rows of a NumericWheelAdapter around currentItem and turns vertical
 * drags into whole-item steps. Every change of item goes through setCurrentItem, which wraps or
 * clamps the index and notifies the changing listeners only when the index really changes. Scroll
 * listeners hear touch down and touch up or cancel. Row height and measured size both follow the
 * paint's text size, which is why setTextSizeSp also requests layout. Subclasses reach the
 * protected paint to set its colour.
 */
package hsl.p2pipcam.component.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of numbers: the current item in the middle with its label, two neighbours above and
 * below; dragging turns it one item per row height, wrapping round when cyclic.
 */
public class WheelView extends View {

	/**
	 * Odd, so the current item sits in the middle with VISIBLE_ITEMS / 2 rows on each side.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private String label = "";
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		setTextSizeSp(18);
	}

	protected void setTextSizeSp(int sp) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
		requestLayout();
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Re-applies the current index so it is wrapped or clamped into the new adapter's range;
		// an empty adapter leaves it as it was.
		setCurrentItem(currentItem);
		invalidate();
	}

	public NumericWheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item (wrapped round when cyclic, else kept in range) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Adds count before the second modulo so negative indexes wrap as well: with 24 items,
			// -1 becomes 23 and 25 becomes 1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// An unchanged index means no listener call and no redraw.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private float rowHeight() {
		// Each row is 1.8 text heights: 18 sp at a scaled density of 2 gives 36 px text and 64.8
		// px rows.
		return paint.getTextSize() * 1.8f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five text sizes of width and five rows of height, within what the parent's spec
		// allows.
		int width = resolveSize((int) (paint.getTextSize() * 5), widthMeasureSpec);
		int height = resolveSize((int) (rowHeight() * VISIBLE_ITEMS), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float center = getHeight() / 2f;
		int count = adapter.getItemsCount();
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			// Without cyclic, rows past either end get null from the adapter and are skipped,
			// leaving those rows blank.
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setAlpha(i == 0 ? 255 : 110);
			paint.setFakeBoldText(i == 0);
			// Lowering the baseline by a third of the text size makes each number look centred on
			// its row.
			float y = center + i * rowHeight() + paint.getTextSize() / 3;
			canvas.drawText(i == 0 ? text + label : text, getWidth() / 2f, y, paint);
		}
		paint.setAlpha(255);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// The int cast truncates toward zero, so a step is taken only after a full row of
			// travel either way; dragging up (y falling) moves to higher items.
			int steps = (int) ((lastY - event.getY()) / rowHeight());
			if (steps != 0) {
				// Keeps the leftover fraction of a row so slow drags still add up: with 64 px
				// rows, a 150 px drag takes 2 steps and carries 22 px.
				lastY -= steps * rowHeight();
				setCurrentItem(currentItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
