package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Times of chat lines.
 */
public final class TimeFormatter {
	/**
	 * @param withDate Put the date in front
	 * @return "hh:mm", or "dd.mm.yyyy hh:mm"
	 */
	public static String format(boolean withDate, long time) {
		// The device's default time zone is used.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		String text = twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
		if (withDate)
			text = twoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + "." + twoDigits(calendar.get(Calendar.MONTH) + 1) + "."
					+ calendar.get(Calendar.YEAR) + " " + text;
		return text;
	}

	private static String twoDigits(int value) {
		// For example, 9 gives "09" and 12 gives "12".
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
