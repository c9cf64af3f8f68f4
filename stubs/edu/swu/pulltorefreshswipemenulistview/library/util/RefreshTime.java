/*
 * STAND-IN for the third-party PullToRefreshSwipeMenuListView library, which no registry serves: a small
 * working replacement with only the members this app calls.
 */
package edu.swu.pulltorefreshswipemenulistview.library.util;

import android.content.Context;

/** The list's last refresh time, kept in the app's preferences. */
public class RefreshTime {

	private static final String PREFS = "refresh_time", KEY = "time";

	public static void setRefreshTime(Context context, String str) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, str).apply();
	}

	public static String getRefreshTime(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}
}
