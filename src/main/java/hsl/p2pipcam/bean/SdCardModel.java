/*
 * Holds an SD card and recording settings snapshot as eight int fields with getters and setters
 * and no checks.
 */
package hsl.p2pipcam.bean;

public class SdCardModel {

	/**
	 * Every field starts at 0 and no setter checks its argument, so an unfilled model reads as all
	 * zeros, the same as a device that reported zeros.
	 */
	private int stream;
	private int sdcard_status;
	private int record_cover;
	private int record_audio;
	private int time_schedule_enable;
	private int record_time;
	/**
	 * Both sizes are int, so they hold at most Integer.MAX_VALUE in whatever unit the caller
	 * stores.
	 */
	private int sdcard_totalsize;
	private int sdcard_remainsize;

	public int getStream() {
		return stream;
	}

	public void setStream(int stream) {
		this.stream = stream;
	}

	public int getSdcard_status() {
		return sdcard_status;
	}

	public void setSdcard_status(int sdcard_status) {
		this.sdcard_status = sdcard_status;
	}

	public int getRecord_cover() {
		return record_cover;
	}

	public void setRecord_cover(int record_cover) {
		this.record_cover = record_cover;
	}

	public int getRecord_audio() {
		return record_audio;
	}

	public void setRecord_audio(int record_audio) {
		this.record_audio = record_audio;
	}

	public int getTime_schedule_enable() {
		return time_schedule_enable;
	}

	public void setTime_schedule_enable(int time_schedule_enable) {
		this.time_schedule_enable = time_schedule_enable;
	}

	public int getRecord_time() {
		return record_time;
	}

	public void setRecord_time(int record_time) {
		this.record_time = record_time;
	}

	public int getSdcard_totalsize() {
		return sdcard_totalsize;
	}

	public void setSdcard_totalsize(int sdcard_totalsize) {
		this.sdcard_totalsize = sdcard_totalsize;
	}

	public int getSdcard_remainsize() {
		return sdcard_remainsize;
	}

	public void setSdcard_remainsize(int sdcard_remainsize) {
		this.sdcard_remainsize = sdcard_remainsize;
	}
}
