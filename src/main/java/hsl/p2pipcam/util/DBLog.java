package hsl.p2pipcam.util;

import android.util.Log;

/** Logs messages that were dropped or lost on their way through the app. */
public class DBLog {

	private static final String TAG = "DBLog";

	public static void writeLoseMesage(String str) {
		Log.w(TAG, str);
	}
}
