/*
 * Derives a constellation and an age from birth-date parts, and pulls a bracketed country code out
 * of a label.
 */
package www.weplat.linjie.android.util;

import java.util.Calendar;

public class TextUtils {
	/**
	 * The first sign repeats at index 12, so a date past the December edge, which indexes by
	 * month, stays in range.
	 */
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	/** 每月中换星座的日子，month从1开始 */
	private static final int[] EDGE_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** 星座，month从1开始（1-12） */
	public static String getconstellation(int month, int day) {
		// Example: month 3, day 25 is compared with EDGE_DAYS[2] = 21 and gives index 3; month 12,
		// day 25 gives index 12.
		return day < EDGE_DAYS[month - 1] ? CONSTELLATIONS[month - 1] : CONSTELLATIONS[month];
	}

	/** 周岁，month同Calendar.MONTH从0开始 */
	public static int getAge(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		// Subtracts one until this year's birthday is reached: for birth month 5 day 10, today
		// month 5 day 9 subtracts one, and day 10 does not.
		if (now.get(Calendar.MONTH) < month
				|| (now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age;
	}

	/** 取"中国 (+86)"中括号里的区号，没有括号时返回defaultText */
	public static String getCountryCodeBracketsInfo(String text, String defaultText) {
		// Takes the later of the ASCII and full-width brackets, so text ending in (+86) yields
		// +86.
		int start = Math.max(text.lastIndexOf('('), text.lastIndexOf('（'));
		int end = Math.max(text.lastIndexOf(')'), text.lastIndexOf('）'));
		return start >= 0 && end > start ? text.substring(start + 1, end).trim() : defaultText;
	}
}
