package com.zw.common.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/** Dates */
public class DateTimeUtil {

    /** Whether the UTC seconds fall on today's date in the system time zone */
    public static boolean isToday(Long seconds) {
        // Null gives false, not an exception. The day boundary follows the system zone.
        return seconds != null
                && Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now());
    }
}
