/*
 * Tracks a zoom factor between 1 and MAX_SCALE in scale and mirrors it in a Matrix that becomes
 * the view's image matrix. Each touch event reaches the ScaleGestureDetector first, whose onScale
 * updates both; onTouchEvent then pans by the finger's movement, but only while zoomed and no
 * pinch is running. The first zoom switches the view to MATRIX from its fitted matrix, and lifting
 * the last finger at scale 1 goes back to FIT_CENTER, so the next zoom starts from the fitted
 * picture again.
 */
package hsl.p2pipcam.component;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers (1x to 4x) and pans the zoomed picture with one; back at 1x
 * it shows the picture whole again.
 */
public class SuperImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector detector;

	public SuperImageView(Context context) {
		super(context);
		init(context);
	}

	public SuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Clamps the step so the product stays within 1 and MAX_SCALE: at scale 3 a pinch
				// factor of 2 becomes 4/3, giving exactly 4; at scale 1 a factor of 0.5 becomes 1.
				float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, d.getScaleFactor()));
				scale *= factor;
				// Must come before postScale, because switching to MATRIX loads the currently
				// fitted matrix that the factor then multiplies.
				useMatrix();
				matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	private void useMatrix() {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	public float getScale() {
		return scale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (scale > 1f && !detector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays is index 1 when index 0 lifts, else index 0, so the next pan
			// measures from it and the picture does not jump.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_UP:
			if (scale <= 1f) {
				scale = 1f;
				setScaleType(ScaleType.FIT_CENTER);
			}
			break;
		}
		return true;
	}
}
