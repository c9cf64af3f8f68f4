/*
 * Holds one device's native handle (userid) and cached state, and forwards each request to the SDK
 * class that isWvr() picks. createDevice must run before the other calls, since they all pass
 * userid; destoryDevice stops talk, microphone and audio, frees the handle and zeroes it.
 * Parameter calls only hand a code and JSON to the SDK and return nothing; answers arrive
 * elsewhere and are stored back through the setters. For a WVR it also owns the mounted cameras,
 * rebuilt from a mount list, and it records saved pictures and videos as MessageDao rows.
 */
package hsl.p2pipcam.manager;

import android.content.Context;
import android.graphics.Bitmap;

import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.bean.SceneModel;
import hsl.p2pipcam.bean.TerminalModel;
import hsl.p2pipcam.component.MyRender;
import hsl.p2pipcam.component.MyRender2;
import hsl.p2pipcam.store.DeviceDao;
import hsl.p2pipcam.store.MessageDao;
import hsl.p2pipcam.util.AudioPlayer;
import hsl.p2pipcam.util.CustomBuffer;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.FileHelper;
import hsl.p2pipcam.util.VideoRecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One camera, doorbell, battery camera, smart socket or WVR. It opens the device through the P2P SDK
 * (WvrDeviceSDK for a WVR or socket, DeviceSDK otherwise) with its model's ID, user and password and
 * keeps the user id the SDK returns; each getXxx() asks the device for one parameter block, whose answer
 * comes back through DeviceManager (or WvrDeviceManager) to the listeners, and each setXxx(json) sends one.
 */
public class Device {

	/** Parameter codes: gets (answered through CallBack_GetParam) and sets (CallBack_SetParam). */
	static final int GET_NETWORK = 8193, SET_NETWORK = 8192, GET_USER = 8195, SET_USER = 8194, GET_DDNS = 8197,
			SET_DDNS = 8196, GET_FTP = 8199, SET_FTP = 8198, FTP_TEST = 10050, GET_MAIL = 8201, SET_MAIL = 8200,
			MAIL_TEST = 10034, GET_STATUS = 9985, SET_ALIAS = 9986, GET_WIFI = 8211, SET_WIFI = 8210, WIFI_SCAN = 8212,
			GET_DATE = 8214, SET_DATE = 8213, GET_ALARM = 8216, SET_ALARM = 8215, GET_SDCARD = 8225, SET_SDCARD = 8226,
			FORMAT_SDCARD = 8228, GET_ZY_RECORD = 10039, SET_ZY_RECORD = 10038, GET_CAMERA = 8229, GET_AP = 9987,
			SET_AP = 9988, GET_ONVIF = 9993, SET_ONVIF = 9994, GET_RTSP = 9995, SET_RTSP = 9996, GET_SMART_ALARM = 10003,
			SET_SMART_ALARM = 10005, GET_LANGUAGE = 10012, SET_LANGUAGE = 10011,
			GET_SCENES = 10015, GET_PRESETS = 10042, GET_WEB = 10043, SET_WEB = 10044, GET_ALARM_TIME = 10049,
			SET_ALARM_TIME = 10048, GET_ALARM_SWITCH = 10053, SET_ALARM_SWITCH = 10052, FIRMWARE = 10007,
			UPGRADE = 10009, REBOOT = 10000, DOORBELL_BUSY = 10014, DOORBELL_LOCK = 10016, SWITCH = 8500;
	/** PTZ commands: a direction starts with its even code and stops with the next one. */
	static final int PTZ_LEFT_RIGHT_CYCLE = 26, PTZ_UP_DOWN_CYCLE = 28;

	private DeviceModel deviceModel;
	/**
	 * Zero means no native device is open; createDevice checks it before making a new one.
	 */
	private long userid;
	/**
	 * Stays -1 until a status is set from outside.
	 */
	private int status = -1;
	private int p2pmode;
	private boolean playing;
	private Bitmap bitmap;
	private String systemUser = "";
	private String systemPasswd = "";
	private int zoneArming;
	private int batcapacity;
	private int batstatus;
	private JSONObject statusJson;
	private String sdcardJson;
	private JSONObject alarmJson;

	private MyRender render;
	private MyRender2 render2;
	private VideoRecorder videoRecorder;
	private final CustomBuffer audioBuffer = new CustomBuffer();
	private AudioPlayer audioPlayer;
	/**
	 * Microphone capture used by talk; released by releaseRecord and by destoryDevice.
	 */
	private final MicSender mic = new MicSender();

	/**
	 * Keyed by channel and filled only by setWvrMounts.
	 */
	private final Map<Integer, MountDevice> wvrMountDeviceMap = new HashMap<Integer, MountDevice>();
	/**
	 * The last mount list applied, so an identical list is ignored.
	 */
	private String wvrMountsJson;
	private final List<TerminalModel> listData = new ArrayList<TerminalModel>();
	private final Map<String, Integer> wvrZoneMap = new HashMap<String, Integer>();
	private final Map<Integer, SceneModel> sceneMap = new HashMap<Integer, SceneModel>();

	/**
	 * Gives the leading timestamp of saved picture names, in local time.
	 */
	private final SimpleDateFormat fileTime = new SimpleDateFormat("yyyyMMdd_HHmmss");

	// ---- opening and closing

	private boolean isWvr() {
		// Device types 1 and 2 use WvrDeviceSDK and every other type DeviceSDK; each branching
		// call below follows this split.
		int type = deviceModel.getDeviceType();
		return type == 1 || type == 2;
	}

	/** Opens the device afresh with the model's ID, user and password; the status comes through CallBack_Event. */
	public void createDevice() {
		// Destroys any earlier handle first, so calling twice does not leave two native devices.
		if (userid != 0) {
			destoryDevice();
		}
		String did = deviceModel.getDevID();
		String user = deviceModel.getUsername();
		String pwd = deviceModel.getPassword();
		if (isWvr()) {
			userid = WvrDeviceSDK.createWvrDevice(did, user, pwd);
			WvrDeviceSDK.openWvrDevice(userid);
		} else {
			userid = DeviceSDK.createDevice(did, user, pwd);
			DeviceSDK.openDevice(userid);
		}
	}

	public void reCreateDevice() {
		createDevice();
	}

	/** Closes and opens the same handle again. */
	public void reOpenDevice() {
		// Keeps the same userid; unlike createDevice it neither rebuilds the native device nor
		// stops audio and talk.
		closeDevice(userid);
		connectionDevice();
	}

	public void connectionDevice() {
		if (isWvr()) {
			WvrDeviceSDK.openWvrDevice(userid);
		} else {
			DeviceSDK.openDevice(userid);
		}
	}

	public void closeDevice(long nUserID) {
		if (isWvr()) {
			WvrDeviceSDK.closeWvrDevice(nUserID);
		} else {
			DeviceSDK.closeDevice(nUserID);
		}
	}

	public void destoryDevice() {
		// Stops talk, microphone and audio while the handle is still valid, since they use userid.
		stopTalk();
		releaseRecord();
		stopPlayAudio();
		if (isWvr()) {
			WvrDeviceSDK.destoryWvrDevice(userid);
		} else {
			DeviceSDK.destoryDevice(userid);
		}
		// Zero marks the device as closed for the next createDevice.
		userid = 0;
	}

	/** Stores the new user and password in the model and the database. */
	public void updateCamPasswd(Context context, String user, String passwd) {
		deviceModel.setUsername(user);
		deviceModel.setPassword(passwd);
		// Only the model and the database change here; the new credentials reach the SDK on the
		// next createDevice.
		DeviceDao.getInstance(context).updateDevicePasswd(deviceModel.getDevID(), user, passwd);
	}

	// ---- parameters

	private void get(int code) {
		if (isWvr()) {
			// Channel -1 is also the value getWvrDeviceParam(int) passes when no channel is given.
			WvrDeviceSDK.getWvrParam(userid, code, -1);
		} else {
			DeviceSDK.getDeviceParam(userid, code);
		}
	}

	private void set(int code, String json) {
		if (isWvr()) {
			WvrDeviceSDK.setWvrParam(userid, code, json);
		} else {
			DeviceSDK.setDeviceParam(userid, code, json);
		}
	}

	/**
	 * Sends any code from the constants above, for requests that have no method of their own.
	 */
	public void getParams(int value) {
		get(value);
	}

	public void setParams(int value, String obj) {
		set(value, obj);
	}

	public void getNetworkParam() {
		get(GET_NETWORK);
	}

	public void getUserParam() {
		get(GET_USER);
	}

	public void setUserParam(String userParam) {
		set(SET_USER, userParam);
	}

	public void getAliasParam() {
		get(GET_STATUS);
	}

	/** Renames the device on the camera and in the app's list and database. */
	public void setAliasParam(String alias, Context context, String name) {
		set(SET_ALIAS, alias);
		// The local name changes at once, whatever the device answers to SET_ALIAS.
		deviceModel.setDevName(name);
		DeviceDao.getInstance(context).updateDeviceName(deviceModel.getDevID(), name);
	}

	public void getDdnsParam() {
		get(GET_DDNS);
	}

	public void setDdnsParam(String ddnsParam) {
		set(SET_DDNS, ddnsParam);
	}

	public void getDeviceFtpParam() {
		get(GET_FTP);
	}

	public void setDeviceFtpParam(String deviceFtpParam) {
		set(SET_FTP, deviceFtpParam);
	}

	public void setDeviceFtpTest() {
		set(FTP_TEST, "{}");
	}

	public void getMailParam() {
		get(GET_MAIL);
	}

	public void setMailParam(String mailParam) {
		set(SET_MAIL, mailParam);
	}

	public void setMailTest() {
		set(MAIL_TEST, "{}");
	}

	public void getWifiParam() {
		get(GET_WIFI);
	}

	public void getWifiList() {
		get(WIFI_SCAN);
	}

	public void setDeviceWifiParam(String deviceWifiParam) {
		set(SET_WIFI, deviceWifiParam);
	}

	public void getDateParam() {
		get(GET_DATE);
	}

	public void setDateParam(String dateParam) {
		set(SET_DATE, dateParam);
	}

	public void getAlarmParam() {
		get(GET_ALARM);
	}

	public void setAlarmParam(String alarmParam) {
		set(SET_ALARM, alarmParam);
	}

	public void getAlarmTimeParam() {
		get(GET_ALARM_TIME);
	}

	public void setAlarmTimeParam(String alarmTimeParam) {
		set(SET_ALARM_TIME, alarmTimeParam);
	}

	public void getSDcardParam() {
		get(GET_SDCARD);
	}

	public void setSdCardParam(String sdCardParam) {
		set(SET_SDCARD, sdCardParam);
	}

	public void formatSdcard() {
		set(FORMAT_SDCARD, "{}");
	}

	public void getZYRecordParam() {
		get(GET_ZY_RECORD);
	}

	public void setZyRecordParam(String zyRecordParam) {
		set(SET_ZY_RECORD, zyRecordParam);
	}

	public void getApParam() {
		get(GET_AP);
	}

	public void setApParam(String apParam) {
		set(SET_AP, apParam);
	}

	public void getOnvifParam() {
		get(GET_ONVIF);
	}

	public void setOnvifParam(String onvifParam) {
		set(SET_ONVIF, onvifParam);
	}

	public void getRtspParam() {
		get(GET_RTSP);
	}

	public void setRtspParam(String rtspParam) {
		set(SET_RTSP, rtspParam);
	}

	public void getWebParam() {
		get(GET_WEB);
	}

	public void setWebParam(String webParam) {
		set(SET_WEB, webParam);
	}

	public void getDoorBellLanguage() {
		get(GET_LANGUAGE);
	}

	public void setDoorBellLanguage(String doorBellLanguage) {
		set(SET_LANGUAGE, doorBellLanguage);
	}

	public void getDeviceAlarmSwitch() {
		get(GET_ALARM_SWITCH);
	}

	public void setDeviceAlarmSwitch(String deviceAlarmSwitch) {
		set(SET_ALARM_SWITCH, deviceAlarmSwitch);
	}

	/** Arms ({"command":10}) or disarms ({"command":11}) a smart camera's zones. */
	public void setProtection(String protection) {
		set(SET_SMART_ALARM, protection);
	}

	public void getSmartAlarmCamList() {
		get(GET_SMART_ALARM);
	}

	/**
	 * Like the other smart-alarm setters it sends SET_SMART_ALARM; only the JSON's content tells
	 * the device which action is meant.
	 */
	public void setSmartAlarmCamCode(String smartAlarmCamCode) {
		set(SET_SMART_ALARM, smartAlarmCamCode);
	}

	public void setSmartAudio(String smartAudio) {
		set(SET_SMART_ALARM, smartAudio);
	}

	public void clearSmartAlarm(String obj) {
		set(SET_SMART_ALARM, obj);
	}

	public void setSmartAlarmPreset(String smartAlarmPreset) {
		set(SET_SMART_ALARM, smartAlarmPreset);
	}

	public void getSceneSmartAlarmList() {
		get(GET_SCENES);
	}

	public void getCameraParam() {
		get(GET_CAMERA);
	}

	public void getPresetParam() {
		get(GET_PRESETS);
	}

	public void reboot() {
		set(REBOOT, "{}");
	}

	public void setDeviceFirmware(String deviceFirmware) {
		set(FIRMWARE, deviceFirmware);
	}

	public void systemUpgrade(String jsonUpgrade) {
		set(UPGRADE, jsonUpgrade);
	}

	public void setDoorBellBusy() {
		set(DOORBELL_BUSY, "{\"busy\":1}");
	}

	/** The doorbell's door lock: {"cmd":1} opens, {"cmd":0} closes. */
	public void setDoorBellOnOff(String doorBellOnOff) {
		set(DOORBELL_LOCK, doorBellOnOff);
	}

	public void getSwitchStatus() {
		get(SWITCH);
	}

	public void setSwitchOnOff(String switchOnOff) {
		set(SWITCH, switchOnOff);
	}

	public void getWvrDeviceParam(int value) {
		// Goes straight to WvrDeviceSDK without isWvr(), so it applies to WVR-type devices only;
		// the same holds for the two methods below.
		WvrDeviceSDK.getWvrParam(userid, value, -1);
	}

	public void getWvrDeviceParam(int value, int channel) {
		WvrDeviceSDK.getWvrParam(userid, value, channel);
	}

	public void setWvrDeviceParam(int value, String jsonObject) {
		WvrDeviceSDK.setWvrParam(userid, value, jsonObject);
	}

	/**
	 * Opens the WVR's mounted cameras into getWvrMountDeviceMap() from the mount list the WVR keeps,
	 * and asks for the list too, whose answer reaches WvrDevicePlayListener.callBackMountDevice.
	 */
	public void getWvrMountDevice() {
		setWvrMounts(WvrDeviceSDK.getMountList(userid));
		WvrDeviceSDK.getWvrParam(userid, WvrDeviceManager.MOUNTS, -1);
	}

	/**
	 * Rebuilds the mounted cameras from a mount list ({"mount_camras":[{channel, alias, host, ...}]});
	 * the same list again keeps the open ones.
	 */
	synchronized void setWvrMounts(String params) {
		// A null list throws here; an equal list returns early and leaves the open mounts running.
		if (params.equals(wvrMountsJson)) {
			return;
		}
		wvrMountsJson = params;
		// Each old mount is destroyed before the map is cleared, so none is left open without a
		// map entry.
		for (MountDevice old : wvrMountDeviceMap.values()) {
			old.destoryWvrMountDevice();
		}
		wvrMountDeviceMap.clear();
		try {
			JSONArray mounts = new JSONObject(params).optJSONArray("mount_camras");
			// A missing mount_camras array leaves the map empty.
			for (int i = 0; mounts != null && i < mounts.length(); i++) {
				JSONObject m = mounts.getJSONObject(i);
				MountDevice mount = new MountDevice();
				// getInt throws when channel is missing, which ends the loop in the catch; mounts
				// already built stay in the map.
				mount.setChannel(m.getInt("channel"));
				mount.setName(m.optString("alias"));
				mount.setAddrIP(m.optString("host"));
				mount.setMac(m.optString("MacAddr"));
				mount.setPort(m.optInt("port"));
				mount.setUsername(m.optString("username"));
				mount.setPassword(m.optString("password"));
				mount.setDeviceModel(deviceModel);
				mount.createWvrMountDevice();
				// The channel is the key callers use to look a mount up.
				wvrMountDeviceMap.put(mount.getChannel(), mount);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ---- camera controls

	/** One camera control: param (1 brightness, 2 contrast, 5 flip, 6 frame rate, 7 default, 13 bit rate, 14 IR lamp, 24/25 volumes, 37 message record) and its value. */
	public void setCameraParam(int value, int messagerecord) {
		if (isWvr()) {
			WvrDeviceSDK.cameraControl(userid, value, messagerecord);
		} else {
			DeviceSDK.cameraControl(userid, value, messagerecord);
		}
	}

	/** A control given as {"param":n,"value":v}. */
	private void control(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// value defaults to 0 when absent; a missing or non-number param only logs and sends
			// nothing. For example, {"param":1,"value":128} sets brightness to 128.
			setCameraParam(obj.getInt("param"), obj.optInt("value"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setBrightness(String brightness) {
		control(brightness);
	}

	public void setContrast(String contrast) {
		control(contrast);
	}

	public void setCameraVoice(String cameraVoice) {
		control(cameraVoice);
	}

	public void setLeftRightFlip(String leftRightFlip) {
		control(leftRightFlip);
	}

	public void setDeviceLed(String deviceLed) {
		control(deviceLed);
	}

	public void setDeviceDefault(String deviceDefault) {
		control(deviceDefault);
	}

	public void controlDevice(int value) {
		DeviceSDK.ptzControl(userid, value);
	}

	public void preset(int value) {
		DeviceSDK.ptzControl(userid, value);
	}

	public void ptzLeftRightCycle() {
		DeviceSDK.ptzControl(userid, PTZ_LEFT_RIGHT_CYCLE);
	}

	public void ptzLeftRightCycleStop() {
		// The stop codes are 27 for the left-right cycle and 29 for the up-down cycle.
		DeviceSDK.ptzControl(userid, PTZ_LEFT_RIGHT_CYCLE + 1);
	}

	public void ptzUpDownCycle() {
		DeviceSDK.ptzControl(userid, PTZ_UP_DOWN_CYCLE);
	}

	public void ptzUpDownCycleStop() {
		DeviceSDK.ptzControl(userid, PTZ_UP_DOWN_CYCLE + 1);
	}

	// ---- video

	public void setRender(MyRender render) {
		this.render = render;
		// Binds to the current userid, so call it after createDevice.
		DeviceSDK.setRender(userid, render);
	}

	public void setRender2(MyRender2 render2) {
		this.render2 = render2;
		DeviceSDK.setRender(userid, render2);
	}

	public void setRecordRender(MyRender recordRender) {
		setRender(recordRender);
	}

	/** Resolution 0 (high), 1 (middle) or 2 (low). */
	public void startPlayStream(int resolution) {
		// A WVR takes the resolution as its stream quality; other devices start the stream with
		// it.
		if (isWvr()) {
			WvrDeviceSDK.setStreamQuality(userid, resolution);
		} else {
			DeviceSDK.startPlayStream(userid, resolution);
		}
	}

	public void stopPlayStream() {
		DeviceSDK.stopPlayStream(userid);
	}

	/** Hands the next frame of the shown picture to the render listener's takePicture. */
	public void capturePicture(Context context) {
		if (render2 != null) {
			// render2 takes the picture when both renders are set.
			render2.setTakePicture(true);
		} else if (render != null) {
			render.setTakePicture(true);
		}
	}

	/** Saves the picture under FileHelper's image folder and records it as a msg_type 1 message. */
	public void savePicture(Context context, Bitmap bmp) {
		// The running count keeps names apart even within one second; the third saved picture of a
		// device ends in _3.jpg.
		int count = MessageDao.getInstance(context).getPictureCount(deviceModel.getDevID()) + 1;
		String path = FileHelper.savePicture(bmp,
				fileTime.format(new Date()) + "_" + deviceModel.getDevID() + "_" + count + ".jpg");
		// A null path means nothing was saved, so no message row is written.
		if (path != null) {
			saveMessage(context, 1, path);
		}
	}

	/** Records a saved local video as a msg_type 2 message. */
	public void saveVideoMessage(Context context, String path) {
		saveMessage(context, 2, path);
	}

	private void saveMessage(Context context, int type, String path) {
		MessageModel message = new MessageModel();
		message.setDid(deviceModel.getDevID());
		message.setDeviceName(deviceModel.getDevName());
		message.setMsgType(type);
		message.setPath(path);
		message.setMessage("");
		message.setTime(System.currentTimeMillis());
		MessageDao.getInstance(context).saveMessage(message);
	}

	/** The stream's data goes to the recorder until stopRecordVideo. */
	public void startRecordVideo(VideoRecorder recorder) {
		videoRecorder = recorder;
		DeviceSDK.startRecordVideo(userid, recorder);
	}

	public void stopRecordVideo() {
		// Clears the field first, then stops the SDK feed before closing the recorder, so the SDK
		// stops writing before the recorder is shut.
		VideoRecorder recorder = videoRecorder;
		videoRecorder = null;
		DeviceSDK.stopRecordVideo(userid);
		if (recorder != null) {
			recorder.stopRecorder();
		}
	}

	/** I420 (Y plane, then U and V at quarter size) to RGB565 in the byte order that Bitmap.copyPixelsFromBuffer reads. */
	public void YUV420ToRGB565(byte[] data, byte[] out, int width, int height) {
		// frame is the size of the Y plane; U starts at frame and V at frame + frame / 4. At
		// 640x480, U starts at 307200 and V at 384000; out needs two bytes per pixel.
		int frame = width * height;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = (data[j * width + i] & 0xff) - 16;
				// One U and V sample covers a 2x2 block: at width 4, pixel i=2, j=3 uses sample
				// 1*2+1 = 3.
				int uv = (j / 2) * (width / 2) + i / 2;
				int u = (data[frame + uv] & 0xff) - 128;
				int v = (data[frame + frame / 4 + uv] & 0xff) - 128;
				// The coefficients are fixed-point, scaled by 1024 and undone by >>10, and Y below
				// 16 counts as black. Y 235 with U and V at 128 gives y=219, then 261048 >> 10 =
				// 254 for r, g and b.
				int y1192 = 1192 * Math.max(0, y);
				int r = clamp((y1192 + 1634 * v) >> 10);
				int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
				int b = clamp((y1192 + 2066 * u) >> 10);
				// 5 bits red, 6 green and 5 blue: 254 for all three packs to 31<<11 | 63<<5 | 31 =
				// 0xFFFF, stored low byte first.
				int rgb = (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3);
				int o = (j * width + i) * 2;
				out[o] = (byte) rgb;
				out[o + 1] = (byte) (rgb >> 8);
			}
		}
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : c > 255 ? 255 : c;
	}

	public void getsnapShot() {
		DeviceSDK.snapShot(userid);
	}

	// ---- audio and talk

	public void startPlayAudio() {
		if (audioPlayer == null) {
			// A new player starts from an empty buffer, so no PCM left from an earlier session is
			// played.
			audioBuffer.ClearAll();
			audioPlayer = new AudioPlayer(audioBuffer);
			audioPlayer.AudioPlayStart();
		}
		// Calling again while playing only repeats the SDK start; the existing player is kept.
		DeviceSDK.startPlayAudio(userid);
	}

	public void stopPlayAudio() {
		DeviceSDK.stopPlayAudio(userid);
		if (audioPlayer != null) {
			audioPlayer.AudioPlayStop();
			audioPlayer = null;
		}
		audioBuffer.ClearAll();
	}

	/** PCM from the camera, played while startPlayAudio is on. */
	public void addAudioData(CustomBufferData data) {
		// Data arriving with no player is dropped, so the buffer does not fill while audio is off.
		if (audioPlayer != null) {
			audioBuffer.addData(data);
		}
	}

	/** Prepares the microphone for talk. */
	public void initRecorder() {
		mic.init();
	}

	public void releaseRecord() {
		mic.release();
	}

	/** Sends the microphone to the camera's speaker until stopTalk. */
	public void startTalk() {
		// A second startTalk while talking does nothing.
		if (mic.isRunning()) {
			return;
		}
		DeviceSDK.startTalk(userid);
		// The lambda keeps the handle taken at start, so it sends to that handle even if userid
		// changes later.
		final long id = userid;
		mic.start((pcm, len) -> DeviceSDK.sendTalkData(id, pcm, len));
	}

	public void stopTalk() {
		// The microphone stops first, so no more data is sent once the SDK talk ends.
		mic.stop();
		DeviceSDK.stopTalk(userid);
	}

	// ---- SD card recordings and pictures

	public void getRecordFile(int videoIndex) {
		// false asks for recordings; getRemoteImageFile below passes true for pictures.
		DeviceSDK.getRecordFile(userid, videoIndex, false);
	}

	public void getRemoteImageFile(int imageIndex) {
		DeviceSDK.getRecordFile(userid, imageIndex, true);
	}

	public void playRecord(String fileName, int progress) {
		DeviceSDK.playRecord(userid, fileName, progress);
	}

	public void playRecordPos(String fileName, int progress) {
		DeviceSDK.playRecord(userid, fileName, progress);
	}

	public void stopRecord(String fileName) {
		// Only type 1 uses WvrDeviceSDK here, which is narrower than isWvr().
		if (deviceModel.getDeviceType() == 1) {
			WvrDeviceSDK.stopRecord(userid);
		} else {
			DeviceSDK.stopRecord(userid);
		}
	}

	public void setWvrRecordRender(MyRender wvrRecordRender) {
		WvrDeviceSDK.setRecordRender(userid, wvrRecordRender);
	}

	/** The WVR's recordings between the two times (seconds), through WvrMessageListener. */
	public void getWvrRecordFile(long startTime, long endTime) {
		WvrDeviceSDK.getRecordFile(userid, startTime, endTime);
	}

	public void startWvrPlayRecord(String fileName, int progress, int size) {
		WvrDeviceSDK.playRecord(userid, fileName, progress);
	}

	public void pauseWvrPlayRecord() {
		WvrDeviceSDK.stopRecord(userid);
	}

	public void stopWvrPlayRecord() {
		WvrDeviceSDK.stopRecord(userid);
	}

	// ---- messages

	public List<MessageModel> queryMessageList(Context context) {
		return MessageDao.getInstance(context).queryMessage(deviceModel.getDevID());
	}

	public List<MessageModel> queryMessageList(Context context, int type) {
		return MessageDao.getInstance(context).queryMessage(deviceModel.getDevID(), type);
	}

	/** Deletes the message row and the picture or video file it points to. */
	public void deleteMessage(Context context, MessageModel msg) {
		MessageDao.getInstance(context).deleteMessage(msg.getId());
		// With no path, or an empty one, only the row goes; a failed file delete is ignored.
		if (msg.getPath() != null && !msg.getPath().isEmpty()) {
			new File(msg.getPath()).delete();
		}
	}

	/** Whether the doorbell talks and listens at once; a half-duplex one stops its sound while talking. */
	public boolean isDeviceSupport() {
		// A missing status or a missing field counts as not full duplex.
		return statusJson != null && statusJson.optInt("full_duplex") == 1;
	}

	// ---- state

	public DeviceModel getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(DeviceModel deviceModel) {
		this.deviceModel = deviceModel;
	}

	public long getUserid() {
		return userid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getP2pmode() {
		return p2pmode;
	}

	public void setP2pmode(int p2pmode) {
		this.p2pmode = p2pmode;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getSystemUser() {
		return systemUser;
	}

	public void setSystemUser(String systemUser) {
		this.systemUser = systemUser;
	}

	public void setSystemPasswd(String systemPasswd) {
		this.systemPasswd = systemPasswd;
	}

	public int getZoneArming() {
		return zoneArming;
	}

	public void setZoneArming(int zoneArming) {
		this.zoneArming = zoneArming;
	}

	public int getBatcapacity() {
		return batcapacity;
	}

	public void setBatcapacity(int batcapacity) {
		this.batcapacity = batcapacity;
	}

	public int getBatstatus() {
		return batstatus;
	}

	public void setBatstatus(int batstatus) {
		this.batstatus = batstatus;
	}

	public JSONObject getStatusJson() {
		return statusJson;
	}

	public void setStatusJson(JSONObject statusJson) {
		this.statusJson = statusJson;
	}

	public String getSdcardJson() {
		return sdcardJson;
	}

	public void setSdcardJson(String sdcardJson) {
		this.sdcardJson = sdcardJson;
	}

	public JSONObject getAlarmJson() {
		return alarmJson;
	}

	public void setAlarmJson(JSONObject alarmJson) {
		this.alarmJson = alarmJson;
	}

	public Map<Integer, MountDevice> getWvrMountDeviceMap() {
		// Returns the live map, so callers see every later rebuild by setWvrMounts.
		return wvrMountDeviceMap;
	}

	public List<TerminalModel> getListData() {
		// Returned as is; nothing in this class adds to it.
		return listData;
	}

	public Map<String, Integer> getWvrZoneMap() {
		return wvrZoneMap;
	}

	public Map<Integer, SceneModel> getSceneMap() {
		return sceneMap;
	}
}
