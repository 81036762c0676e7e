/*
 * Receives a CheckStatus code and its message, with 0 meaning success.
 */
package com.qn.device.listener;

public interface QNResultCallback {
    void onResult(int code, String msg);
}
