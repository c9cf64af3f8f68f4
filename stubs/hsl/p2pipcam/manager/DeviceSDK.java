package hsl.p2pipcam.manager;

import hsl.p2pipcam.manager.SimulatedCameras.Camera;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the vendor's native camera P2P SDK (a JNI library that can't be had here). Same static
 * API shape, plain Java, backed by the simulated cameras of stubs/cameras.json (SimulatedCameras). It
 * calls back into the objects it is given by method name, as the native library does through JNI:
 * the DeviceManager (CallBack_*), the search screen (CallBack_SearchDevice) and the renderers
 * (writeSample). Nothing goes to the network.
 */
public class DeviceSDK {

	/** Status codes reported through CallBack_Event. */
	static final int STATUS_CONNECTING = 0, STATUS_WRONG_USER = 1, STATUS_INVALID_ID = 5,
			STATUS_ONLINE = 100;

	/** One opened device handle. */
	static final class Session {
		final long userId;
		final String did;
		final String user;
		final String password;
		volatile boolean online;
		volatile Object render;
		volatile Object recorder;
		volatile Thread stream;
		volatile Thread audio;
		volatile Thread record;
		volatile boolean talking;
		volatile int fps = 10;
		volatile int downloadPos;

		Session(long userId, String did, String user, String password) {
			this.userId = userId;
			this.did = did;
			this.user = user;
			this.password = password;
		}

		Camera camera() {
			return SimulatedCameras.find(did);
		}
	}

	private static final long CONNECT_MS = 100;
	private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<Long, Session>();
	private static volatile Object callback;
	private static volatile Object searchCallback;

	public static void initialize(String str) {
	}

	public static void setCallback(Object callback) {
		DeviceSDK.callback = callback;
	}

	public static void networkDetect() {
	}

	public static void unInitialize() {
		for (Session s : SESSIONS.values()) {
			stopAll(s);
		}
		SESSIONS.clear();
	}

	/** A handle for the device; opening it reports its status. */
	public static long createDevice(String did, String user, String password) {
		long userId = SimulatedCameras.newUserId();
		SESSIONS.put(userId, new Session(userId, did, user, password));
		return userId;
	}

	/**
	 * Connects: status 0 at once, then, as a P2P connection takes a moment, 5 (no such ID), 1 (wrong
	 * user or password) or 100 (online).
	 */
	public static void openDevice(final long userId) {
		final Session s = SESSIONS.get(userId);
		if (s == null) {
			return;
		}
		SimulatedCameras.post(() -> event(userId, STATUS_CONNECTING));
		SimulatedCameras.postDelayed(() -> {
			Camera camera = s.camera();
			int status;
			if (camera == null || camera.type == 1 || camera.type == 2) {
				status = STATUS_INVALID_ID;
			} else if (!camera.user().equals(s.user) || !camera.password().equals(nonNull(s.password))) {
				status = STATUS_WRONG_USER;
			} else {
				status = STATUS_ONLINE;
			}
			s.online = status == STATUS_ONLINE;
			if (s.online) {
				SimulatedCameras.call(callback, "CallBack_P2PMode", userId, 1);
			}
			event(userId, status);
		}, CONNECT_MS);
	}

	public static void closeDevice(long userId) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			stopAll(s);
			s.online = false;
		}
	}

	public static void destoryDevice(long userId) {
		Session s = SESSIONS.remove(userId);
		if (s != null) {
			stopAll(s);
		}
	}

	/** Wakes a sleeping doorbell or battery camera; nothing to do for the simulated ones. */
	public static void WakeBroadcast(String devID) {
	}

	/** Answers CallBack_GetParam with the camera's current block for this code. */
	public static void getDeviceParam(final long userId, final int code) {
		final Session s = online(userId);
		if (s == null) {
			return;
		}
		SimulatedCameras.post(() -> SimulatedCameras.call(callback, "CallBack_GetParam", userId, (long) code,
				SimulatedCameras.param(s.camera(), code)));
	}

	/**
	 * Stores what was sent under the get code that reads it back and answers CallBack_SetParam(code, 1).
	 * Codes that are commands (reboot, format, tests, PTZ) act instead of storing.
	 */
	public static void setDeviceParam(final long userId, final int code, final String json) {
		final Session s = online(userId);
		if (s == null) {
			return;
		}
		SimulatedCameras.post(() -> {
			int result = CameraCommands.apply(s.camera(), code, json);
			if (result >= 0) {
				SimulatedCameras.call(callback, "CallBack_SetParam", userId, (long) code, result);
			}
		});
	}

	/** Moves the camera (PTZ command codes 0..7 start and stop a direction, 25..28 cruise, 30+ presets). */
	public static void ptzControl(long userId, int command) {
		Session s = online(userId);
		if (s != null) {
			CameraCommands.ptz(s.camera(), command);
		}
	}

	/** Sets one camera control (1 brightness, 2 contrast, 5 flip, 6 frame rate, 7 default, 13 bit rate, 14 IR lamp, ...). */
	public static void cameraControl(long userId, int param, int value) {
		Session s = online(userId);
		if (s == null) {
			return;
		}
		if (param == 6 && value > 0) {
			s.fps = value;
		}
		CameraCommands.control(s.camera(), param, value);
	}

	/** The frames go to render.writeSample(yuv, width, height), and their data to CallBack_VideoData. */
	public static void setRender(long userId, Object render) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.render = render;
		}
	}

	/** Resolution 0 (1280x720), 1 (640x360) or 2 (320x180). */
	public static void startPlayStream(final long userId, final int resolution) {
		final Session s = online(userId);
		if (s == null) {
			return;
		}
		stopPlayStream(userId);
		final int w = resolution == 0 ? 1280 : resolution == 1 ? 640 : 320;
		final int h = w * 9 / 16;
		(s.stream = SimulatedCameras.thread("stream", () -> {
			for (int n = 0; s.stream == Thread.currentThread(); n++) {
				final byte[] yuv = SimulatedCameras.frame(w, h, n);
				final int key = n % 25 == 0 ? 1 : 0;
				SimulatedCameras.call(s.render, "writeSample", yuv, w, h);
				SimulatedCameras.call(callback, "CallBack_VideoData", userId, yuv, key, yuv.length);
				SimulatedCameras.call(s.recorder, "callBackVideoData", yuv, key, yuv.length);
				if (!SimulatedCameras.sleep(1000 / Math.max(1, s.fps))) {
					return;
				}
			}
		})).start();
	}

	public static void stopPlayStream(long userId) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.stream = stop(s.stream);
		}
	}

	/** The stream's data also goes to recorder.callBackVideoData(data, type, size) until stopRecordVideo. */
	public static void startRecordVideo(long userId, Object recorder) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.recorder = recorder;
		}
	}

	public static void stopRecordVideo(long userId) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.recorder = null;
		}
	}

	/** The camera's sound: 20 ms PCM blocks to callBackAudioData. */
	public static void startPlayAudio(final long userId) {
		final Session s = online(userId);
		if (s == null || s.audio != null) {
			return;
		}
		(s.audio = SimulatedCameras.thread("audio", () -> {
			for (int n = 0; s.audio == Thread.currentThread(); n++) {
				byte[] pcm = SimulatedCameras.pcm(n);
				SimulatedCameras.call(callback, "callBackAudioData", userId, pcm, pcm.length);
				if (!SimulatedCameras.sleep(20)) {
					return;
				}
			}
		})).start();
	}

	public static void stopPlayAudio(long userId) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.audio = stop(s.audio);
		}
	}

	/** The camera's speaker takes talk; its pseudo block -2 says so ("talking"). */
	public static void startTalk(long userId) {
		Session s = online(userId);
		if (s != null) {
			s.talking = true;
			SimulatedCameras.merge(s.camera(), -2, "{\"talking\":1}");
		}
	}

	/** Microphone PCM for the camera's speaker; the simulated camera only counts it. */
	public static void sendTalkData(long userId, byte[] pcm, int len) {
		Session s = SESSIONS.get(userId);
		if (s != null && s.talking) {
			CameraCommands.talked(s.camera(), len);
		}
	}

	public static void stopTalk(long userId) {
		Session s = SESSIONS.get(userId);
		if (s != null && s.talking) {
			s.talking = false;
			SimulatedCameras.merge(s.camera(), -2, "{\"talking\":0}");
		}
	}

	/** Answers CallBack_SnapShot with a JPEG of the current picture. */
	public static void snapShot(final long userId) {
		if (online(userId) == null) {
			return;
		}
		SimulatedCameras.post(() -> {
			byte[] jpeg = SimulatedCameras.jpeg(320, 180, (int) (System.currentTimeMillis() / 100));
			SimulatedCameras.call(callback, "CallBack_SnapShot", userId, jpeg, jpeg.length);
		});
	}

	/** Lists one page (10 a page) of the SD card's recordings (pictures false) or pictures through CallBack_RecordFileList. */
	public static void getRecordFile(final long userId, final int page, final boolean pictures) {
		final Session s = online(userId);
		if (s == null) {
			return;
		}
		SimulatedCameras.post(() -> {
			JSONArray files = s.camera().spec.optJSONArray(pictures ? "pictures" : "records");
			int total = files == null ? 0 : files.length();
			int from = page * 10;
			int count = Math.max(0, Math.min(10, total - from));
			if (count == 0) {
				SimulatedCameras.call(callback, "CallBack_RecordFileList", userId, 0, "", "", 0);
			}
			for (int i = from; i < from + count; i++) {
				JSONObject f = files.optJSONObject(i);
				SimulatedCameras.call(callback, "CallBack_RecordFileList", userId, count, f.optString("name"),
						f.optString("date"), f.optInt("size"));
			}
		});
	}

	/** Deletes SD-card files ({"file_0": name, ...}); answers CallBack_SetParam(24838, 0) when all were there. */
	public static void deleteFiles(final long userId, final String json) {
		final Session s = online(userId);
		if (s == null) {
			return;
		}
		SimulatedCameras.post(() -> {
			int error = CameraCommands.deleteFiles(s.camera(), json);
			SimulatedCameras.call(callback, "CallBack_SetParam", userId, 24838L, error);
		});
	}

	/**
	 * Plays an SD recording from position (a byte offset, as the app's seek bar counts the listed size)
	 * into the render set with setRender, reporting the position in bytes, at 10 kB a second.
	 */
	public static void playRecord(final long userId, final String fileName, final int position) {
		final Session s = online(userId);
		if (s == null) {
			return;
		}
		stopRecord(userId);
		(s.record = SimulatedCameras.playback(s.camera(), fileName, position, () -> s.record, () -> s.render, callback,
				"callBackAudioData", "CallBack_RecordPlayPos", userId)).start();
	}

	public static void stopRecord(long userId) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.record = stop(s.record);
		}
	}

	/**
	 * Copies an SD-card picture to localPath, a JPEG as long as the size the card lists; getDownloadPos
	 * follows the bytes written. Returns 0, or -1 when there is no such file.
	 */
	public static int downloadFile(long userId, String path, String localPath) {
		Session s = online(userId);
		JSONObject file = s == null ? null : CameraCommands.findFile(s.camera(), path);
		if (file == null) {
			return -1;
		}
		byte[] picture = SimulatedCameras.jpeg(320, 180, path.hashCode() & 0xff);
		byte[] jpeg = Arrays.copyOf(picture, Math.max(picture.length, file.optInt("size")));
		s.downloadPos = 0;
		try (FileOutputStream out = new FileOutputStream(localPath)) {
			for (int off = 0; off < jpeg.length; off += 1024) {
				out.write(jpeg, off, Math.min(1024, jpeg.length - off));
				s.downloadPos = Math.min(jpeg.length, off + 1024);
			}
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	public static int getDownloadPos(long userId) {
		Session s = SESSIONS.get(userId);
		return s == null ? 0 : s.downloadPos;
	}

	public static void stopDownloadFile(long userId) {
	}

	/** Makes the camera raise an alarm of this type (0x20 motion, 0x28 bell, 0x29 doorbell call, ...). */
	public static void raiseAlarm(final String did, final int type) {
		for (final Session s : SESSIONS.values()) {
			if (s.did.equalsIgnoreCase(did) && s.online) {
				SimulatedCameras.post(() -> SimulatedCameras.call(callback, "CallBack_AlarmMessage", s.userId, type));
			}
		}
	}

	public static void initSearchDevice() {
	}

	public static void setSearchCallback(Object searchCallback) {
		DeviceSDK.searchCallback = searchCallback;
	}

	/** Each camera of the data file answers CallBack_SearchDevice on the search callback object. */
	public static void searchDevice() {
		final Object target = searchCallback;
		SimulatedCameras.post(() -> {
			for (Camera camera : SimulatedCameras.cameras().values()) {
				if (camera.spec.optBoolean("waiting") && !camera.smartConnect) {
					continue;
				}
				try {
					JSONObject found = new JSONObject().put("DeviceID", camera.id)
							.put("DeviceName", SimulatedCameras.object(camera, 9985).optString("alias"))
							.put("DeviceType", camera.type).put("IP", camera.spec.optString("ip"))
							.put("Port", 81).put("Mac", camera.spec.optString("mac"))
							.put("SmartConnect", camera.smartConnect ? 1 : 0);
					SimulatedCameras.call(target, "CallBack_SearchDevice", found.toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/**
	 * A Wi-Fi setup reached the cameras waiting for one (sound wave, Elian or smart-config): they join the
	 * network, keep its SSID and key, and answer the next search with SmartConnect 1.
	 */
	public static void wifiSetup(String ssid, String password, String key) {
		for (Camera camera : SimulatedCameras.cameras().values()) {
			if (camera.spec.optBoolean("waiting")) {
				try {
					SimulatedCameras.merge(camera, 8211, new JSONObject().put("ssid", ssid).put("wpa_psk", password)
							.put("key", key == null ? "" : key).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				camera.smartConnect = true;
			}
		}
	}

	public static void unInitSearchDevice() {
		searchCallback = null;
	}

	/** The camera's current block for a parameter code (negative codes: -1 last PTZ command, -2 talk, -3 reboots). */
	public static String param(String did, int code) {
		return SimulatedCameras.param(SimulatedCameras.find(did), code);
	}

	private static Session online(long userId) {
		Session s = SESSIONS.get(userId);
		return s != null && s.online ? s : null;
	}

	private static void event(long userId, int status) {
		SimulatedCameras.call(callback, "CallBack_Event", userId, (long) status);
	}

	private static void stopAll(Session s) {
		s.stream = stop(s.stream);
		s.audio = stop(s.audio);
		s.record = stop(s.record);
		s.recorder = null;
		s.talking = false;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}


	private static Thread stop(Thread t) {
		if (t != null) {
			t.interrupt();
		}
		return null;
	}

}
