/*
 * Shared constants: byte sizes in steps of 1024, and durations in milliseconds with -2, 0 and -1
 * as invalid, none and forever.
 */
package com.cylatia.app.util;

public interface Constants {
    public final static int IO_BYTE = 1;

    public final static int IO_KILOBYTE = IO_BYTE * 1024;

    public final static int IO_MEGABYTE = IO_KILOBYTE * 1024;

    public final static int NUM_KILO = 1024;

    public final static long TIME_INVALID = -2;

    public final static long TIME_NO = 0;

    public final static long TIME_FOREVER = -1;

    public final static long TIME_SECOND = 1000;

    public final static long TIME_MINUTE = 60 * TIME_SECOND;

    public final static long TIME_HOUR = 60 * TIME_MINUTE;

    public final static long TIME_DAY = 24 * TIME_HOUR;

    public final static long TIME_MONTH = 30 * TIME_DAY;

    /**
     * Twelve 30-day months make 360 days, or 31,104,000,000 ms, which is beyond int range.
     */
    public final static long TIME_YEAR = 12 * TIME_MONTH;
}
