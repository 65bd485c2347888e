/*
 * Entry page of the login flow, which picks its first fragment on a fresh start. It shows the
 * email form when "sf.enter.email" is set or SdkConfig has no valid platforms, the visitor tips
 * page for a guest with no linked accounts, and otherwise the social login page. Fragment
 * callbacks move between these pages or hand off to LinkPage, RegisterPage or ResetPasswordPage,
 * and this page finishes after each hand-off.
 */
package com.sf.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.login.FragmentHelper;
import com.sf.sdk.login4.EmailLoginFragment;
import com.sf.sdk.login4.SocialLoginFragment;
import com.sf.sdk.login4.VisitorTipsFragment;
import com.sf.sdk.ui.BaseFragmentActivity;

/**
 * 登录页面，包含：
 *     1. Visitor 提示及社交登录、邮箱登录
 *     2. 账号注册
 *     3. 取回密码
 */
public class LoginPage extends BaseFragmentActivity implements
        VisitorTipsFragment.VisitorTipsListener, SocialLoginFragment.SocialLoginListener, EmailLoginFragment.EmailLoginListener {

    /**
     * True when opened email-first; it decides whether moving between the email and social pages
     * attaches a new fragment or pops the back stack.
     */
    private boolean emailOnly;
    private SocialLoginFragment socialLoginFragment;
    private EmailLoginFragment loginForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VisitorTipsFragment tipsFragment = getFragment(VisitorTipsFragment.class);
        tipsFragment.setLinked(false);

        socialLoginFragment = getFragment(SocialLoginFragment.class);
        loginForm = getFragment(EmailLoginFragment.class);

        Intent intent = getIntent();
        emailOnly = intent.getBooleanExtra("sf.enter.email", false);

        if (savedInstanceState == null) {
            if (emailOnly || !SdkConfig.getInstance().hasValidPlatforms()) {
                attachFragment(loginForm);
            }else if(SdkManager.getInstance().isGuestWithoutLinks()){
                attachFragment(tipsFragment);
            } else {
                attachFragment(socialLoginFragment);
            }
        }
    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        if (fragment instanceof VisitorTipsFragment) {
            ((VisitorTipsFragment) fragment).setListener(this);
        } else if (fragment instanceof SocialLoginFragment) {
            ((SocialLoginFragment) fragment).setListener(this);
        } else if (fragment instanceof EmailLoginFragment) {
            ((EmailLoginFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onClose () {
        finish();
    }

    @Override
    public void onLinkAccount() {
        Intent intent = new Intent(LoginPage.this, LinkPage.class);
        intent.putExtra("sf.enter.visitor", false);

        FragmentHelper.startActivityCompat(this, intent, 8001);
        finish();
    }

    @Override
    public void onEmailLogin() {
        // In email-first mode the email form is the first page, so returning to it pops the social
        // page; otherwise the form is attached on top.
        if (emailOnly) {
            fragmentManager.popBackStack();
        } else {
            attachFragment(loginForm);
        }
    }

    @Override
    public void onForgotPassword() {
        FragmentHelper.startActivityCompat(this, new Intent(this, ResetPasswordPage.class), 8004);
        finish();
    }

    @Override
    public void onCreateAccount() {
        FragmentHelper.startActivityCompat(this, new Intent(this, RegisterPage.class), 8003);
        finish();
    }

    @Override
    public void onSwitchAccount() {
        attachFragment(socialLoginFragment);
    }

    @Override
    public void onGotoSocial() {
        // Mirror of onEmailLogin: email-first mode attaches the social page over the form, while
        // the default mode pops the email form back to the social page beneath it.
        if (emailOnly) {
            // 切换到 social
            attachFragment(socialLoginFragment);
        } else {
            fragmentManager.popBackStack();
        }
    }

    /**
     * An account type of 1 sends the user straight into LinkPage in visitor mode before this page
     * closes; any other type just closes. Either way the result is RESULT_OK, and finish is posted
     * 100 ms later on the decor view instead of being called immediately.
     */
    public void onLoginSuccess(SFUser user) {
        // 如果是从 Visitor 中过来的，则进入 account 绑定流程
        if (user.getAccountType() == 1) {
            // 进入账号绑定
            Intent intent = new Intent(this, LinkPage.class);
            intent.putExtra("sf.enter.visitor", true);

            FragmentHelper.startActivityCompat(this, intent, 8001);
        }

        setResult(Activity.RESULT_OK);

        // 延迟关闭页面
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }
}
