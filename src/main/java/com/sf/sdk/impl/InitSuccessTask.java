/*
 * Runs after a successful init. It stores the server's AppConfig as SdkConfig's remote config,
 * then runs onInitComplete with the activity captured when init started.
 */
package com.sf.sdk.impl;

import com.sf.sdk.config.AppConfig;
import com.sf.sdk.init.SdkConfig;

class InitSuccessTask implements Runnable {
    final InitCallback callback;
    final AppConfig data;

    InitSuccessTask(InitCallback callback, AppConfig data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        SdkConfig.getInstance().setRemoteConfig(data);
        callback.manager.onInitComplete(callback.activity);
    }
}
