/*
 * Passes an error message straight to Android's log under the given tag.
 */
package com.ralbezo.core.booklib.utility;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
