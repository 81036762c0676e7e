/*
 * Process-wide holder of the one external log listener. Null, the starting value, leaves logging
 * to Logcat only, and a new listener takes effect from the next log line.
 */
package com.dravanex.qnble.utils;

/**
 * Holds the listener that QNLogUtils hands each log line to.
 */
public class QNExternalLogManager {
    private static final QNExternalLogManager INSTANCE = new QNExternalLogManager();
    private QNExternalLogListener qnExternalLogListener;

    public static QNExternalLogManager getInstance() {
        return INSTANCE;
    }

    public QNExternalLogListener getQnExternalLogListener() {
        return qnExternalLogListener;
    }

    public void setQnExternalLogListener(QNExternalLogListener qnExternalLogListener) {
        this.qnExternalLogListener = qnExternalLogListener;
    }
}
