/*
 * Drives linking a visitor account to a lasting login. It starts at the tips page when opened with
 * "sf.enter.visitor" true, otherwise at the social-link page. The tips page leads to linking or to
 * switching accounts, and the link page's email choice opens an EmailVerifyFragment in
 * "link_email" mode. The verified email, password and code are kept in fields and sent by
 * submitLink to UserApi.upgradeAccount. Success marks the link page as linked, saves the email
 * credentials and hands the linked user to SdkManager; failure goes to
 * SdkManager.notifyLinkFailed.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api2.UserApi;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login4.EmailVerifyFragment;
import com.sf.sdk.login4.SocialLinkFragment;
import com.sf.sdk.login4.VisitorTipsFragment;
import com.sf.sdk.model.EmailAccount;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.ui.BaseFragmentActivity;
import com.sf.sdk.util2.UiUtil;

/**
 * Visitor 登录后的账号绑定页面
 * 包含：
 *     1. 账号绑定
 *     2. 账号切换，切换成跟其他平台登录的账号
 */
public class LinkPage extends BaseFragmentActivity implements VisitorTipsFragment.VisitorTipsListener, SocialLinkFragment.SocialLinkListener, EmailVerifyFragment.VerifyListener {
    /**
     * Kept as fields so the async callback in submitLink reads the submitted values, including
     * when it saves the credentials after success.
     */
    private String email;
    private String password;
    private String code;

    private EmailVerifyFragment accountFlow;
    private SocialLinkFragment linkFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VisitorTipsFragment tipsFragment = getFragment(VisitorTipsFragment.class);
        // The same tips fragment class as LoginPage uses, but with setLinked(true) here instead of
        // false.
        tipsFragment.setLinked(true);

        linkFragment = getFragment(SocialLinkFragment.class);

        accountFlow = getFragment(EmailVerifyFragment.class);
        accountFlow.setAction("link_email");

        Intent intent = getIntent();
        boolean fromVisitor = intent.getBooleanExtra("sf.enter.visitor", false);
        if (savedInstanceState == null) {
            // 从 Visitor 进入时先显示提示页，否则直接显示绑定页
            if (fromVisitor) {
                attachFragment(tipsFragment);
            } else {
                attachFragment(linkFragment);
            }
        }
    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        if (fragment instanceof VisitorTipsFragment) {
            ((VisitorTipsFragment) fragment).setListener(this);
        } else if (fragment instanceof SocialLinkFragment) {
            ((SocialLinkFragment) fragment).setListener(this);
        } else if (fragment instanceof EmailVerifyFragment) {
            ((EmailVerifyFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onClose () {
        finish();
    }

    @Override
    public void onLinkAccount() {
        attachFragment(linkFragment);
    }

    @Override
    public void onEmailClicked() {
        // 显示 输入 Email 的界面
        attachFragment(accountFlow);
    }

    @Override
    public void onSubmit(String email, String password, String code) {
        this.email = email;
        this.password = password;
        this.code = code;
        submitLink ();
    }

    private void submitLink() {
        // A missing current user stops the flow with a toast, before any loading dialog or
        // analytics event.
        final SFUser user = SdkManager.getInstance().getCurrentUser();
        if (user == null) {
            UiUtil.showToastByKey(this, "R.string.sf_user_not_login");
            return;
        }

        showLoadingDialog();
        // The value 2 passed here matches the markLinked(2) call made on success.
        AnalyticsManager.getInstance().notifyLinkBegin(2, user);

        UserApi.upgradeAccount(user, LinkPage.this.email, LinkPage.this.password, LinkPage.this.code, new DataCallback<SFUser>() {
            @Override
            public void onSuccess(SFUser linkedUser) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();

                        // Pops the email verification page off the back stack before marking the
                        // link page, so the user lands back on the link page, which is then marked
                        // with the same value 2.
                        if (linkFragment != null) {
                            fragmentManager.popBackStack();
                            linkFragment.markLinked(2);
                        }

                        AccountStore.saveEmailAccount(new EmailAccount(LinkPage.this.email, LinkPage.this.password));
                        SdkManager.getInstance().handleLinkSuccess(linkedUser);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger2.log("SFSDK", "Link account failed. code:"+code+"; message:"+message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // Failure leaves the page open and only reports the code and message to
                        // SdkManager; no toast is shown here.
                        SdkManager.getInstance().notifyLinkFailed(code, message);
                    }
                });
            }
        });
    }

    @Override
    public void onSwitchAccount() {
        // 切换到登录账号界面
        SdkManager.getInstance().login(LinkPage.this);

        // Starts the login flow with this activity, then closes the link page.
        finish();
    }
}
