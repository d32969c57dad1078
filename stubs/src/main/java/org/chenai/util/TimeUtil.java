/*
 * Small working replacement for org.chenai.util.TimeUtil (an outside utility jar that no registry serves):
 * formats and parses dates with the SimpleDateFormat patterns the callers pass, in local time.
 * Only the members the app calls.
 */
package org.chenai.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/** Formats epoch millis with the pattern. */
	public static String fomateTime(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** Reads text written in fromPattern and writes it again in toPattern. */
	public static String fomateTime(String fromPattern, String toPattern, String text) throws ParseException {
		Date date = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(text);
		return new SimpleDateFormat(toPattern, Locale.getDefault()).format(date);
	}

	/** Epoch millis of text read with the pattern (local time zone). */
	public static long getUTC(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
	}
}
