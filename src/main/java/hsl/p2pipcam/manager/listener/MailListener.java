/*
 * Mail parameters, set result and test result; WvrDeviceManager uses the first two.
 */
package hsl.p2pipcam.manager.listener;

public interface MailListener {

	void mailGetParamsResult(long nUserID, String param);

	void setMailParamsResult(long nUserID, long nType, int result);

	void setParamMailTest(long nUserID, long nType, int result);
}
