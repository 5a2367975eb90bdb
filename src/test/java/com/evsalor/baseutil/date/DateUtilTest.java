/*
 * Checks DateUtil's month-boundary and same-month/same-day helpers against dates built in the
 * default time zone, so both expected and actual values share one clock.
 */
package com.evsalor.baseutil.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class DateUtilTest {

    private static Date date(int year, int month, int day, int hour, int minute, int second, int millis) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so no leftover time or millisecond from the current
        // instant leaks into the built date.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }

    private static Date date(int year, int month, int day) {
        // A mid-afternoon time shows that the month helpers reset the time of day rather than keep
        // it.
        return date(year, month, day, 13, 45, 0, 0);
    }

    @Test
    public void monthsRunFromTheFirstDayAtMidnightToTheLastMillisecondOfTheLastDay() {
        assertEquals(date(2024, Calendar.FEBRUARY, 1, 0, 0, 0, 0),
                DateUtil.getFirstDayofMonth(date(2024, Calendar.FEBRUARY, 17)));
        // 2024 is a leap year, so February ends on the 29th; the 2023 case below expects the 28th.
        assertEquals(date(2024, Calendar.FEBRUARY, 29, 23, 59, 59, 999),
                DateUtil.getEndDayofMonth(date(2024, Calendar.FEBRUARY, 17)));
        assertEquals(date(2023, Calendar.FEBRUARY, 28, 23, 59, 59, 999),
                DateUtil.getEndDayofMonth(date(2023, Calendar.FEBRUARY, 1)));
        // December 31 must stay in 2025, not roll into the next year.
        assertEquals(date(2025, Calendar.DECEMBER, 31, 23, 59, 59, 999),
                DateUtil.getEndDayofMonth(date(2025, Calendar.DECEMBER, 31)));
    }

    @Test
    public void sameMonthAndSameDayCompareTheYearToo() {
        assertTrue(DateUtil.isSameMonth(date(2024, Calendar.MARCH, 1), date(2024, Calendar.MARCH, 31)));
        // Same month number but different years must not count as equal.
        assertFalse(DateUtil.isSameMonth(date(2024, Calendar.MARCH, 5), date(2025, Calendar.MARCH, 5)));
        assertTrue(DateUtil.isSameDay(date(2024, Calendar.MARCH, 5, 0, 0, 0, 0),
                date(2024, Calendar.MARCH, 5, 23, 59, 59, 999)));
        assertFalse(DateUtil.isSameDay(date(2024, Calendar.MARCH, 5), date(2024, Calendar.APRIL, 5)));
        assertFalse(DateUtil.isSameDay(date(2024, Calendar.MARCH, 5), date(2025, Calendar.MARCH, 5)));
    }
}
