/*
 * Shows an email login form whose links and close button delegate to an EmailLoginListener and
 * whose login button sends the credentials to UserApi. Once both fields pass the empty checks,
 * submitLogin shows the progress dialog, records the login start with AnalyticsManager and calls
 * loginWithEmail with the device id. A LoginCallback created for each attempt carries the typed
 * username and password and reports the result through this fragment's listener field. Each time
 * the fragment resumes, the fields are prefilled from the email account saved in AccountStore.
 */
package com.sf.sdk.login4;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api2.UserApi;
import com.sf.sdk.callback2.CloseListener;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.login.FragmentHelper;
import com.sf.sdk.model.EmailAccount;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.ui.BaseDialogFragment;
import com.sf.sdk.util2.DeviceInfo;
import com.sf.sdk.util2.UiUtil;

public class EmailLoginFragment extends BaseDialogFragment {

    /**
     * Package-private so that LoginCallback can call onLoginSuccess on it.
     */
    EmailLoginListener listener;
    private EditText usernameField;
    private EditText passwordField;

    /**
     * Reads both fields, so it may run only after the view exists; LoginCallback dismisses the
     * dialog shown here on either outcome.
     */
    private void submitLogin() {
        showDefaultDialog();

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        AnalyticsManager.getInstance().notifyLoginBegin(2);
        UserApi.loginWithEmail(username, password, DeviceInfo.getDeviceId(), new LoginCallback(this, username, password));
    }

    public void setListener(EmailLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = UiUtil.getResourceId(host, "R.layout.sf_layout_email_login");
        View view = inflater.inflate(layoutId, container, false);

        UiUtil.findChildView(view, "R.id.sf_email_login_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        usernameField = (EditText) UiUtil.findChildView(view, "R.id.sf_email_login_username");

        passwordField = (EditText) UiUtil.findChildView(view, "R.id.sf_email_login_password");
        passwordField.setTypeface(Typeface.DEFAULT);

        TextView createAccountText = (TextView) UiUtil.findChildView(view, "R.id.sf_email_create");
        underlineText(createAccountText);
        createAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateAccount();
                }
            }
        });

        TextView forgetText = (TextView) UiUtil.findChildView(view, "R.id.sf_email_forget");
        underlineText(forgetText);
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForgotPassword();
                }
            }
        });

        TextView gotoSocialText = (TextView) UiUtil.findChildView(view, "R.id.sf_email_goto_social");
        underlineText(gotoSocialText);

        // The social link appears only when SdkConfig reports valid platforms; otherwise it is
        // removed from the layout.
        if (SdkConfig.getInstance().hasValidPlatforms()) {
            gotoSocialText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGotoSocial();
                    }
                }
            });
        } else {
            gotoSocialText.setVisibility(View.GONE);
        }

        Button loginButton = (Button) UiUtil.findChildView(view, "R.id.sf_email_btn_login");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns on the first check that reports an empty field, so the password is
                // checked only once the username passes, and no request is sent for incomplete
                // input.
                if (FragmentHelper.showIfEmpty(host, usernameField, "R.string.sf_email_not_empty")) {
                    return;
                }
                if (FragmentHelper.showIfEmpty(host, passwordField, "R.string.sf_password_not_empty")) {
                    return;
                }

                submitLogin();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Runs after onCreateView, so both fields exist. A stored account overwrites their text
        // each time the fragment resumes; with none saved, the fields keep what they hold.
        EmailAccount emailAccount = AccountStore.getEmailAccount();
        if (emailAccount != null) {
            usernameField.setText(emailAccount.getUsername());
            passwordField.setText(emailAccount.getPassword());
        }
        super.onResume();
    }

    public interface EmailLoginListener extends CloseListener {

        void onForgotPassword();

        void onCreateAccount();

        void onGotoSocial();

        /**
         * Called by LoginCallback after SdkManager has handled the login and the account has been
         * saved.
         */
        void onLoginSuccess(SFUser user);

    }

}
