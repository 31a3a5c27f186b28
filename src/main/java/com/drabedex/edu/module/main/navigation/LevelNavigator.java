package com.drabedex.edu.module.main.navigation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.drabedex.module.common.utils.ToastUtils;

/**
 * Ends a level: the answer screen saves the pass on GAME_FINISHED, then closes.
 */
public class LevelNavigator {
    public static final String ACTION_GAME_FINISHED = "com.drabedex.edu.GAME_FINISHED";

    public static void openResult(final Activity activity, Fragment fragment) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(ACTION_GAME_FINISHED);
        intent.setPackage(activity.getPackageName());
        // The result receiver runs after every registered receiver, so the pass is saved before
        // the answer screen goes.
        activity.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ToastUtils.show("恭喜你,闯关成功!");
                activity.finish();
            }
        }, null, Activity.RESULT_OK, null, null);
    }
}
