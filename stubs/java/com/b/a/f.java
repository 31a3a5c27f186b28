// Stand-in for a logging call into an obfuscated third-party library that can't be identified,
// written for this project: the message goes to android.util.Log, formatted when args are given.
package com.b.a;

import android.util.Log;

public final class f {
    private static final String TAG = "ThinkTrain";

    private f() {
    }

    public static void b(String message, Object... args) {
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        Log.d(TAG, String.valueOf(text));
    }
}
