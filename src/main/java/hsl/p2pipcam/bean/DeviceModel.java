/*
 * Describes one saved device: its id, name, MAC, credentials, IP and port, a type code and a
 * numeric id. It is Serializable. AlarmNotifytionActivity reads its name, id and type, and picks
 * the play screen from the type.
 */
package hsl.p2pipcam.bean;

import java.io.Serializable;

public class DeviceModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String devID;
	private String devName;
	private String devMac;
	private String password;
	private String username;
	private String devIP;
	/**
	 * In AlarmNotifytionActivity, 1, 8 and 9 each select their own play screen, and any other
	 * value gets DevicePlayActivity.
	 */
	private int deviceType;
	private int port;
	private int id;

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDevMac() {
		return devMac;
	}

	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDevIP() {
		return devIP;
	}

	public void setDevIP(String devIP) {
		this.devIP = devIP;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** Whether the password is all digits, a weak password. */
	public boolean isNum() {
		// matches requires the whole string to be digits, so "1234" is true while "12a4" and ""
		// are false. A null password returns false without calling matches.
		return password != null && password.matches("[0-9]+");
	}
}
