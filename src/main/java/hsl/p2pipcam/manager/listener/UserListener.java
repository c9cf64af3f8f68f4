/*
 * Network and user settings: fetched parameters and set results for each; WvrDeviceManager uses
 * the user pair.
 */
package hsl.p2pipcam.manager.listener;

public interface UserListener {

	void networkGetParamsResult(long nUserID, String param);

	void userGetParamsResult(long nUserID, String param);

	void userSetParamsResult(long nUserID, long nType, int result);

	void networkSetParamsResult(long nUserID, long nType, int result);
}
