package fr.beldelin.wear.watch.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * @return today's weekday, upper case, short when small ("THU"), else full ("THURSDAY")
	 */
	public static String getWatchDate(boolean small, boolean forcedUs) {
		return format(small ? "EEE" : "EEEE", forcedUs);
	}

	/**
	 * @return today's day and month, day first when european ("17 DECEMBER"), else month first ("DECEMBER 17")
	 */
	public static String getWatchMonth(boolean small, boolean european, boolean forcedUs) {
		String month = small ? "MMM" : "MMMM";
		return format(european ? "d " + month : month + " d", forcedUs);
	}

	// Names are in US English when forcedUs, else in the watch's language.
	private static String format(String pattern, boolean forcedUs) {
		Locale locale = forcedUs ? Locale.US : Locale.getDefault();
		return new SimpleDateFormat(pattern, locale).format(new Date()).toUpperCase(locale);
	}
}
