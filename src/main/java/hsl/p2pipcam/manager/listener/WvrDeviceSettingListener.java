/*
 * Gets every WVR parameter reply with its code, and each set result.
 */
package hsl.p2pipcam.manager.listener;

public interface WvrDeviceSettingListener {

	void callBackParams(int userId, String params, int paramType);

	void callBackSetResult(int userId, int result);
}
