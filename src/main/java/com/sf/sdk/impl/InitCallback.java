/*
 * Receives the answer to the SDK init request and updates SdkManager's init flags, then posts the
 * rest of the work through UiUtil.postTask. On success it sets initialized and clears
 * initializing. On failure it only clears initializing.
 */
package com.sf.sdk.impl;

import android.app.Activity;

import com.sf.sdk.GameEventListener;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.config.AppConfig;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.util2.UiUtil;

class InitCallback implements DataCallback<AppConfig> {

    final SdkManager manager;
    final Activity activity;
    final GameEventListener listener;

    InitCallback(SdkManager manager, Activity activity, GameEventListener callback) {
        this.manager = manager;
        this.activity = activity;
        this.listener = callback;
    }

    @Override
    public void onSuccess(AppConfig data) {
        manager.initialized = true;
        manager.initializing = false;
        UiUtil.postTask(new InitSuccessTask(this, data));
    }

    @Override
    public void onFailed(final int code, final String message) {
        // initialized stays false, so a later init call passes initWithConfig's check and can send
        // a new request.
        manager.initializing = false;
        Logger2.logError("SFSDK", "Sdk init failed. code:" + code + "; message:" + message);
        UiUtil.postTask(new InitFailureTask(this, code, message));
    }
}
