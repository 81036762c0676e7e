/*
 * Runs one HTTP registration on a background thread, then applies the outcome on the result side.
 * runInBackground stores mac, and applyResult reads it, so the two must run in that order on the
 * same task. applyResult overwrites the static QNBleApi.lastStatus before calling back with its
 * code and message.
 */
package com.qn.device.out;

import com.dravanex.qnble.utils.QNLogUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import java.io.IOException;
import java.util.List;

import sdk.core.internal.util.BaseAsyncTask;
import sdk.core.internal.util.HttpRequester;

/**
 * Registers a Wi-Fi scale with the server off the main thread. Params: appId, MAC, model id. On the
 * main thread, a success adds the MAC to the list QNBleApi shares and reports OK; a refusal or an
 * unreachable server reports ERROR_REGISTER_DEVICE.
 */
public class WifiRegisterTask extends BaseAsyncTask<QNBleApi, String, Void, Boolean> {
    private final QNResultCallback callback;
    private final List<String> registeredMacs;
    private String mac;

    public WifiRegisterTask(QNBleApi api, QNResultCallback callback, List<String> registeredMacs) {
        super(api);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected Boolean runInBackground(QNBleApi api, String... params) {
        // params needs at least three entries, or indexing throws. The MAC goes into a field
        // because applyResult receives only the Boolean.
        mac = params[1];
        try {
            return HttpRequester.registerDevice(params[0], params[1], params[2]);
        } catch (IOException e) {
            QNLogUtils.logAndWrite("WifiRegisterTask", "注册请求异常：" + e);
            return false;
        }
    }

    @Override
    protected void applyResult(QNBleApi api, Boolean result) {
        if (result) {
            // Skips duplicates, so registering the same scale twice leaves one entry.
            if (!registeredMacs.contains(mac)) {
                registeredMacs.add(mac);
            }
            QNBleApi.lastStatus = CheckStatus.OK;
        } else {
            QNBleApi.lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
        }
        callback.onResult(QNBleApi.lastStatus.getCode(), QNBleApi.lastStatus.getMsg());
    }
}
