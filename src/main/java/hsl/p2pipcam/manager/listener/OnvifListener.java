/*
 * ONVIF and RTSP settings callbacks: each side's fetched parameters and the result of setting
 * them.
 */
package hsl.p2pipcam.manager.listener;

public interface OnvifListener {

	void onvifGetParamsResult(long nUserID, String param);

	void rtspGetParamsResult(long nUserID, String param);

	void setonvifParamsResult(long nUserID, long nType, int result);

	void setrtspParamsResult(long userId, long requestId, int result);
}
