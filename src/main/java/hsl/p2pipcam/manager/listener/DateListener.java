/*
 * Date parameters and set results; WvrDeviceManager feeds it for DATE and SET_DATE.
 */
package hsl.p2pipcam.manager.listener;

public interface DateListener {

	void dateGetParamsResult(long nUserID, String param);

	void setDateParamsResult(long nUserID, long nType, int result);
}
