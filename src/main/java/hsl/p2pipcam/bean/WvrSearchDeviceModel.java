/*
 * Holds one device found by a search: alias, id, network settings, login, stream id, a UI checked
 * flag and an int key value, as plain getters and setters.
 */
package hsl.p2pipcam.bean;

public class WvrSearchDeviceModel {

	private String alias;
	private String deviceid;
	/**
	 * Kept as an int code rather than a boolean; the setter stores any int.
	 */
	private int dhcp_enable;
	private String ipaddr;
	private String mac;
	private String password;
	private int port;
	private int streamid;
	private String username;
	/**
	 * Starts false, so every newly made entry is unchecked until setChecked(true) is called.
	 */
	private boolean checked;
	private int keyValue;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public int getDhcp_enable() {
		return dhcp_enable;
	}

	public void setDhcp_enable(int dhcp_enable) {
		this.dhcp_enable = dhcp_enable;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getStreamid() {
		return streamid;
	}

	public void setStreamid(int streamid) {
		this.streamid = streamid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(int keyValue) {
		this.keyValue = keyValue;
	}
}
