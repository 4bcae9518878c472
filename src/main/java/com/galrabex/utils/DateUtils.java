/*
 * Turns the gap between two dates into short text in its largest whole unit: days, hours, minutes
 * or seconds.
 */
package com.galrabex.utils;

import java.util.Date;

public class DateUtils {

    public static String getTimeElapsed(Date startDate) {

        // Measures up to now; a null start gives null instead of a string.
        return startDate == null ? null : getTimeElapse(startDate, new Date());
    }

    /**
     * Calculates the time elapsed between two dates.
     * @param startDate Starting date of calculation.
     * @param endDate Ending date of calculation.
     * @return Duration between 2 dates in string format.
     */
    public static String getTimeElapse(Date startDate, Date endDate) {

        long diff = (endDate).getTime() - startDate.getTime();
        // Integer division truncates at each step, so a gap of 3 h 59 m gives hours 3 and returns
        // "3h". An end before the start gives a negative count, which is returned in seconds.
        diff = diff / 1000;

        long minutes = diff / 60;
        long hours = minutes / 60;

        long days = hours / 24;
        if (days > 0) {
            return String.valueOf(days) + "d";
        }
        if (hours > 0) {
            return String.valueOf(hours) + "h";
        }
        if (minutes > 0) {
            return String.valueOf(minutes) + "m";
        }
        return String.valueOf(diff) + "s";
    }

    /**
     * Uses the same cascade with spelled-out units, but anything under one minute, including a
     * negative gap, returns " 0 Minutes".
     */
    public static String getTimeElapseDating(Date startDate, Date endDate) {

        long diff = (endDate).getTime() - startDate.getTime();
        diff = diff / 1000;

        long minutes = diff / 60;
        long hours = minutes / 60;

        long days = hours / 24;

        if (days > 0) {
            return String.valueOf(days) + " Days";
        }
        if (hours > 0) {
            return String.valueOf(hours) + " Hours";
        }
        if (minutes > 0) {
            return String.valueOf(minutes) + " Minutes";
        }
        return " 0 Minutes";
    }
}
