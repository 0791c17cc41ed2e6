/*
 * Gives the current time in whole seconds since the epoch.
 */
package com.zw.common.utils;

/** System time */
public class SystemTimeClock {

    public static long nowSecondTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
