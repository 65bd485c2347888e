/*
 * Runs after a failed init. It reports the failure through SdkManager. If a login was deferred
 * while init ran, it clears that flag and reports the same code and message as a login failure.
 */
package com.sf.sdk.impl;

class InitFailureTask implements Runnable {
    final InitCallback callback;
    final int code;
    final String message;

    InitFailureTask(InitCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        callback.manager.reportInitFailure(code, message);
        if (callback.manager.loginPending) {
            callback.manager.loginPending = false;
            callback.listener.onLoginFailed(code, message);
        }
    }
}
