/*
 * Shows short or long toast messages through the app-wide context from AppContextUtils, so callers
 * pass only the text.
 */
package com.drabedex.module.common.utils;

import android.widget.Toast;

/***
 * ToastUtils
 ***/
public class ToastUtils {
    public static void show(String msg) {
        Toast.makeText(AppContextUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(AppContextUtils.getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
