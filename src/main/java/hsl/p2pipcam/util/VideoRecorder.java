package hsl.p2pipcam.util;

import android.content.Context;

import hsl.p2pipcam.manager.Device;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records a device's live stream to a file under FileHelper.VIDEO_PATH: a header with the picture size,
 * then each frame as its type, length and data. Stopping it records the file with Device.saveVideoMessage.
 */
public class VideoRecorder {

	private final Device device;
	private final Context context;
	private final int height;
	private final int width;
	private String path;
	private DataOutputStream out;
	private byte[] last;

	public VideoRecorder(Device device, Context context, int height, int width) {
		this.device = device;
		this.context = context;
		this.height = height;
		this.width = width;
	}

	/** Opens the file and takes the device's stream. */
	public synchronized void start() {
		File dir = new File(FileHelper.VIDEO_PATH);
		dir.mkdirs();
		File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_"
				+ device.getDeviceModel().getDevID() + ".avi");
		try {
			out = new DataOutputStream(new FileOutputStream(file));
			out.writeBytes("P2PV");
			out.writeInt(width);
			out.writeInt(height);
			path = file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		device.startRecordVideo(this);
	}

	/** One frame of the stream; the same frame handed in twice (by the device and by a screen) is written once. */
	public synchronized void callBackVideoData(byte[] h264, int type, int size) {
		if (out == null || h264 == last) {
			return;
		}
		last = h264;
		try {
			out.writeInt(type);
			out.writeInt(size);
			out.write(h264, 0, size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Closes the file and lists it among the device's local videos. */
	public void stopRecorder() {
		DataOutputStream closing;
		synchronized (this) {
			closing = out;
			out = null;
		}
		if (closing == null) {
			return;
		}
		device.stopRecordVideo();
		try {
			closing.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		device.saveVideoMessage(context, path);
	}
}
