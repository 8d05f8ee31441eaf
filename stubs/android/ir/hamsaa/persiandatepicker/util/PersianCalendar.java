// Stand-in for the Persian date picker library's date: a Persian (Jalali) year, month (1-12) and
// day of month, with a conversion from the Gregorian calendar written for this stand-in.
package ir.hamsaa.persiandatepicker.util;

import java.util.Calendar;

/**
 * Unlike the library's PersianCalendar, this is not a GregorianCalendar subclass and holds only a
 * year, month and day.
 */
public class PersianCalendar {

    // 1 Farvardin 1403 fell on 20 March 2024: days since 1970-01-01
    private static final long FARVARDIN_1_1403 = 19802;

    private final int year;
    private final int month;
    private final int day;

    public PersianCalendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Today in the Persian calendar, by the device's clock and time zone. */
    public static PersianCalendar today() {
        Calendar now = Calendar.getInstance();
        long local = now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
        return fromEpochDay(Math.floorDiv(local, 86400000L));
    }

    /** The Persian date of a day counted from 1970-01-01. */
    public static PersianCalendar fromEpochDay(long epochDay) {
        long days = epochDay - FARVARDIN_1_1403;
        int y = 1403;
        while (days < 0) {
            y--;
            days += yearLength(y);
        }
        while (days >= yearLength(y)) {
            days -= yearLength(y);
            y++;
        }
        int m = 1;
        while (days >= monthLength(y, m)) {
            days -= monthLength(y, m);
            m++;
        }
        return new PersianCalendar(y, m, (int) days + 1);
    }

    /** Leap years by the 33-year cycle: 1399, 1403, 1408, 1412, ... */
    public static boolean isLeapYear(int year) {
        return Math.floorMod(25 * year + 11, 33) < 8;
    }

    public static int yearLength(int year) {
        return isLeapYear(year) ? 366 : 365;
    }

    /** 31 days in months 1-6, 30 in months 7-11, 29 in month 12 (30 in a leap year). */
    public static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return isLeapYear(year) ? 30 : 29;
    }

    /** Year. */
    public int getPersianYear() {
        return year;
    }

    /** Month, 1-12. */
    public int getPersianMonth() {
        return month;
    }

    /** Day of month. */
    public int getPersianDay() {
        return day;
    }
}
