/*
 * Receives doorbell language parameters as a string, and language set results.
 */
package hsl.p2pipcam.manager.listener;

public interface DoorBellLanguageListener {

	void languageGetParamsResult(long nUserID, String param);

	void setLanguageParamsResult(long nUserID, long nType, int result);
}
