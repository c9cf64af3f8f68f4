/*
 * Formats a Calendar or an epoch time in milliseconds as text with one fixed 24-hour pattern, in
 * the default locale and the default time zone.
 */
package hsl.p2pipcam.bean.common_model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the message lists.
 */
public class DateModel {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getDateFromCalendar(Calendar calendar) {
		// A new SimpleDateFormat per call, since one instance is not thread-safe; it formats in
		// the default time zone, so the Calendar's own time zone is ignored.
		return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(calendar.getTime());
	}

	/** time in milliseconds */
	public static String getStringSecondDate(long time) {
		return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(time));
	}
}
