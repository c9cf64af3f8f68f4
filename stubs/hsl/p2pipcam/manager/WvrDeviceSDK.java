package hsl.p2pipcam.manager;

import hsl.p2pipcam.manager.SimulatedCameras.Camera;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the vendor's native WVR SDK (a JNI library that can't be had here), which also serves the
 * smart sockets. Plain Java over the simulated cameras of stubs/cameras.json: a WVR keeps its mounted
 * cameras (8450), terminals and zones (8474), scenes (8479) and every other block it is sent, so the next
 * read shows the change. It calls WvrDeviceManager back by method name, as the native library does.
 */
public class WvrDeviceSDK {

	/** A WVR or socket handle, or a mounted camera's handle (channel ≥ 0). */
	static final class Session {
		final long userId;
		final String did;
		final String user;
		final String password;
		final int channel;
		volatile boolean online;
		volatile Object render;
		volatile Thread stream;
		volatile Thread audio;
		volatile boolean talking;

		Session(long userId, String did, String user, String password, int channel) {
			this.userId = userId;
			this.did = did;
			this.user = user;
			this.password = password;
			this.channel = channel;
		}

		Camera camera() {
			return SimulatedCameras.find(did);
		}
	}

	private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<Long, Session>();
	private static volatile Object callback;

	public static void initializeWvr(String str) {
	}

	public static void setWvrCallback(WvrDeviceManager wvrCallback) {
		callback = wvrCallback;
	}

	public static void NetworkDetect() {
	}

	public static void unInitLibWvr() {
		for (Session s : SESSIONS.values()) {
			s.stream = null;
			s.audio = null;
		}
		SESSIONS.clear();
	}

	public static long createWvrDevice(String did, String user, String password) {
		long userId = SimulatedCameras.newUserId();
		SESSIONS.put(userId, new Session(userId, did, user, password, -1));
		return userId;
	}

	/** Connects: status 0, then 5 (no WVR or socket with this ID), 1 (wrong user or password) or 100. */
	public static void openWvrDevice(final long userId) {
		final Session s = SESSIONS.get(userId);
		if (s == null) {
			return;
		}
		SimulatedCameras.post(() -> {
			SimulatedCameras.call(callback, "CallBack_WvrEvent", userId, 0);
			Camera camera = s.camera();
			int status;
			if (camera == null || (camera.type != 1 && camera.type != 2)) {
				status = DeviceSDK.STATUS_INVALID_ID;
			} else if (!camera.user().equals(s.user) || !camera.password().equals(s.password == null ? "" : s.password)) {
				status = DeviceSDK.STATUS_WRONG_USER;
			} else {
				status = DeviceSDK.STATUS_ONLINE;
			}
			s.online = status == DeviceSDK.STATUS_ONLINE;
			SimulatedCameras.call(callback, "CallBack_WvrEvent", userId, status);
		});
	}

	public static void closeWvrDevice(long userId) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.online = false;
		}
	}

	public static void destoryWvrDevice(long userId) {
		SESSIONS.remove(userId);
	}

	/** Answers CallBack_WvrParam with the block for this code (for the scene list 8479, that channel's scenes). */
	public static void getWvrParam(final long userId, final int code, final int channel) {
		final Session s = online(userId);
		if (s == null) {
			return;
		}
		SimulatedCameras.post(() -> {
			String json = SimulatedCameras.param(s.camera(), code);
			if (code == 8212 && s.camera().type == 1) {
				// a WVR lists the networks it sees under "ap_list"
				json = "{\"ap_list\":" + json + "}";
			} else if (code == 8479) {
				JSONObject scenes = SimulatedCameras.object(s.camera(), 8479);
				JSONArray list = scenes.optJSONArray("ch" + channel);
				json = "{\"list\":" + (list == null ? "[]" : list.toString()) + "}";
			}
			SimulatedCameras.call(callback, "CallBack_WvrParam", userId, code, channel, json);
		});
	}

	/** The WVR's mount list (block 8450), at once, as the library keeps it. */
	public static String getMountList(long userId) {
		Session s = online(userId);
		return s == null ? "{}" : SimulatedCameras.param(s.camera(), 8450);
	}

	/** Stores the block and answers CallBack_WvrSetResult(code, 1). */
	public static void setWvrParam(final long userId, final int code, final String json) {
		final Session s = online(userId);
		if (s == null) {
			return;
		}
		SimulatedCameras.post(() -> {
			int result = WvrCommands.apply(s.camera(), code, json);
			SimulatedCameras.call(callback, "CallBack_WvrSetResult", userId, code, result);
		});
	}

	public static void cameraControl(long userId, int param, int value) {
		Session s = online(userId);
		if (s != null) {
			CameraCommands.control(s.camera(), param, value);
		}
	}

	/** The quality of the mounted cameras' streams: restarts those that play. */
	public static void setStreamQuality(long userId, int resolution) {
		Session wvr = SESSIONS.get(userId);
		for (Session s : SESSIONS.values()) {
			if (wvr != null && s.channel >= 0 && s.did.equals(wvr.did) && s.stream != null) {
				startMountStream(s.userId, resolution);
			}
		}
	}

	/** A mounted camera's status as the WVR reports it (as in block 8449's cam<n>status). */
	static final int MOUNT_ONLINE = 10, MOUNT_OFFLINE = 0;

	/** A mounted camera, reached through the WVR on its channel; reports its status through CallBack_MountEvent. */
	public static long createMountDevice(final String wvrDid, final int channel) {
		final long userId = SimulatedCameras.newUserId();
		final Session s = new Session(userId, wvrDid, null, null, channel);
		SESSIONS.put(userId, s);
		s.online = s.camera() != null && WvrCommands.mount(s.camera(), channel) != null;
		SimulatedCameras.post(() -> SimulatedCameras.call(callback, "CallBack_MountEvent", userId,
				s.online ? MOUNT_ONLINE : MOUNT_OFFLINE));
		return userId;
	}

	public static void destoryMountDevice(long userId) {
		Session s = SESSIONS.remove(userId);
		if (s != null) {
			s.stream = null;
			s.audio = null;
		}
	}

	public static void setMountRender(long userId, Object render) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.render = render;
		}
	}

	public static void startMountStream(long userId, int resolution) {
		final Session s = online(userId);
		if (s == null) {
			return;
		}
		final int w = resolution == 1 ? 640 : 320;
		final int h = w * 9 / 16;
		(s.stream = SimulatedCameras.thread("stream", () -> {
			for (int n = 0; s.stream == Thread.currentThread(); n++) {
				SimulatedCameras.call(s.render, "writeSample", SimulatedCameras.frame(w, h, n + s.channel * 40), w, h);
				if (!SimulatedCameras.sleep(100)) {
					return;
				}
			}
		})).start();
	}

	public static void stopMountStream(long userId) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.stream = null;
		}
	}

	/** Moves the mounted camera; the WVR keeps the last command in its pseudo block -1 as {"channel","command"}. */
	public static void mountPtz(long userId, int command) {
		Session s = online(userId);
		if (s != null) {
			SimulatedCameras.merge(s.camera(), -1, "{\"channel\":" + s.channel + ",\"command\":" + command + "}");
		}
	}

	/** {"channel","param","value"}: kept per channel in the WVR's pseudo block -4, keyed "ch<channel>_param<param>". */
	public static void mountControl(long userId, String json) {
		Session s = online(userId);
		if (s == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			SimulatedCameras.merge(s.camera(), -4, new JSONObject()
					.put("ch" + s.channel + "_param" + obj.getInt("param"), obj.optInt("value")).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void startMountAudio(final long userId) {
		final Session s = online(userId);
		if (s == null || s.audio != null) {
			return;
		}
		(s.audio = SimulatedCameras.thread("audio", () -> {
			for (int n = 0; s.audio == Thread.currentThread(); n++) {
				byte[] pcm = SimulatedCameras.pcm(n);
				SimulatedCameras.call(callback, "CallBack_WvrAudio", userId, pcm, pcm.length);
				if (!SimulatedCameras.sleep(20)) {
					return;
				}
			}
		})).start();
	}

	public static void stopMountAudio(long userId) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.audio = null;
		}
	}

	public static void startMountTalk(long userId) {
		Session s = online(userId);
		if (s != null) {
			s.talking = true;
		}
	}

	public static void sendMountTalkData(long userId, byte[] pcm, int len) {
		Session s = SESSIONS.get(userId);
		if (s != null && s.talking) {
			CameraCommands.talked(s.camera(), len);
		}
	}

	public static void stopMountTalk(long userId) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.talking = false;
		}
	}

	public static void setRecordRender(long userId, Object render) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.render = render;
		}
	}

	/** The WVR's recordings between the two times (seconds), one CallBack_WvrRecordFile each, counted from 1. */
	public static void getRecordFile(final long userId, final long startTime, final long endTime) {
		final Session s = online(userId);
		if (s == null) {
			return;
		}
		SimulatedCameras.post(() -> {
			JSONArray found = WvrCommands.records(s.camera(), startTime, endTime);
			if (found.length() == 0) {
				SimulatedCameras.call(callback, "CallBack_WvrRecordFile", userId, 0, 0, "{}");
			}
			for (int i = 0; i < found.length(); i++) {
				SimulatedCameras.call(callback, "CallBack_WvrRecordFile", userId, found.length(), i + 1, found.optJSONObject(i).toString());
			}
		});
	}

	/** Plays a recording into the record render from position (bytes of the listed size, 10 kB a second), reporting the position. */
	public static void playRecord(final long userId, final String fileName, final int position) {
		final Session s = online(userId);
		if (s == null) {
			return;
		}
		(s.stream = SimulatedCameras.playback(s.camera(), fileName, position, () -> s.stream, () -> s.render, callback,
				"CallBack_WvrAudio", "CallBack_WvrRecordPos", userId)).start();
	}

	public static void stopRecord(long userId) {
		Session s = SESSIONS.get(userId);
		if (s != null) {
			s.stream = null;
		}
	}

	/** Makes the WVR raise an alarm of this type on a channel. */
	public static void raiseAlarm(String did, final int type, final int channel) {
		for (final Session s : SESSIONS.values()) {
			if (s.channel < 0 && s.did.equalsIgnoreCase(did) && s.online) {
				SimulatedCameras.post(() -> SimulatedCameras.call(callback, "CallBack_WvrAlarm", s.userId, type, channel));
			}
		}
	}

	private static Session online(long userId) {
		Session s = SESSIONS.get(userId);
		return s != null && s.online ? s : null;
	}


}
