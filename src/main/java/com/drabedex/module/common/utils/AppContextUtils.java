package com.drabedex.module.common.utils;

import android.content.Context;

/***
 * AppContextUtils: the application context, set once at start
 ***/
public class AppContextUtils {
    private static Context context;

    public static void init(Context context) {
        AppContextUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
