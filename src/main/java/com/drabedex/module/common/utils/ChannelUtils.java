package com.drabedex.module.common.utils;

import android.content.Context;

import com.drabedex.edu.BuildConfig;

/***
 * ChannelUtils: the channel this build is for
 ***/
public class ChannelUtils {
    public static String getChannel(Context context) {
        return BuildConfig.FLAVOR;
    }
}
