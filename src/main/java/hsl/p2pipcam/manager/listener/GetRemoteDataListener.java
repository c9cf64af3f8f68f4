/*
 * Receives raw bytes sent back by a device, with their length.
 */
package hsl.p2pipcam.manager.listener;

public interface GetRemoteDataListener {

	void getRemoteData(long nUserID, byte[] remoteData, int nLen);
}
