/*
 * Carries one message's data (alarm type, text, time, paths, device id and name, video details,
 * channel, a Bitmap and type codes) between parts of the app, with a getter and setter per field
 * and no logic of its own. It implements Serializable, so it can be written out whole by Java
 * serialization.
 */
package hsl.p2pipcam.bean;

import android.graphics.Bitmap;
import java.io.Serializable;

public class MessageModel implements Serializable {

	/**
	 * Fixed at 1 so that serialized instances stay readable after changes that keep the stream
	 * compatible; changing it makes data written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Until a setter runs, int fields read as 0, the long as 0, booleans as false and Strings as
	 * null, so a stored 0 cannot be told apart from a value never set.
	 */
	private int alarmType;
	private String message;
	private long time;
	private String path;
	private int msgType;
	private String did;
	private String deviceName;
	private int id;
	private boolean selected;
	private int videoType;
	private int videoSize;
	private int channel;
	private String localPath;
	/**
	 * The field keeps the very Bitmap passed to setBitmap and getBitmap hands back that same
	 * object, so every holder of this model shares it.
	 */
	private Bitmap bitmap;
	private int deviceType;
	private int remoteType;

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public int getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getRemoteType() {
		return remoteType;
	}

	public void setRemoteType(int remoteType) {
		this.remoteType = remoteType;
	}
}
