/*
 * Smart alarm settings: scene and code parameters and the set result; WvrDeviceManager sends ZONES
 * replies as code parameters.
 */
package hsl.p2pipcam.manager.listener;

public interface SmartAlarmSetListener {

	void getSceneAlarmCodeParamsResult(long nUserID, String param);

	void smartAlarmCodeGetParamsResult(long nUserID, String param);

	void setSmartAlarmCodeParamsResult(long nUserID, long nType, int result);
}
