/*
 * Scans a QR code with the device camera and returns its text to the caller. The camera is opened
 * in onResume and released in onPause, so it is held only while the screen is in front. Each
 * preview frame goes to onPreviewFrame, where decode reads the frame's luminance plane with ZXing.
 * The first frame that decodes ends the screen with RESULT_OK and the text under "result". The
 * surface callbacks only start the preview once a surface exists.
 */
package hsl.p2pipcam.zxingtwodimensioncode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import digma.p2pipcamvl.R;

import java.io.IOException;

/**
 * Scans a QR code with the camera: each preview frame is decoded with ZXing, and the first text found
 * is returned as the "result" extra with RESULT_OK.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * One reader serves every frame, so decode resets it after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_screen);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If no camera can be opened, the screen closes with no result set.
			camera = Camera.open();
		} catch (RuntimeException e) {
			finish();
			return;
		}
		// The callback is set before the preview starts, so no early frame is missed.
		camera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before the preview stops and the camera is released, so no
			// frame reaches a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			// If the surface is not ready yet, this fails and is only printed. surfaceCreated then
			// calls this method again.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The size is read for each frame because decode needs the buffer's real width and height.
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/** The QR code's text in an NV21 frame (its luminance plane), or null. */
	private String decode(byte[] data, int width, int height) {
		try {
			// The source reads only the first width*height bytes, which in NV21 are the luminance
			// plane. A 240x240 frame therefore uses 57600 of its 86400 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException | IllegalArgumentException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		// onResume may run before the surface exists. The preview is then attached here, but only
		// if the camera opened.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
	}
}
