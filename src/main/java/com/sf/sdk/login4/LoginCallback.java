/*
 * Handles the result of an email login started by EmailLoginFragment, moving all work onto the
 * host's UI thread because it touches the fragment's dialog and listener. On success it dismisses
 * the progress dialog, hands the user to SdkManager, saves the credentials captured at submit time
 * through AccountStore and then tells the listener. On failure it logs, dismisses the dialog and
 * reports the code and message to SdkManager without calling the listener.
 */
package com.sf.sdk.login4;

import com.sf.sdk.api.DataCallback;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.EmailAccount;
import com.sf.sdk.store.AccountStore;

class LoginCallback implements DataCallback<SFUser> {

    final EmailLoginFragment fragment;
    final String username;
    final String password;

    LoginCallback(EmailLoginFragment fragment, String username, String password) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onSuccess(final SFUser user) {
        fragment.host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.dismissDialog();

                SdkManager.getInstance().handleLoginSuccess(user);

                AccountStore.saveEmailAccount(new EmailAccount(username, password));

                if (fragment.listener != null) {
                    fragment.listener.onLoginSuccess(user);
                }
            }
        });
    }

    @Override
    public void onFailed(final int code, final String message) {
        Logger2.error("SFSDK", "Email login failed. code:" + code + "; message:" + message);
        fragment.host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.dismissDialog();
                SdkManager.getInstance().notifyLoginFailed(code, message);
            }
        });
    }

}
