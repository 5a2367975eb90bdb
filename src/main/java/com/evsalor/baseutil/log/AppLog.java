package com.evsalor.baseutil.log;

import android.util.Log;

/**
 * Debug log used by the views; hands on to android.util.Log.
 */
public class AppLog {

    public static void d(String tag, String msg) {
        // Debug level; the tag and message are passed on unchanged.
        Log.d(tag, msg);
    }
}
