/*
 * Reports the result of a request to delete a remote image.
 */
package hsl.p2pipcam.manager.listener;

public interface MessageListListener {

	void deleteRemoteImage(long nUserID, long nType, int result);
}
