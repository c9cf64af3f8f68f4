/*
 * Receives alarm switch parameters as a string, and switch set results.
 */
package hsl.p2pipcam.manager.listener;

public interface AlarmSwitchListener {

	void AlarmGetSwitchParamsResult(long nUserID, String param);

	void setAlarmSwitchResult(long nUserID, long nType, int result);
}
