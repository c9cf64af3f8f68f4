/*
 * Captures microphone audio for talk. start() builds one AudioRecord on first use and runs a
 * thread that reads 320-byte blocks (160 samples, or 20 ms at 8 kHz 16-bit) and passes each to the
 * Sender. The thread field is both the running flag and the stop signal. stop() clears it to end
 * the loop, and release() also frees the recorder.
 */
package hsl.p2pipcam.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The phone's microphone for talk: 8 kHz 16-bit mono PCM in 20 ms blocks, handed to a sender until
 * stopped.
 */
class MicSender {

	interface Sender {
		void send(byte[] pcm, int len);
	}

	private AudioRecord record;
	private volatile Thread thread;

	void init() {
		if (record == null) {
			// Uses at least 640 bytes, two 20 ms blocks, whatever minimum the platform reports.
			int size = Math.max(640, AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT));
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
		}
	}

	boolean isRunning() {
		return thread != null;
	}

	void start(final Sender sender) {
		if (thread != null) {
			return;
		}
		init();
		final AudioRecord r = record;
		thread = new Thread("talk") {
			@Override
			public void run() {
				byte[] pcm = new byte[320];
				try {
					r.startRecording();
				} catch (IllegalStateException e) {
					// Clears the field only if no newer start has replaced this thread.
					if (thread == this) {
						thread = null;
					}
					return;
				}
				while (thread == this) {
					int n = r.read(pcm, 0, pcm.length);
					if (n > 0) {
						sender.send(pcm, n);
					} else {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
				try {
					r.stop();
				} catch (IllegalStateException e) {
					// released meanwhile
				}
			}
		};
		thread.start();
	}

	void stop() {
		Thread t = thread;
		thread = null;
		if (t != null) {
			t.interrupt();
		}
	}

	void release() {
		stop();
		if (record != null) {
			record.release();
			record = null;
		}
	}
}
