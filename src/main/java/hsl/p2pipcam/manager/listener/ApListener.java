/*
 * Receives Ap parameters as a string, and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface ApListener {

	void apGetParamsResult(long nUserID, String param);

	void setApParamsResult(long nUserID, long nType, int result);
}
