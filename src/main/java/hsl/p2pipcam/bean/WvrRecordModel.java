/*
 * Holds one recording entry: file name, size, alarm type, channel, name and start and end times,
 * the times kept as text.
 */
package hsl.p2pipcam.bean;

public class WvrRecordModel {

	private String fileName;
	private int size;
	private int alarmType;
	private int channel;
	/**
	 * Start and end times stay as the strings given; nothing parses or orders them, so comparing
	 * two records needs parsing first.
	 */
	private String endtime;
	private String starttime;
	private String name;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
