/*
 * Adds zoom to MyRender by changing the inherited scale between 1 and 4 in steps of 0.1, and sends
 * frame events to its own listener type through the overridden hooks.
 */
package hsl.p2pipcam.component;

import android.opengl.GLSurfaceView;

/**
 * MyRender with zoom: zoomin and zoomout scale the picture in steps, reset shows it whole again.
 */
public class MyRender2 extends MyRender {

	/**
	 * A separate type from MyRender.RenderListener; since the hooks below are overridden, a
	 * listener set through MyRender.setListener on this class is never called.
	 */
	public interface RenderListener {
		void initComplete(int arg0, int width, int height);

		void takePicture(byte[] data, int width, int height);
	}

	/**
	 * Zoom ranges from 1 to 4: thirty zoomin calls from 1 reach the cap, and the Math.min clamps
	 * any float rounding.
	 */
	private static final float STEP = 0.1f, MAX = 4f;

	private RenderListener listener;

	public MyRender2(GLSurfaceView glSurfaceView) {
		super(glSurfaceView);
	}

	public void setListener(RenderListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onInitComplete(int width, int height) {
		if (listener != null) {
			listener.initComplete(0, width, height);
		}
	}

	@Override
	protected void onTakePicture(byte[] yuv, int width, int height) {
		if (listener != null) {
			listener.takePicture(yuv, width, height);
		}
	}

	public void zoomin() {
		// Only the field changes; nothing requests a render, so the new size shows when the next
		// frame is drawn.
		scale = Math.min(MAX, scale + STEP);
	}

	public void zoomout() {
		scale = Math.max(1f, scale - STEP);
	}

	public void reset() {
		scale = 1f;
	}
}
