/*
 * Receives a device's status, and record-file listings with count, token, date and size.
 */
package hsl.p2pipcam.manager.listener;

public interface MessageListener {

	void deviceStatus(long userId, int nType);

	void recordFileList(long userID, int fileCount, String token, String strDate, int size);
}
