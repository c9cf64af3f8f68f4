/*
 * Receives DDNS parameters as a string, and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface DdnsListener {

	void ddnsGetParamsResult(long nUserID, String param);

	void setDdnsParamsResult(long nUserID, long nType, int result);
}
