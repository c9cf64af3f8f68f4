package cn.sharesdk.framework;

import android.content.Context;

/**
 * STAND-IN for the ShareSDK sharing service (not served by any registry here): nothing to set up, as
 * OnekeyShare hands its content to Android's own share chooser.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
