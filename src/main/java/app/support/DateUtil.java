/*
 * Parses date strings and finds the start and end of a calendar day, all in the device's default
 * time zone and locale.
 */
package app.support;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期帮助类,日期转换，日期计算等
 */
public class DateUtil {

	public static Date parseDate(String dateString, String pattern) {
		if (dateString == null || dateString.length() == 0)
			return null;
		Date date = null;
		try {
			// An unparseable string or bad pattern is caught and logged, and null is returned, the
			// same as for null or empty input.
			date = new SimpleDateFormat(pattern).parse(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 获得当天0点时间 
	 */
	public static Date startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, 0, 0, 0);
		return calendar.getTime();
	}

	/**
	 * 获得当天24点时间 
	 */
	public static Date endOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		Calendar calendar = Calendar.getInstance();
		// Hour 24 rolls over under the Calendar's lenient default, so the result is 00:00:00 of
		// the following day.
		calendar.set(year, month, day, 24, 0, 0);
		return calendar.getTime();
	}
	
}
