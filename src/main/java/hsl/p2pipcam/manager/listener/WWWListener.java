/*
 * Receives WWW parameters as a string, and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface WWWListener {

	void WWWGetParamsResult(long nUserID, String param);

	void setWWWParamsResult(long nUserID, long nType, int result);
}
