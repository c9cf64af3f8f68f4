package hsl.p2pipcam.manager;

import hsl.p2pipcam.manager.SimulatedCameras.Camera;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN (not the vendor's code): what a simulated camera does with a set request or a command.
 * A set is stored under the get code that reads it back; the pseudo codes -1 (last PTZ command),
 * -2 (talk bytes received) and -3 (reboots) keep what commands did, for DeviceSDK.param.
 */
final class CameraCommands {

	/** set code → the get code whose block it changes */
	private static final int[][] SET_TO_GET = { { 8192, 8193 }, { 8194, 8195 }, { 8196, 8197 }, { 8198, 8199 },
			{ 8200, 8201 }, { 9986, 9985 }, { 8210, 8211 }, { 8213, 8214 }, { 8215, 8216 }, { 8226, 8225 },
			{ 9988, 9987 }, { 9994, 9993 }, { 9996, 9995 }, { 10011, 10012 }, { 10044, 10043 }, { 10048, 10049 },
			{ 10052, 10053 }, { 8208, 8209 }, { 10038, 10039 } };

	/** The alarm time windows answer 0 when stored, the other sets 1. */
	static final int ALARM_TIME = 10048;
	static final int FORMAT_SD = 8228, FTP_TEST = 10050, MAIL_TEST = 10034, SMART_ALARM = 10005, REBOOT = 10000,
			FIRMWARE = 10007, UPGRADE = 10009;

	private CameraCommands() {
	}

	/** Applies a set request; returns the result to report, or -1 for none. */
	static int apply(Camera camera, int code, String json) {
		try {
			switch (code) {
			case FORMAT_SD:
				SimulatedCameras.merge(camera, 8225, new JSONObject().put("sdcard_status", 2)
						.put("sdcard_remainsize", SimulatedCameras.object(camera, 8225).optInt("sdcard_totalsize"))
						.toString());
				return 1;
			case FTP_TEST:
				return SimulatedCameras.object(camera, 8199).optString("server").isEmpty() ? 0 : 1;
			case MAIL_TEST:
				return SimulatedCameras.object(camera, 8201).optString("server").isEmpty() ? 0 : 1;
			case REBOOT:
				count(camera, -3, "reboots", 1);
				return 1;
			case FIRMWARE:
				// 9: the file arrived whole (its MD5 matches) and waits for the upgrade's confirmation
				JSONObject file = new JSONObject(json);
				if (!md5(file.getString("path")).equals(file.optString("md5"))) {
					return 0;
				}
				SimulatedCameras.merge(camera, FIRMWARE, json);
				return 9;
			case UPGRADE:
				JSONObject firmware = SimulatedCameras.object(camera, FIRMWARE);
				if (new JSONObject(json).optInt("confirm") == 1 && firmware.has("md5")) {
					SimulatedCameras.merge(camera, 9985, new JSONObject().put("sys_ver", firmware.optString("filename")).toString());
					return 1;
				}
				return 0;
			case SMART_ALARM:
				return smartAlarm(camera, new JSONObject(json));
			case ALARM_TIME:
				SimulatedCameras.merge(camera, 10049, json);
				return 0;
			default:
				SimulatedCameras.merge(camera, getCode(code), json);
				return 1;
			}
		} catch (JSONException e) {
			return 0;
		}
	}

	private static String md5(String path) {
		try {
			byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.io.IOException | java.security.NoSuchAlgorithmException e) {
			return "";
		}
	}

	static int getCode(int setCode) {
		for (int[] pair : SET_TO_GET) {
			if (pair[0] == setCode) {
				return pair[1];
			}
		}
		return setCode;
	}

	/**
	 * Pairs a sensor ({"zone","sit","clearAll":0}), clears all ({"clearAll":1}), arms or disarms
	 * ({"command":10|11}), or sets a zone's audio ({"command":20+zone,"audio_enable"}) or a preset
	 * ({"command":30+4*zone+sit}).
	 */
	private static int smartAlarm(Camera camera, JSONObject sent) throws JSONException {
		JSONObject block = SimulatedCameras.object(camera, 10003);
		JSONArray zones = block.getJSONArray("zone");
		if (sent.optInt("clearAll") == 1) {
			for (int z = 0; z < zones.length(); z++) {
				JSONArray sits = zones.getJSONObject(z).getJSONArray("sit");
				for (int i = 0; i < sits.length(); i++) {
					sits.getJSONObject(i).put("code", 0);
				}
			}
		} else if (sent.has("zone") && sent.has("sit")) {
			pair(zones.getJSONObject(sent.getInt("zone")).getJSONArray("sit").getJSONObject(sent.getInt("sit")),
					sent.getInt("zone"), sent.getInt("sit"));
		} else if (sent.has("command")) {
			int command = sent.getInt("command");
			if (command == 10 || command == 11) {
				block.put("zone_arming", command == 10 ? 1 : 0);
			} else if (command >= 20 && command < 20 + zones.length()) {
				zones.getJSONObject(command - 20).put("alarm_audio", sent.optInt("audio_enable"));
			} else if (command >= 30) {
				int zone = (command - 30) / 4;
				pair(zones.getJSONObject(zone).getJSONArray("sit").getJSONObject((command - 30) % 4), zone, (command - 30) % 4);
			}
		} else {
			return 0;
		}
		SimulatedCameras.merge(camera, 10003, block.toString());
		return 1;
	}

	/** A sensor paired in a slot: its code, key and preset. */
	private static void pair(JSONObject sit, int zone, int slot) throws JSONException {
		sit.put("code", 2).put("key", String.format("K%02d%02d", zone, slot)).put("ptz", 0).put("alias", "");
	}

	static void ptz(Camera camera, int command) {
		try {
			SimulatedCameras.merge(camera, -1, new JSONObject().put("command", command).toString());
			if (command >= 30) {
				JSONArray presets = new JSONArray(SimulatedCameras.param(camera, 10042));
				// odd commands go to a preset, even ones store the current view in it
				int slot = (command - 30) / 2;
				if (command % 2 == 0 && slot < presets.length()) {
					presets.getJSONObject(slot).put("used", 1);
					SimulatedCameras.merge(camera, 10042, presets.toString());
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Camera controls: stored in the 8229 block under the keys the live view reads. */
	static void control(Camera camera, int param, int value) {
		String key;
		switch (param) {
		case 1: key = "vbright"; break;
		case 2: key = "vcontrast"; break;
		case 5: key = "flip"; break;
		case 6: key = "fps"; break;
		case 13: key = "bitrate"; break;
		case 14: key = "ircut"; break;
		case 24: key = "involume"; break;
		case 25: key = "outvolume"; break;
		case 37: key = "messagerecord"; break;
		case 7:
			SimulatedCameras.merge(camera, 8229, "{\"vbright\":128,\"vcontrast\":128}");
			return;
		default: key = "param" + param;
		}
		SimulatedCameras.merge(camera, 8229, "{\"" + key + "\":" + value + "}");
	}

	static void talked(Camera camera, int bytes) {
		count(camera, -2, "bytes", bytes);
	}

	private static void count(Camera camera, int code, String key, int add) {
		JSONObject block = SimulatedCameras.object(camera, code);
		try {
			SimulatedCameras.merge(camera, code, new JSONObject().put(key, block.optInt(key) + add).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject findFile(Camera camera, String name) {
		for (String list : new String[] { "records", "pictures" }) {
			JSONArray files = camera.spec.optJSONArray(list);
			for (int i = 0; files != null && i < files.length(); i++) {
				if (name != null && name.endsWith(files.optJSONObject(i).optString("name"))) {
					return files.optJSONObject(i);
				}
			}
		}
		return null;
	}

	/** Removes the named files (empty names are unused slots) from the card; 0 when every one was there, else 1. */
	static synchronized int deleteFiles(Camera camera, String json) {
		int error = 0;
		try {
			JSONObject names = new JSONObject(json);
			for (Iterator<String> it = names.keys(); it.hasNext();) {
				String name = names.getString(it.next());
				if (name.isEmpty()) {
					continue;
				}
				boolean found = false;
				for (String list : new String[] { "records", "pictures" }) {
					JSONArray files = camera.spec.optJSONArray(list);
					for (int i = 0; files != null && i < files.length(); i++) {
						if (name.endsWith(files.getJSONObject(i).getString("name"))) {
							files.remove(i);
							found = true;
							break;
						}
					}
				}
				if (!found) {
					error = 1;
				}
			}
		} catch (JSONException e) {
			return 1;
		}
		return error;
	}
}
