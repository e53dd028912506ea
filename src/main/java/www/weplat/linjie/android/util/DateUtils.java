/*
 * Parses compact date strings into Date objects.
 */
package www.weplat.linjie.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** 解析yyyyMMdd格式的日期 */
	public static Date getDate(String date) {
		try {
			// Builds a new formatter on each call, so no SimpleDateFormat is shared between
			// threads. Unparsable input returns null, which callers must check.
			return new SimpleDateFormat("yyyyMMdd").parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
