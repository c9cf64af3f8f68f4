package com.mediatek.elian;

import hsl.p2pipcam.manager.DeviceSDK;

/**
 * STAND-IN for the chip vendor's Elian smart-connection library (native, can't be had here). Instead of
 * broadcasting the Wi-Fi credentials over the air, it hands them to the camera stand-in.
 */
public class ElianNative {

	public static int GetLibVersion() {
		return 1;
	}

	public static int GetProtoVersion() {
		return 1;
	}

	public static void InitSmartConnection(String target, int sendV1, int sendV4) {
	}

	public static void StartSmartConnection(String wifi_name, String wifi_pwd, String key) {
		DeviceSDK.wifiSetup(wifi_name, wifi_pwd, key);
	}

	public static void StopSmartConnection() {
	}
}
