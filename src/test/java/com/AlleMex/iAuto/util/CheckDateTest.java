/*
 * Pins the date arithmetic of iAutoUtil's car and licence check calculations with plain JUnit,
 * with no Android runtime. Dates are written as text and parsed through day, which turns a bare
 * yyyy-MM-dd into midnight. Results are formatted back with the same pattern, so every expectation
 * is a string precise to the second. The tests relative to today build the registration with ago
 * and the expected deadline with monthEnd, so they hold on any day they run.
 */
package com.AlleMex.iAuto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class CheckDateTest {
	private final SimpleDateFormat mDay = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Date day(String s) throws Exception {
		// A 10-character string is a date alone, so " 00:00:00" is appended before parsing with
		// the full pattern.
		return mDay.parse(s.length() == 10 ? s + " 00:00:00" : s);
	}

	/** Registration so many months (and days) before today. */
	private static Date ago(int months, int days) {
		Calendar c = Calendar.getInstance();
		// Months first, then days, both counted back from now, including the current time of day.
		c.add(Calendar.MONTH, -months);
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c.getTime();
	}

	/** Last moment of the month that lies so many months after the registration. */
	private String monthEnd(Date registration, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(registration);
		c.add(Calendar.MONTH, months);
		// getActualMaximum gives that month's own length. For example, 2010-02-28 plus 24 months
		// is February 2012, whose maximum is 29, giving "2012-02-29 23:59:59".
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 23:59:59";
	}

	@Test
	public void carCheckEveryTwoYearsUpToSixThenYearlyUntilTen() throws Exception {
		Date reg = day("2010-01-31");
		// Each check is due by the end of its month, also in a shorter month or a leap February.
		assertEquals("2012-01-31 23:59:59", mDay.format(iAutoUtil.calNextCarCheckDate(reg, reg)));
		assertEquals("2014-01-31 23:59:59", mDay.format(iAutoUtil.calNextCarCheckDate(reg, day("2012-01-31 23:59:59"))));
		// A last date in February 2014, just after the 2014-01-31 deadline, still leads to the
		// check two years on.
		assertEquals("2016-01-31 23:59:59", mDay.format(iAutoUtil.calNextCarCheckDate(reg, day("2014-02-01"))));
		// Yearly after the sixth year.
		assertEquals("2017-01-31 23:59:59", mDay.format(iAutoUtil.calNextCarCheckDate(reg, day("2016-01-31 23:59:59"))));
		assertEquals("2020-01-31 23:59:59", mDay.format(iAutoUtil.calNextCarCheckDate(reg, day("2019-01-31 23:59:59"))));
		// A last check at the ten-year deadline leaves no further check.
		assertNull(iAutoUtil.calNextCarCheckDate(reg, day("2020-01-31 23:59:59")));
		Date leap = day("2010-02-28");
		assertEquals("2012-02-29 23:59:59", mDay.format(iAutoUtil.calNextCarCheckDate(leap, leap)));
		// Counting from 2016-03-01 gives the yearly check in February 2017, which has only 28
		// days.
		assertEquals("2017-02-28 23:59:59", mDay.format(iAutoUtil.calNextCarCheckDate(leap, day("2016-03-01"))));
	}

	@Test
	public void carCheckFromTodayAroundSixAndTenYears() throws Exception {
		// Five years and eleven months old: the check at six years comes next.
		Date reg = ago(71, 0);
		// 71 months is one short of 72, so the six-year check at month 72 comes next.
		assertEquals(monthEnd(reg, 72), mDay.format(iAutoUtil.calCarCheckDate(reg)));
		// The check month itself is still due until its end.
		reg = ago(72, 0);
		assertEquals(monthEnd(reg, 72), mDay.format(iAutoUtil.calCarCheckDate(reg)));
		reg = ago(73, 0);
		// One month past the six-year check, the next is the yearly one at 84 months.
		assertEquals(monthEnd(reg, 84), mDay.format(iAutoUtil.calCarCheckDate(reg)));
		reg = ago(120, 0);
		assertEquals(monthEnd(reg, 120), mDay.format(iAutoUtil.calCarCheckDate(reg)));
		// 121 months is past the ten-year check at 120, so there is none.
		assertNull(iAutoUtil.calCarCheckDate(ago(121, 0)));
	}

	@Test
	public void licenceCheckIsTheTypesYearsAfterTheLast() throws Exception {
		assertEquals("2018-03-15 00:00:00", mDay.format(iAutoUtil.calLicenseCheckDate(day("2012-03-15"), 6)));
		// Adding two years to 2012-02-29 lands on a February without a 29th, and the result is the
		// 28th at midnight.
		assertEquals("2014-02-28 00:00:00", mDay.format(iAutoUtil.calLicenseCheckDate(day("2012-02-29"), 2)));
	}
}
