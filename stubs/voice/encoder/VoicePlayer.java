package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import hsl.p2pipcam.manager.DeviceSDK;

/**
 * STAND-IN for the third-party sound-wave player (native, can't be had here). Plays a text as tones
 * through an AudioTrack: a start tone (the first frequency), then each byte as two tones, its high and
 * its low four bits picking frequencies 1..16, then an end tone (the last frequency), 50 ms each. The
 * cameras within hearing are the camera stand-in's: they take the SSID and password once it has played.
 */
public class VoicePlayer {

	private static final int RATE = 16000, TONE_MS = 50;

	private int[] freqs = { 4000, 4200, 4400, 4600, 4800, 5000, 5200, 5400, 5600, 5800, 6000, 6200, 6400, 6600,
			6800, 7000, 7200, 7400, 7600 };
	private VoicePlayerListener listener;
	private volatile Thread thread;

	public void setFreqs(int[] freqs) {
		this.freqs = freqs;
	}

	public void setListener(VoicePlayerListener listener) {
		this.listener = listener;
	}

	/** Plays the text playCount times with muteInterval ms of silence between, on its own thread. */
	public void play(final String text, final int playCount, final int muteInterval) {
		stop();
		thread = new Thread("voice-player") {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPlayStart(VoicePlayer.this);
				}
				short[] pcm = tones(text.getBytes());
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, pcm.length * 2, AudioTrack.MODE_STREAM);
				try {
					track.play();
					for (int i = 0; i < playCount && thread == this; i++) {
						track.write(pcm, 0, pcm.length);
						Thread.sleep(muteInterval);
					}
				} catch (InterruptedException | IllegalStateException e) {
					return;
				} finally {
					track.release();
				}
				if (thread == this) {
					String[] wifi = DataEncoder.decodeSSIDWiFi(text);
					DeviceSDK.wifiSetup(wifi[0], wifi[1], null);
					if (listener != null) {
						listener.onPlayEnd(VoicePlayer.this);
					}
				}
			}
		};
		thread.start();
	}

	public void stop() {
		Thread t = thread;
		thread = null;
		if (t != null) {
			t.interrupt();
		}
	}

	private short[] tones(byte[] data) {
		int per = RATE * TONE_MS / 1000;
		short[] pcm = new short[per * (2 + data.length * 2)];
		int t = 0;
		t = tone(pcm, t, per, freqs[0]);
		for (byte b : data) {
			t = tone(pcm, t, per, freqs[1 + ((b >> 4) & 0x0f)]);
			t = tone(pcm, t, per, freqs[1 + (b & 0x0f)]);
		}
		tone(pcm, t, per, freqs[freqs.length - 1]);
		return pcm;
	}

	private static int tone(short[] pcm, int from, int n, int freq) {
		for (int i = 0; i < n; i++) {
			pcm[from + i] = (short) (8000 * Math.sin(2 * Math.PI * freq * i / RATE));
		}
		return from + n;
	}
}
