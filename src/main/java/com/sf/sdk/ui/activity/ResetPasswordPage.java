/*
 * Runs password reset. An EmailVerifyFragment in "reset_password" mode collects email, new
 * password and code; onSubmit stores them, and submitReset sends them to UserApi.resetPassword.
 * Success shows a toast and moves to LoginPage in email-first mode, while failure shows the mapped
 * error message and stays on this page. onResetBack switches to RegisterPage instead.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api2.UserApi;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.FragmentHelper;
import com.sf.sdk.login4.EmailVerifyFragment;
import com.sf.sdk.ui.BaseFragmentActivity;
import com.sf.sdk.util2.ErrorMessages;
import com.sf.sdk.util2.UiUtil;

/**
 * 取回密码页面
 * 包含：输入邮件，提交邮件，验证码验证等
 */
public class ResetPasswordPage extends BaseFragmentActivity implements EmailVerifyFragment.ResetPasswordListener {

    private String email;
    private String newPassword;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configured on every create but attached only on a fresh start; the listener is bound in
        // onAttachFragment.
        EmailVerifyFragment flowFragment = getFragment(EmailVerifyFragment.class);
        flowFragment.setAction("reset_password");
        if (savedInstanceState == null) {
            attachFragment(flowFragment);
        }
    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        if (fragment instanceof EmailVerifyFragment) {
            ((EmailVerifyFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onClose () {
        finish();
    }

    @Override
    public void onSubmit(String email, String newPassword, String code) {
        this.email = email;
        this.newPassword = newPassword;
        this.code = code;

        submitReset();
    }

    /**
     * 打开注册页面
     */
    @Override
    public void onResetBack() {
        // Uses request code 8003, as LoginPage does for the same RegisterPage.
        FragmentHelper.startActivityCompat(this, new Intent(this, RegisterPage.class), 8003);
        finish();
    }

    private void submitReset() {
        showLoadingDialog();
        // The result payload is ignored; only success or failure matters. Both paths dismiss the
        // loading dialog on the UI thread before anything else.
        UserApi.resetPassword(this.email, this.newPassword, this.code, new DataCallback<Object>() {
            @Override
            public void onFailed(final int code, final String message) {
                Logger2.log("SFSDK", "doReset failed. code:" + code + "; message:" + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // The code and the server message go through ErrorMessages.getMessage
                        // before being shown.
                        UiUtil.showToastByKey(activity, ErrorMessages.getMessage(code, message));
                    }
                });
            }

            @Override
            public void onSuccess(Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        UiUtil.showToastByKey(activity, "R.string.sf_reset_password_success");
                        openLogin();
                    }
                });
            }
        });
    }

    /**
     * Opens LoginPage with "sf.enter.email" true, so it starts at the email form, under request
     * code 8002, and then closes this page.
     */
    private void openLogin () {
        // 打开登录页面
        Intent intent = new Intent(this, LoginPage.class);
        intent.putExtra("sf.enter.email", true);

        FragmentHelper.startActivityCompat(this, intent, 8002);
        finish();
    }
}
