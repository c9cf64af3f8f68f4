/*
 * Holds a camera's weekly alarm schedule as 21 ints, three per day from Sunday to Saturday. It is
 * Serializable, so SettingAlarmActivity can pass it to AlarmTimeActivity2 in an intent extra and
 * get it back. Each field matches the JSON key of the same name, "schedule_<day>_<part>", and is
 * copied to and from that key unchanged, so what a value encodes is decided by the device. There
 * is no logic: getters return what setters stored, and a new model holds 0 in every field.
 */
package hsl.p2pipcam.bean;

import java.io.Serializable;

public class AlarmModel implements Serializable {

	/**
	 * Kept fixed so that a model serialized into an extra deserializes on the other side.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Sunday's parts 0 to 2, which are indexes 0 to 2 in SettingAlarmActivity's day * 3 + part
	 * numbering.
	 */
	private int schedule_sun_0;
	private int schedule_sun_1;
	private int schedule_sun_2;
	/**
	 * Monday, indexes 3 to 5; each later day starts three indexes further on.
	 */
	private int schedule_mon_0;
	private int schedule_mon_1;
	private int schedule_mon_2;
	private int schedule_tue_0;
	private int schedule_tue_1;
	private int schedule_tue_2;
	private int schedule_wed_0;
	private int schedule_wed_1;
	private int schedule_wed_2;
	private int schedule_thu_0;
	private int schedule_thu_1;
	private int schedule_thu_2;
	private int schedule_fri_0;
	private int schedule_fri_1;
	private int schedule_fri_2;
	/**
	 * Saturday, indexes 18 to 20; schedule_sat_2 is the last one, index 20.
	 */
	private int schedule_sat_0;
	private int schedule_sat_1;
	private int schedule_sat_2;

	/**
	 * Getters and setters are keyed by day and part only in their names; SettingAlarmActivity maps
	 * the numbers onto them.
	 */
	public int getSchedule_sun_0() {
		return schedule_sun_0;
	}

	/**
	 * There is no range check: any int is stored and sent back as given.
	 */
	public void setSchedule_sun_0(int schedule_sun_0) {
		this.schedule_sun_0 = schedule_sun_0;
	}

	public int getSchedule_sun_1() {
		return schedule_sun_1;
	}

	public void setSchedule_sun_1(int schedule_sun_1) {
		this.schedule_sun_1 = schedule_sun_1;
	}

	public int getSchedule_sun_2() {
		return schedule_sun_2;
	}

	public void setSchedule_sun_2(int schedule_sun_2) {
		this.schedule_sun_2 = schedule_sun_2;
	}

	public int getSchedule_mon_0() {
		return schedule_mon_0;
	}

	public void setSchedule_mon_0(int schedule_mon_0) {
		this.schedule_mon_0 = schedule_mon_0;
	}

	public int getSchedule_mon_1() {
		return schedule_mon_1;
	}

	public void setSchedule_mon_1(int schedule_mon_1) {
		this.schedule_mon_1 = schedule_mon_1;
	}

	public int getSchedule_mon_2() {
		return schedule_mon_2;
	}

	public void setSchedule_mon_2(int schedule_mon_2) {
		this.schedule_mon_2 = schedule_mon_2;
	}

	public int getSchedule_tue_0() {
		return schedule_tue_0;
	}

	public void setSchedule_tue_0(int schedule_tue_0) {
		this.schedule_tue_0 = schedule_tue_0;
	}

	public int getSchedule_tue_1() {
		return schedule_tue_1;
	}

	public void setSchedule_tue_1(int schedule_tue_1) {
		this.schedule_tue_1 = schedule_tue_1;
	}

	public int getSchedule_tue_2() {
		return schedule_tue_2;
	}

	public void setSchedule_tue_2(int schedule_tue_2) {
		this.schedule_tue_2 = schedule_tue_2;
	}

	public int getSchedule_wed_0() {
		return schedule_wed_0;
	}

	public void setSchedule_wed_0(int schedule_wed_0) {
		this.schedule_wed_0 = schedule_wed_0;
	}

	public int getSchedule_wed_1() {
		return schedule_wed_1;
	}

	public void setSchedule_wed_1(int schedule_wed_1) {
		this.schedule_wed_1 = schedule_wed_1;
	}

	public int getSchedule_wed_2() {
		return schedule_wed_2;
	}

	public void setSchedule_wed_2(int schedule_wed_2) {
		this.schedule_wed_2 = schedule_wed_2;
	}

	public int getSchedule_thu_0() {
		return schedule_thu_0;
	}

	public void setSchedule_thu_0(int schedule_thu_0) {
		this.schedule_thu_0 = schedule_thu_0;
	}

	public int getSchedule_thu_1() {
		return schedule_thu_1;
	}

	public void setSchedule_thu_1(int schedule_thu_1) {
		this.schedule_thu_1 = schedule_thu_1;
	}

	public int getSchedule_thu_2() {
		return schedule_thu_2;
	}

	public void setSchedule_thu_2(int schedule_thu_2) {
		this.schedule_thu_2 = schedule_thu_2;
	}

	public int getSchedule_fri_0() {
		return schedule_fri_0;
	}

	public void setSchedule_fri_0(int schedule_fri_0) {
		this.schedule_fri_0 = schedule_fri_0;
	}

	public int getSchedule_fri_1() {
		return schedule_fri_1;
	}

	public void setSchedule_fri_1(int schedule_fri_1) {
		this.schedule_fri_1 = schedule_fri_1;
	}

	public int getSchedule_fri_2() {
		return schedule_fri_2;
	}

	public void setSchedule_fri_2(int schedule_fri_2) {
		this.schedule_fri_2 = schedule_fri_2;
	}

	public int getSchedule_sat_0() {
		return schedule_sat_0;
	}

	public void setSchedule_sat_0(int schedule_sat_0) {
		this.schedule_sat_0 = schedule_sat_0;
	}

	public int getSchedule_sat_1() {
		return schedule_sat_1;
	}

	public void setSchedule_sat_1(int schedule_sat_1) {
		this.schedule_sat_1 = schedule_sat_1;
	}

	public int getSchedule_sat_2() {
		return schedule_sat_2;
	}

	public void setSchedule_sat_2(int schedule_sat_2) {
		this.schedule_sat_2 = schedule_sat_2;
	}
}
