/*
 * Reports result codes for two steps of a firmware transmission.
 */
package hsl.p2pipcam.manager.listener;

public interface SystemFirmwareListener {

	void transmissionSuccess(long nUserID, long nType, int result);

	void suretransmission(long nUserID, long nType, int result);
}
