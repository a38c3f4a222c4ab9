/*
 * Tells whether a millisecond timestamp falls on today's calendar date in the device's default
 * time zone.
 */
package com.seldenix.ssp.ad.utils;

import java.util.Calendar;

public final class DateUtils {
    /**
     * Year, month and day of month must all match; comparing the day alone would treat the 5th of
     * any month as today.
     */
    public static boolean isSameDay(long timestamp) {
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(timestamp);

        // 然后获取当前日期
        Calendar calendarToday = Calendar.getInstance();

        // 对比日期是否相等，需要把月和日考虑进去
        if (calendarTime.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR)
                && calendarTime.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH)
                && calendarTime.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }
}
