/*
 * Logs at debug, info or error level to Logcat and passes the same line, prefixed with its tag, to
 * the external log listener, which is looked up again on each call.
 */
package com.dravanex.qnble.utils;

import android.util.Log;

/**
 * SDK logging: each line goes to Logcat and to the external log listener, if one is set.
 */
public class QNLogUtils {
    private static final String DEFAULT_TAG = "QNSdk";

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" for Logcat.
        Log.d(tag, String.valueOf(msg));
        external(tag, msg);
    }

    public static void logAndWrite(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        external(tag, msg);
    }

    public static void logAndWrite(String tag, String msg, String detail) {
        // The detail is appended with no separator.
        logAndWrite(tag, msg + detail);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        external(tag, msg);
    }

    public static void companyLog(String tag, String msg) {
        log(tag, msg);
    }

    private static void external(String tag, String msg) {
        QNExternalLogListener listener = QNExternalLogManager.getInstance().getQnExternalLogListener();
        if (listener != null) {
            // The listener gets "tag: msg", for example "QNSdk: hello".
            listener.onExternalLog(tag + ": " + msg);
        }
    }
}
