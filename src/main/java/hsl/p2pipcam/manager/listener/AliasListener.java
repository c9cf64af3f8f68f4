/*
 * Receives a device's alias parameters as a string, and alias set results.
 */
package hsl.p2pipcam.manager.listener;

public interface AliasListener {

	void aliasGetParamsResult(long nUserID, String param);

	void setAliasParamsResult(long nUserID, long nType, int result);
}
