/*
 * SD card settings callbacks: two kinds of fetched parameters and the set result.
 */
package hsl.p2pipcam.manager.listener;

public interface SdCardListener {

	void sdCardGetParamsResult(long nUserID, String param);

	void sdCardZyGetParamsResult(long nUserID, String param);

	void setsdCardParamsResult(long nUserID, long nType, int result);
}
