/*
 * Wraps one camera on a WVR channel. createWvrMountDevice() gets a handle (userid) from
 * WvrDeviceSDK, and every stream, PTZ, control, audio and talk call passes that handle back. Audio
 * blocks from addAudioData are queued in audioBuffer and played by an AudioPlayer only while sound
 * is on. Talk reads the microphone through MicSender. destoryWvrMountDevice() shuts down talk, the
 * recorder and sound, then closes the handle.
 */
package hsl.p2pipcam.manager;

import android.content.Context;
import android.graphics.Bitmap;

import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.component.MyRender;
import hsl.p2pipcam.store.MessageDao;
import hsl.p2pipcam.util.AudioPlayer;
import hsl.p2pipcam.util.CustomBuffer;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.FileHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A camera mounted on one of a WVR's channels, reached through the WVR (deviceModel is the WVR's), with
 * its own stream, sound, talk, PTZ and pictures.
 */
public class MountDevice {

	private DeviceModel deviceModel;
	/**
	 * Holds -1 until createWvrMountDevice() opens the camera, and again after
	 * destoryWvrMountDevice().
	 */
	private long userid = -1;
	private int channel;
	private String name;
	private String mac;
	private String addrIP;
	private int port;
	private String username;
	private String password;
	private int status;
	private boolean playing;

	private final CustomBuffer audioBuffer = new CustomBuffer();
	private AudioPlayer audioPlayer;
	private final MicSender mic = new MicSender();

	/** Opens the channel's camera through the WVR. */
	public void createWvrMountDevice() {
		userid = WvrDeviceSDK.createMountDevice(deviceModel.getDevID(), channel);
	}

	public void destoryWvrMountDevice() {
		// Talk stops and the recorder is freed while userid is still the open handle, then sound
		// stops, and only then is the handle closed and reset.
		stopTalk();
		mic.release();
		stopPlayWvrAudio();
		WvrDeviceSDK.destoryMountDevice(userid);
		userid = -1;
	}

	public void setWvrRender(MyRender wvrRender) {
		WvrDeviceSDK.setMountRender(userid, wvrRender);
	}

	/** Resolution 1 (middle) or 2 (low). */
	public void startPlayWvrStream(int value) {
		WvrDeviceSDK.startMountStream(userid, value);
	}

	public void stopPlayWvrStream() {
		WvrDeviceSDK.stopMountStream(userid);
	}

	/** PTZ command: 0 up, 2 down, 4 left, 6 right; the next odd code stops. */
	public void ptzControlWvrDevice(int value) {
		WvrDeviceSDK.mountPtz(userid, value);
	}

	/** A camera control given as {"channel","param":n,"value":v}. */
	public void setMountDeviceParam(String mountDeviceParam) {
		WvrDeviceSDK.mountControl(userid, mountDeviceParam);
	}

	public void startPlayWvrAudio() {
		// Only the first call builds a player, and it starts on a cleared queue so stale blocks
		// are not played. The SDK audio start runs on every call.
		if (audioPlayer == null) {
			audioBuffer.ClearAll();
			audioPlayer = new AudioPlayer(audioBuffer);
			audioPlayer.AudioPlayStart();
		}
		WvrDeviceSDK.startMountAudio(userid);
	}

	public void stopPlayWvrAudio() {
		WvrDeviceSDK.stopMountAudio(userid);
		if (audioPlayer != null) {
			audioPlayer.AudioPlayStop();
			audioPlayer = null;
		}
		audioBuffer.ClearAll();
	}

	public void addAudioData(CustomBufferData bufferData) {
		// Blocks that arrive while sound is off are dropped, so the queue cannot grow with audio
		// that nobody plays.
		if (audioPlayer != null) {
			audioBuffer.addData(bufferData);
		}
	}

	public void initRecorder() {
		mic.init();
	}

	public void startTalk() {
		// A second call while talking does nothing, so the SDK talk start is not repeated.
		if (mic.isRunning()) {
			return;
		}
		WvrDeviceSDK.startMountTalk(userid);
		// The handle is copied, so the sender keeps using the id that was open at start rather
		// than a later value of the field.
		final long id = userid;
		mic.start((pcm, len) -> WvrDeviceSDK.sendMountTalkData(id, pcm, len));
	}

	public void stopTalk() {
		// mic.stop() only signals the capture thread; a block already being read may still be
		// sent.
		mic.stop();
		WvrDeviceSDK.stopMountTalk(userid);
	}

	/** Saves the picture and records it as a msg_type 1 message of the WVR. */
	public void savePicture(Context context, Bitmap bitmap) {
		// The name joins a timestamp to the second, the WVR id and the channel; for example,
		// channel 3 ends in _ch3.jpg.
		String path = FileHelper.savePicture(bitmap, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_"
				+ deviceModel.getDevID() + "_ch" + channel + ".jpg");
		// A failed save records no message.
		if (path == null) {
			return;
		}
		MessageModel message = new MessageModel();
		message.setDid(deviceModel.getDevID());
		message.setDeviceName(name);
		message.setMsgType(1);
		message.setPath(path);
		message.setMessage("");
		message.setTime(System.currentTimeMillis());
		MessageDao.getInstance(context).saveMessage(message);
	}

	public void setDeviceModel(DeviceModel deviceModel) {
		this.deviceModel = deviceModel;
	}

	public long getUserid() {
		return userid;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getAddrIP() {
		return addrIP;
	}

	public void setAddrIP(String addrIP) {
		this.addrIP = addrIP;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
