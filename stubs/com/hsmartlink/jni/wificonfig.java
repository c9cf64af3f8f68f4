package com.hsmartlink.jni;

import hsl.p2pipcam.manager.DeviceSDK;

/**
 * STAND-IN for the smart-config Wi-Fi broadcaster (native, can't be had here): hands the Wi-Fi credentials
 * to the camera stand-in instead of broadcasting them. Returns 0, done.
 */
public class wificonfig {

	public static int BroadcastWifi(String wifi_name, String wifi_pwd, String key) {
		DeviceSDK.wifiSetup(wifi_name, wifi_pwd, key);
		return 0;
	}
}
