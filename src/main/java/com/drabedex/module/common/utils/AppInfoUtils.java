/*
 * Reads this app's version name from the package manager.
 */
package com.drabedex.module.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/***
 * AppInfoUtils
 ***/
public class AppInfoUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string instead of throwing when the package lookup fails.
            return "";
        }
    }
}
