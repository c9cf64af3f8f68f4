/*
 * Receives a WVR's record files, with a total count and an index.
 */
package hsl.p2pipcam.manager.listener;

public interface WvrMessageListener {

	void callBack_recordFile(int userId, int totalCount, int arg, String files);
}
