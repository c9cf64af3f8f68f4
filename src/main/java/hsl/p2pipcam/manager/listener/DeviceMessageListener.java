/*
 * Told when device data changes, when a device image arrives, and when a device's status changes.
 */
package hsl.p2pipcam.manager.listener;

import android.graphics.Bitmap;

public interface DeviceMessageListener {

	void notifyChangeData();

	void receiveDeviceImage(long nUserID, Bitmap bitmap, int value);

	void receiveDeviceStatus(long userId, int nType, int eventType);
}
