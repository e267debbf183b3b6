package ixtafen.util;

import ixtafen.api.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
	protected static final String YMD_HMS = "yyyy-MM-dd HH:mm:ss";

	public static String getYmdHmsString(Date date)
	{
		// SimpleDateFormat is not thread safe, so each call makes its own.
		return new SimpleDateFormat(YMD_HMS).format(date);
	}

	/**
	 * Returns null when the text does not parse.
	 */
	public static Date getYmdHmsDate(String text)
	{
		try
		{
			return new SimpleDateFormat(YMD_HMS).parse(text);
		} catch (Exception e)
		{
			DebugLog.print(e);
			return null;
		}
	}

	/**
	 * True when the two dates are further apart than the configured threshold, either way round,
	 * or when either is null.
	 */
	public static boolean isTimeDifferenceOverThreshold(Date date1, Date date2)
	{
		if (date1 == null || date2 == null)
		{
			return true;
		}
		return Math.abs(date1.getTime() - date2.getTime()) > Config.getTimeDifferenceThresholdSecond() * 1000L;
	}
}
