/*
 * Each method builds Calendar instances in the default zone and locale, so month and day
 * boundaries follow that zone. The end-of-month result is derived from the start of the month.
 */
package com.evsalor.baseutil.date;

import java.util.Calendar;
import java.util.Date;

/**
 * Month and day arithmetic in the default time zone.
 */
public class DateUtil {

    /**
     * @return the first day of the date's month at 00:00:00.000
     */
    public static Date getFirstDayofMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * @return the last day of the date's month at 23:59:59.999
     */
    public static Date getEndDayofMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Takes the start of the month, moves one month on, then subtracts 1 ms. For a 30-day
        // month that gives the 30th at 23:59:59.999, and month lengths and leap years come from
        // Calendar.
        calendar.setTime(getFirstDayofMonth(date));
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static boolean isSameMonth(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        // Year together with day of year identifies the day, so the month need not be compared.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
