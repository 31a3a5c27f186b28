package com.drabedex.module.common.utils;

/***
 * TimeUtils
 ***/
public class TimeUtils {
    /**
     * @return now, in milliseconds
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
