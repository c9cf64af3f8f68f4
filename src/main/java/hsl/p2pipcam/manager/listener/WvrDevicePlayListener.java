package hsl.p2pipcam.manager.listener;

/**
 * Callbacks for a WVR's live view: smart-alarm notices with channel, audio blocks, the mount list,
 * status of WVRs and mounts alike, every parameter reply, and zone parameters.
 */
public interface WvrDevicePlayListener {

	void smartAlarmNotify(long nUserID, String message, int wvrchannel, int nType);

	void callBackAudioData(long userId, byte[] data, int length);

	void callBackMountDevice(int userId, String params);

	void deviceStatusChange(long userId, int status);

	void callBackParams(int userId, String params, int paramType);

	void smartAlarmCodeGetParamsResult(long userId, String params);
}
