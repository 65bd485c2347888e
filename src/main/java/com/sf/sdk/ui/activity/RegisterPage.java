/*
 * Runs email registration. An EmailVerifyFragment in "register" mode collects email, password and
 * captcha, and onSubmit stores them in fields. submitRegister sends them, with the device id, to
 * UserApi.registerWithEmail. Success closes the page, saves the email credentials and passes the
 * new user to SdkManager as a login; failure is reported through SdkManager.notifyLoginFailed.
 * onRegisterBack leaves for LoginPage in email-first mode.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api2.UserApi;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.FragmentHelper;
import com.sf.sdk.login4.EmailVerifyFragment;
import com.sf.sdk.model.EmailAccount;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.ui.BaseFragmentActivity;
import com.sf.sdk.util2.DeviceInfo;

/**
 * 注册账号页（单独的 Activity）
 */
public class RegisterPage extends BaseFragmentActivity implements EmailVerifyFragment.RegisterListener {

    private EmailVerifyFragment flowFragment;

    /**
     * These are fields rather than locals because the success callback reads email and password
     * again to save them.
     */
    private String email;
    private String password;
    private String captcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flowFragment = getFragment(EmailVerifyFragment.class);
        flowFragment.setAction("register");

        if (savedInstanceState == null) {
            attachFragment(flowFragment);
        }
    }

    @Override
    public void onClose () {
        finish();
    }

    @Override
    public void onSubmit(String email, String password, String captcha) {
        this.email = email;
        this.password = password;
        this.captcha = captcha;
        submitRegister();
    }

    @Override
    public void onRegisterBack() {
        // 打开 Login 页面
        Intent intent = new Intent(RegisterPage.this, LoginPage.class);
        intent.putExtra("sf.enter.email", true);

        // Request code 8002 matches ResetPasswordPage's route to the same email-first LoginPage.
        FragmentHelper.startActivityCompat(this, intent, 8002);
        finish();
    }

    private void submitRegister() {
        showLoadingDialog();
        UserApi.registerWithEmail(RegisterPage.this.email, RegisterPage.this.password,
                RegisterPage.this.captcha,
                DeviceInfo.getDeviceId(),
                new DataCallback<SFUser>() {
                    @Override
                    public void onSuccess(SFUser user) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // The page is finished first, then the credentials are saved and
                                // SdkManager handles the user as a successful login.
                                RegisterPage.this.finish();

                                AccountStore.saveEmailAccount(new EmailAccount(RegisterPage.this.email, RegisterPage.this.password));
                                SdkManager.getInstance().handleLoginSuccess(user);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String message) {
                        Logger2.log("SFSDK", "Register failed. code:" + code + "; message:" + message);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // On failure the page stays open, and the error goes to
                                // SdkManager's login-failure path rather than to a toast.
                                SdkManager.getInstance().notifyLoginFailed(code, message);
                            }
                        });
                    }
                });
    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        if (fragment instanceof EmailVerifyFragment) {
            ((EmailVerifyFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches this activity from the fragment so that a listener call after destruction no
        // longer reaches it.
        if (flowFragment != null) {
            flowFragment.setListener(null);
        }
    }
}
