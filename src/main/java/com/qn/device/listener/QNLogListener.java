/*
 * Receives log text as one string per call.
 */
package com.qn.device.listener;

public interface QNLogListener {
    void onLog(String log);
}
