/*
 * Checks that the second-precision date string round-trips, and that isTimeDifferenceOverThreshold
 * allows a gap of up to 1200 seconds either way.
 */
package ixtafen.util;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class DateUtilsTest
{
	@Test
	public void thresholdHoldsOnBothSides()
	{
		// Passing the date through the string drops milliseconds, so now equals its own reparsed
		// value.
		Date now = DateUtils.getYmdHmsDate(DateUtils.getYmdHmsString(new Date()));
		assertEquals(DateUtils.getYmdHmsString(now), DateUtils.getYmdHmsString(DateUtils.getYmdHmsDate(DateUtils.getYmdHmsString(now))));
		// A gap of exactly 1200 s in either direction is still within the threshold, while 1201 s
		// is over it.
		assertFalse(DateUtils.isTimeDifferenceOverThreshold(new Date(now.getTime() - 1200 * 1000L), now));
		assertFalse(DateUtils.isTimeDifferenceOverThreshold(new Date(now.getTime() + 1200 * 1000L), now));
		assertTrue(DateUtils.isTimeDifferenceOverThreshold(new Date(now.getTime() - 1201 * 1000L), now));
		assertTrue(DateUtils.isTimeDifferenceOverThreshold(new Date(now.getTime() + 1201 * 1000L), now));
		// A calltime that does not parse is over the threshold, never thrown.
		assertNull(DateUtils.getYmdHmsDate("yesterday"));
		assertTrue(DateUtils.isTimeDifferenceOverThreshold(DateUtils.getYmdHmsDate("yesterday"), now));
	}
}
