/*
 * FTP settings callbacks: fetched parameters, the set result, and the result of a test.
 */
package hsl.p2pipcam.manager.listener;

public interface FtpListener {

	void FtpGetParamsResult(long nUserID, String param);

	void setFtpParamsResult(long nUserID, long nType, int result);

	void setFtpTestResult(long nUserID, long nType, int result);
}
