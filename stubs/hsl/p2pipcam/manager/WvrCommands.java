package hsl.p2pipcam.manager;

import hsl.p2pipcam.manager.SimulatedCameras.Camera;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN (not the vendor's code): what a simulated WVR or smart socket does with a set request. The
 * blocks it keeps are the ones its get codes read: mounts 8450, zones and arming 8474, scenes 8479 (per channel),
 * record plan 8455, mail 8458, access point 8461, users 8466, socket 8500.
 */
final class WvrCommands {

	private static final int[][] SET_TO_GET = { { 8202, 8450 }, { 8199, 8455 }, { 8196, 8458 }, { 8201, 8461 },
			{ 8193, 8466 }, { 8210, 8211 }, { 8213, 8214 }, { 8198, 8453 } };

	private WvrCommands() {
	}

	/** Applies a set request and returns the result to report (1 done, 0 refused). */
	static int apply(Camera camera, int code, String json) {
		try {
			switch (code) {
			case 8220:
				return terminal(camera, new JSONObject(json));
			case 8215: // pair the sensor of a room's slot
				JSONObject slot = new JSONObject(json);
				return terminal(camera, new JSONObject().put("zone", slot.getInt("zone")).put("sit", slot.getInt("sit"))
						.put("CodeValue", 9000 + slot.getInt("zone") * 10 + slot.getInt("sit")));
			case 8221:
				return scene(camera, new JSONObject(json));
			case 8217: // arm (command 10) or disarm (11); other commands bind a room to a channel
				int command = new JSONObject(json).optInt("command");
				if (command == 10 || command == 11) {
					SimulatedCameras.merge(camera, 8474, new JSONObject().put("zone_arming", command == 10 ? 1 : 0).toString());
					return 1;
				}
				SimulatedCameras.merge(camera, code, json);
				return 1;
			default:
				for (int[] pair : SET_TO_GET) {
					if (pair[0] == code) {
						SimulatedCameras.merge(camera, pair[1], json);
						return 1;
					}
				}
				SimulatedCameras.merge(camera, code, json);
				return 1;
			}
		} catch (JSONException e) {
			return 0;
		}
	}

	/** Pairs or renames (clear_flag 0) or removes (clear_flag 1) the sensor in a zone's slot. */
	private static int terminal(Camera camera, JSONObject sent) throws JSONException {
		JSONObject block = SimulatedCameras.object(camera, 8474);
		JSONObject sit = block.getJSONArray("zone").getJSONObject(sent.getInt("zone")).getJSONArray("sit")
				.getJSONObject(sent.getInt("sit"));
		if (sent.optInt("clear_flag") == 1) {
			sit.put("code", 0).put("alias", "").put("key", 0);
		} else {
			sit.put("code", 2).put("alias", sent.optString("alias")).put("key", sent.optInt("CodeValue"));
		}
		SimulatedCameras.merge(camera, 8474, block.toString());
		return 1;
	}

	/** Saves (clear 0) or deletes (clear 1) scene number on its channel. */
	private static int scene(Camera camera, JSONObject sent) throws JSONException {
		JSONObject scenes = SimulatedCameras.object(camera, 8479);
		String key = "ch" + sent.getInt("channel");
		JSONArray list = scenes.optJSONArray(key);
		JSONArray kept = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("number") != sent.getInt("number")) {
				kept.put(list.getJSONObject(i));
			}
		}
		if (sent.optInt("clear") == 0) {
			kept.put(new JSONObject(sent.toString()).put("used", 1));
		}
		scenes.put(key, kept);
		SimulatedCameras.merge(camera, 8479, scenes.toString());
		return 1;
	}

	/** The mount on this channel, or null. */
	static JSONObject mount(Camera camera, int channel) {
		JSONArray mounts = SimulatedCameras.object(camera, 8450).optJSONArray("mount_camras");
		for (int i = 0; mounts != null && i < mounts.length(); i++) {
			if (mounts.optJSONObject(i).optInt("channel", -1) == channel) {
				return mounts.optJSONObject(i);
			}
		}
		return null;
	}

	/** The recordings that start between the two times (seconds since 1970, phone time). */
	static JSONArray records(Camera camera, long startTime, long endTime) {
		JSONArray found = new JSONArray();
		JSONArray files = camera.spec.optJSONArray("records");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; files != null && i < files.length(); i++) {
			JSONObject f = files.optJSONObject(i);
			try {
				long start = format.parse(f.optString("date")).getTime() / 1000;
				long length = Math.max(1, f.optInt("size") / 10240);
				if (start >= startTime && start <= endTime) {
					found.put(new JSONObject().put("AlarmType", 0).put("Channel", f.optInt("channel"))
							.put("StartTime", f.optString("date"))
							.put("EndTime", format.format(new java.util.Date((start + length) * 1000)))
							.put("FileSize", f.optInt("size"))
							.put("FileName", f.optString("name")));
				}
			} catch (ParseException | JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return found;
	}
}
