package com.qn.device.out;

import com.qn.device.listener.QNResultCallback;

import java.util.List;

import sdk.core.internal.util.BaseAsyncTask;

public class WifiRegisterTask extends BaseAsyncTask<QNBleApi, String, Void, Boolean> {
    private final QNResultCallback callback;
    private final List<String> registeredMacs;

    public WifiRegisterTask(QNBleApi api, QNResultCallback callback, List<String> registeredMacs) {
        super(api);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected Boolean runInBackground(QNBleApi api, String... params) {
        return false;
    }

    @Override
    protected void applyResult(QNBleApi api, Boolean result) {
    }
}
