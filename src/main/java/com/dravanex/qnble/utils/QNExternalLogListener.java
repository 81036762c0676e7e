/*
 * Implemented by the app to receive log output and to state how many log files to keep.
 */
package com.dravanex.qnble.utils;

/**
 * Receives every SDK log line; set through QNExternalLogManager.
 */
public interface QNExternalLogListener {
    /**
     * @return how many log files the app wants kept
     */
    int maxFileSave();

    void onExternalLog(String msg);
}
