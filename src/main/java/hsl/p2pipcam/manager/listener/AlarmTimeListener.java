/*
 * Receives alarm time parameters as a string, and their set results.
 */
package hsl.p2pipcam.manager.listener;

public interface AlarmTimeListener {

	void alarmtimeGetParamsResult(long nUserID, String param);

	void setAlarmTimeParamsResult(long nUserID, long nType, int result);
}
