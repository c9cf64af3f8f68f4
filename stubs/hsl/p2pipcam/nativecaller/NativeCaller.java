package hsl.p2pipcam.nativecaller;

import hsl.p2pipcam.manager.DeviceSDK;

/**
 * STAND-IN for the vendor's native call-through API (JNI). GetParamEx 24838 deletes SD-card files on the
 * camera stand-in, which answers CallBack_SetParam(24838, 0) when all were deleted.
 */
public class NativeCaller {

	public static final int DELETE_FILES = 24838;

	public static void GetParamEx(long userid, int value, String obj) {
		if (value == DELETE_FILES) {
			DeviceSDK.deleteFiles(userid, obj);
		}
	}
}
