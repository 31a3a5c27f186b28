/*
 * Writes debug lines to the Android log under one fixed tag, and a null message is logged as the
 * text "null".
 */
package com.drabedex.module.common.utils;

import android.util.Log;

/***
 * LogUtils
 ***/
public class LogUtils {
    private static final String TAG = "ThinkTrain";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
