/*
 * Receives a device's alarm parameters as a string, and alarm set results.
 */
package hsl.p2pipcam.manager.listener;

public interface AlarmListener {

	void alarmGetParamsResult(long nUserID, String param);

	void setAlarmParamsResult(long nUserID, long nType, int result);
}
