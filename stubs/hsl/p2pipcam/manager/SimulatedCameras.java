package hsl.p2pipcam.manager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN (not the vendor's code): the cameras that the native P2P SDKs would reach. It plays the
 * cameras listed in stubs/cameras.json for DeviceSDK and WvrDeviceSDK: each keeps its parameters as
 * JSON per parameter code, seeded from the file's "defaults", and answers on one event thread, in call
 * order, as the native library would. Frames are a plain YUV420 pattern; snapshots are JPEGs of it.
 */
final class SimulatedCameras {

	/** One camera of the data file, with its current parameters by get code. */
	static final class Camera {
		final JSONObject spec;
		final String id;
		final int type;
		final Map<Integer, String> params = new LinkedHashMap<Integer, String>();
		/** A Wi-Fi setup (Elian, smart-config or sound wave) reached this camera; the next search says so. */
		volatile boolean smartConnect;
		Camera(JSONObject spec) throws JSONException {
			this.spec = spec;
			this.id = spec.getString("id");
			this.type = spec.getInt("type");
		}

		/** The block that keeps the users a login is checked against: a WVR's 8466, a camera's 8195. */
		int users() {
			return type == 1 ? 8466 : 8195;
		}

		String user() {
			return optParam(users(), "user3", spec.optString("user"));
		}

		String password() {
			return optParam(users(), "pwd3", spec.optString("password"));
		}

		private String optParam(int code, String key, String fallback) {
			try {
				return new JSONObject(params.get(code)).optString(key, fallback);
			} catch (JSONException | NullPointerException e) {
				return fallback;
			}
		}
	}

	private static final Map<String, Camera> CAMERAS = new LinkedHashMap<String, Camera>();
	/** A reply's trip over the network. */
	private static final long LATENCY_MS = 150;
	private static final ScheduledExecutorService EVENTS = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "camera-stand-in");
		t.setDaemon(true);
		return t;
	});
	private static final AtomicLong NEXT_USER_ID = new AtomicLong(1000);

	private SimulatedCameras() {
	}

	static synchronized Map<String, Camera> cameras() {
		if (CAMERAS.isEmpty()) {
			load();
		}
		return CAMERAS;
	}

	static Camera find(String id) {
		return id == null ? null : cameras().get(id.trim().toUpperCase());
	}

	/** Forgets every change, as if the cameras were reset to the data file. */
	static synchronized void reset() {
		CAMERAS.clear();
	}

	private static void load() {
		try (InputStream in = SimulatedCameras.class.getResourceAsStream("/cameras.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			JSONObject root = new JSONObject(out.toString("UTF-8"));
			JSONObject defaults = root.getJSONObject("defaults");
			JSONArray list = root.getJSONArray("cameras");
			for (int i = 0; i < list.length(); i++) {
				Camera camera = new Camera(list.getJSONObject(i));
				for (Iterator<String> it = defaults.keys(); it.hasNext();) {
					String code = it.next();
					camera.params.put(Integer.valueOf(code), defaults.get(code).toString());
				}
				JSONObject own = camera.spec.optJSONObject("params");
				if (own != null) {
					for (Iterator<String> it = own.keys(); it.hasNext();) {
						String code = it.next();
						merge(camera, Integer.parseInt(code), own.get(code).toString());
					}
				}
				merge(camera, camera.users(), new JSONObject().put("user3", camera.spec.optString("user"))
						.put("pwd3", camera.spec.optString("password")).toString());
				merge(camera, 9985, new JSONObject().put("alias", camera.spec.optString("name"))
						.put("deviceid", camera.id).put("mac", camera.spec.optString("mac"))
						.put("wifimac", camera.spec.optString("mac")).toString());
				merge(camera, 8193, new JSONObject().put("ip", camera.spec.optString("ip")).toString());
				merge(camera, 8214, new JSONObject().put("now", System.currentTimeMillis() / 1000).toString());
				CAMERAS.put(camera.id, camera);
			}
		} catch (IOException | JSONException | NullPointerException e) {
			throw new IllegalStateException("stubs/cameras.json can't be read", e);
		}
	}

	/** Stores what was sent: an object's keys replace the stored ones, anything else replaces the block. */
	static synchronized void merge(Camera camera, int code, String json) {
		String old = camera.params.get(code);
		try {
			if (old != null && old.trim().startsWith("{") && json.trim().startsWith("{")) {
				JSONObject stored = new JSONObject(old);
				JSONObject sent = new JSONObject(json);
				for (Iterator<String> it = sent.keys(); it.hasNext();) {
					String key = it.next();
					stored.put(key, sent.get(key));
				}
				camera.params.put(code, stored.toString());
				return;
			}
		} catch (JSONException e) {
			// not an object after all: replaced below
		}
		camera.params.put(code, json);
	}

	static synchronized String param(Camera camera, int code) {
		String value = camera.params.get(code);
		return value == null ? "{}" : value;
	}

	static synchronized JSONObject object(Camera camera, int code) {
		try {
			return new JSONObject(param(camera, code));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	static long newUserId() {
		return NEXT_USER_ID.incrementAndGet();
	}

	/** Runs on the stand-in's event thread after a network trip, after everything posted before it. */
	static void post(Runnable event) {
		postDelayed(event, 0);
	}

	static void postDelayed(final Runnable event, final long ms) {
		EVENTS.schedule(() -> {
			try {
				event.run();
			} catch (RuntimeException e) {
				// the app's callback failed; the stand-in goes on, as the native library would
				e.printStackTrace();
			}
		}, LATENCY_MS + ms, TimeUnit.MILLISECONDS);
	}

	/** A daemon thread for a stream or sound loop; not started yet. */
	static Thread thread(String name, Runnable body) {
		Thread t = new Thread(body, "camera-stand-in-" + name);
		t.setDaemon(true);
		return t;
	}

	/**
	 * A recording played from position (bytes of its listed size, 10 kB a second), not started yet: frames go
	 * to the render, sound and the position once a second to the callback's two methods, until playing no
	 * longer names this thread or the end has been reported.
	 */
	static Thread playback(Camera camera, String fileName, final int position, final Supplier<Thread> playing,
			final Supplier<Object> render, final Object callback, final String audio, final String reportPosition, final long userId) {
		JSONObject file = CameraCommands.findFile(camera, fileName);
		final int size = file == null ? 0 : file.optInt("size");
		return thread("record", () -> {
			// the device opens the file before the first frame comes
			if (!sleep(200)) {
				return;
			}
			for (int pos = position, n = 0; playing.get() == Thread.currentThread(); n++) {
				call(render.get(), "writeSample", frame(320, 180, n), 320, 180);
				byte[] pcm = pcm(n);
				call(callback, audio, userId, pcm, pcm.length);
				if (n % 10 == 0) {
					call(callback, reportPosition, userId, Math.min(pos, size));
					if (pos >= size) {
						return;
					}
					pos += 10240;
				}
				if (!sleep(100)) {
					return;
				}
			}
		});
	}

	/** Sleeps; false when interrupted, which ends a loop. */
	static boolean sleep(long ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	/** Calls target.name(args) by name, as the native library calls Java through JNI. */
	static void call(Object target, String name, Object... args) {
		if (target == null) {
			return;
		}
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					m.invoke(target, args);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(name, e);
				}
				return;
			}
		}
	}

	/** A YUV420 planar frame: colour bars that move with n. */
	static byte[] frame(int width, int height, int n) {
		byte[] yuv = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				yuv[y * width + x] = (byte) (((x + n * 4) % width) * 255 / width);
			}
		}
		int u = width * height;
		int v = u + u / 4;
		for (int y = 0; y < height / 2; y++) {
			for (int x = 0; x < width / 2; x++) {
				int bar = (x * 8 / (width / 2) + n / 10) % 8;
				yuv[u + y * width / 2 + x] = (byte) (bar * 32);
				yuv[v + y * width / 2 + x] = (byte) (255 - bar * 32);
			}
		}
		return yuv;
	}

	/** The frame's grey picture as a JPEG, as a camera's snapshot. */
	static byte[] jpeg(int width, int height, int n) {
		byte[] yuv = frame(width, height, n);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int l = yuv[y * width + x] & 0xff;
				image.setRGB(x, y, l << 16 | (255 - l) << 8 | 128);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** 20 ms of 16-bit mono PCM at 8 kHz: a quiet tone. */
	static byte[] pcm(int n) {
		byte[] pcm = new byte[320];
		for (int i = 0; i < 160; i++) {
			short s = (short) (2000 * Math.sin(2 * Math.PI * 440 * (n * 160 + i) / 8000.0));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}
}
