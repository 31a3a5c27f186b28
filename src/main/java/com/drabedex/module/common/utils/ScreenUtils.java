/*
 * Reports the screen width in pixels, read from the given context's display metrics.
 */
package com.drabedex.module.common.utils;

import android.content.Context;

/***
 * ScreenUtils
 ***/
public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
