/*
 * Plays queued PCM on a thread of its own. The thread creates and owns an AudioTrack, polls the
 * shared CustomBuffer and writes each block until AudioPlayStop() clears the thread field and
 * interrupts it. While a thread is set, starting again does nothing.
 */
package hsl.p2pipcam.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the PCM blocks queued in a CustomBuffer (8 kHz, 16-bit, mono) through an AudioTrack, on its own
 * thread, until stopped.
 */
public class AudioPlayer {

	private final CustomBuffer buffer;
	private volatile Thread thread;

	public AudioPlayer(CustomBuffer buffer) {
		this.buffer = buffer;
	}

	public void AudioPlayStart() {
		if (thread != null) {
			return;
		}
		thread = new Thread("audio-player") {
			@Override
			public void run() {
				// Uses at least 1600 bytes, which is 100 ms at 16000 bytes per second.
				int size = Math.max(1600, AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT));
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
				try {
					track.play();
					while (thread == this) {
						CustomBufferData data = buffer.RemoveData();
						if (data == null) {
							Thread.sleep(10);
							continue;
						}
						// Writes head.length bytes when a head is present, capped at the array
						// size.
						int length = data.head != null ? Math.min(data.head.length, data.data.length) : data.data.length;
						track.write(data.data, 0, length);
					}
				} catch (InterruptedException | IllegalStateException e) {
					// stopped
				} finally {
					track.release();
				}
			}
		};
		thread.start();
	}

	public void AudioPlayStop() {
		Thread t = thread;
		thread = null;
		if (t != null) {
			t.interrupt();
		}
	}
}
