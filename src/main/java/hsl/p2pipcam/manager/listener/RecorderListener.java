/*
 * Receives audio blocks and the record playback position; WvrDeviceManager feeds both.
 */
package hsl.p2pipcam.manager.listener;

public interface RecorderListener {

	void callBackAudioData(long nUserID, byte[] pAudioData, int nLen);

	void callBack_RecordPlayPos(long nUserID, int position);
}
