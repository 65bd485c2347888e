/*
 * Handles the reply to an email code request from EmailVerifyFragment, switching to the host's UI
 * thread before touching views. Both outcomes dismiss the progress dialog. A failure shows a toast
 * keyed by ErrorMessages for the code and message, and leaves the send button enabled for a retry.
 * A success starts the resend countdown, shows the sent toast and reports the email and the
 * fragment's action to AnalyticsManager.
 */
package com.sf.sdk.login4;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.util2.ErrorMessages;
import com.sf.sdk.util2.UiUtil;

class VerifyCallback implements DataCallback<Object> {

    final EmailVerifyFragment fragment;
    final String email;

    VerifyCallback(EmailVerifyFragment fragment, String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public void onFailed(final int code, final String message) {
        Logger2.info("SFSDK", "Email verification code sent failed. code:" + code + "; message:" + message);
        fragment.host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.dismissDialog();
                UiUtil.showToastByKey(fragment.host, ErrorMessages.getMessage(code, message));
            }
        });
    }

    @Override
    public void onSuccess(Object data) {
        Logger2.info("SFSDK", "Email verification code sent successfully");
        fragment.host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.dismissDialog();

                fragment.startCountdown();
                UiUtil.showToastByKey(fragment.host, "R.string.sf_email_sent");

                AnalyticsManager.getInstance().notifyEmailVerify(email, fragment.action);
            }
        });
    }

}
