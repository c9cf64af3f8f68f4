/*
 * Holds one sensor slot's type, slot number, alias, codes, linked channel, preset and alarm flag
 * as plain getters and setters, serializable with Java serialization.
 */
package hsl.p2pipcam.bean;

import java.io.Serializable;

public class SitModel implements Serializable {

	/**
	 * Fixed at 1 so saved instances survive compatible edits; changing it breaks reading earlier
	 * data.
	 */
	private static final long serialVersionUID = 1L;

	private int type;
	private int sit;
	private String alias;
	private int code;
	/**
	 * The int key and the String str_key are independent fields; neither setter touches the other,
	 * so keeping them in step is up to the caller.
	 */
	private int key;
	private int link_channel;
	private int ptz;
	private int alarm_bound;
	private String str_key;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSit() {
		return sit;
	}

	public void setSit(int sit) {
		this.sit = sit;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getLink_channel() {
		return link_channel;
	}

	public void setLink_channel(int link_channel) {
		this.link_channel = link_channel;
	}

	public int getPtz() {
		return ptz;
	}

	public void setPtz(int ptz) {
		this.ptz = ptz;
	}

	public int getAlarm_bound() {
		return alarm_bound;
	}

	public void setAlarm_bound(int alarm_bound) {
		this.alarm_bound = alarm_bound;
	}

	public String getStr_key() {
		return str_key;
	}

	public void setStr_key(String str_key) {
		this.str_key = str_key;
	}
}
