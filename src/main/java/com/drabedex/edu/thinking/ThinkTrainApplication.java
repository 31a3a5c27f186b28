package com.drabedex.edu.thinking;

import android.app.Application;

import com.drabedex.module.common.utils.AppContextUtils;
import com.drabedex.module.common.utils.PrefsHelper;

import org.litepal.LitePal;

/***
 * ThinkTrainApplication: sets up the app context, the preferences and the database
 ***/
public class ThinkTrainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextUtils.init(this);
        PrefsHelper.init(this);
        LitePal.initialize(this);
    }
}
