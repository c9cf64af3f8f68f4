/*
 * Holds one room's name, zone, channel, open flag, an audio status, four status ints and an
 * Integer-to-Integer map, as plain getters and setters with no logic.
 */
package hsl.p2pipcam.bean;

import java.util.HashMap;
import java.util.Map;

public class RoomModel {

	private String name;
	private int zone;
	/**
	 * Starts as an empty map, so getData returns a usable map until setData replaces it;
	 * setData(null) would make it return null.
	 */
	private Map<Integer, Integer> data = new HashMap<>();
	private int audioStatus;
	private int status1;
	private int status2;
	private int status3;
	private int status4;
	private boolean open;
	private int channel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getZone() {
		return zone;
	}

	public void setZone(int zone) {
		this.zone = zone;
	}

	/**
	 * Returns the live map, not a copy, so callers that put or remove entries change this model
	 * directly.
	 */
	public Map<Integer, Integer> getData() {
		return data;
	}

	/**
	 * Stores the caller's map reference, so later changes the caller makes to that map show
	 * through this model too.
	 */
	public void setData(Map<Integer, Integer> data) {
		this.data = data;
	}

	public int getAudioStatus() {
		return audioStatus;
	}

	public void setAudioStatus(int audioStatus) {
		this.audioStatus = audioStatus;
	}

	public int getStatus1() {
		return status1;
	}

	public void setStatus1(int status1) {
		this.status1 = status1;
	}

	public int getStatus2() {
		return status2;
	}

	public void setStatus2(int status2) {
		this.status2 = status2;
	}

	public int getStatus3() {
		return status3;
	}

	public void setStatus3(int status3) {
		this.status3 = status3;
	}

	public int getStatus4() {
		return status4;
	}

	public void setStatus4(int status4) {
		this.status4 = status4;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}
