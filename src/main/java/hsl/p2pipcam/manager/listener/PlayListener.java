/*
 * Callbacks for a camera's live view: camera, preset and smart-alarm parameters, status changes,
 * raw audio and video data, and smart-alarm notifications.
 */
package hsl.p2pipcam.manager.listener;

public interface PlayListener {

	void cameraGetParamsResult(long nUserID, String param);

	void GetPresetParamsResult(long nUserID, String param);

	void smartAlarmCodeGetParamsResult(long nUserID, String param);

	void receiveDeviceStatus(long userId, int nType, int eventType);

	void callBackAudioData(long nUserID, byte[] pAudioData, int nLen);

	void callBackVideoData(long nUserID, byte[] pVideoData, int type, int dwDataSize);

	void smartAlarmNotify(long nUserID, String message);
}
