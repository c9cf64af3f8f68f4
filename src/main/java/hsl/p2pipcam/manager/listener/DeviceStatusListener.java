package hsl.p2pipcam.manager.listener;

import android.graphics.Bitmap;
import hsl.p2pipcam.manager.Device;
import java.util.List;

/**
 * Receives device-list updates: the full list, zone arming, battery capacity and status, device
 * images, status changes, and a device's new user name and password. WvrDeviceManager passes 1 as
 * eventType.
 */
public interface DeviceStatusListener {

	void loadListData(List<Device> deviceList);

	void receiveDeviceZoneArming(long nUserID, int ZoneArming);

	void batStatusChange(long nUserID, int tempDoorBellBatCapacity, int tempDoorBellBatStatus);

	void receiveDeviceImage(long nUserID, Bitmap bitmap, int value);

	void receiveDeviceStatus(long userId, int nType, int eventType);

	void updateDeviceUsernameAndPwd(long userid, String user, String passwd);
}
