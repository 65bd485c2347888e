/*
 * Shows a sign-in chooser that hides the button of each disabled login type and wires the rest.
 * The Google, Facebook and visitor buttons call loginWith with types 3, 4 and 1, which runs
 * LoginHelper.login and passes a successful user to the listener. The email and close buttons only
 * notify the listener. The listener field is read at click time, so setListener can be called any
 * time before a click.
 */
package com.sf.sdk.login4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sf.sdk.api.DataCallback;
import com.sf.sdk.callback2.CloseListener;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.LoginHelper;
import com.sf.sdk.login3.LoginTypes;
import com.sf.sdk.ui.BaseDialogFragment;
import com.sf.sdk.util2.PackageUtils;
import com.sf.sdk.util2.UiUtil;

/**
 * 第三方登录界面
 */
public class SocialLoginFragment extends BaseDialogFragment {
    private SocialLoginListener listener;


    /**
     * Failures are silent here; only success reaches the listener, and a success with no listener
     * set does nothing.
     */
    private void loginWith(int loginType) {
        LoginHelper.login(host, loginType, true, new DataCallback<SFUser>() {
            @Override
            public void onSuccess(SFUser sfUser) {
                if (listener != null) {
                    listener.onLoginSuccess(sfUser);
                }
            }

            @Override
            public void onFailed(int code, String reason) {
            }
        });
    }

    public void setListener(SocialLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UiUtil.getResourceId(host, "R.layout.sf_layout_social_login"), container, false);
        View closeButton = UiUtil.findChildView(view, "R.id.sf_login_close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // All four buttons are looked up in every case; those of disabled types are hidden rather
        // than removed.
        TextView googleButton = (TextView) UiUtil.findChildView(view, "R.id.sf_login_with_google");
        TextView facebookButton = (TextView) UiUtil.findChildView(view, "R.id.sf_login_with_facebook");
        TextView visitorButton = (TextView) UiUtil.findChildView(view, "R.id.sf_login_with_visitor");
        TextView emailButton = (TextView) UiUtil.findChildView(view, "R.id.sf_login_with_email");
        // 未启用的登录方式隐藏对应按钮
        if (SdkConfig.getInstance().isGoogleLoginEnabled()) {
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWith(3);
                }
            });
        } else {
            googleButton.setVisibility(View.GONE);
        }
        if (SdkConfig.getInstance().isFacebookLoginEnabled()) {
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 检查Facebook应用是否已安装
                    if (!PackageUtils.isAppInstalled(host, LoginTypes.facebookPackages)) {
                        UiUtil.showToastByKey(host, "R.string.sf_facebook_not_installed");
                        Logger2.warn("SFSDK", "Facebook link failed. The facebook app is not installed.");
                        return;
                    }
                    loginWith(4);
                }
            });
        } else {
            facebookButton.setVisibility(View.GONE);
        }
        if (SdkConfig.getInstance().isVisitorLoginEnabled()) {
            visitorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWith(1);
                }
            });
        } else {
            visitorButton.setVisibility(View.GONE);
        }
        if (SdkConfig.getInstance().isEmailEnabled()) {
            // Only an enabled email button is underlined.
            underlineText(emailButton);
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Email sign-in is left to the listener.
                    if (listener != null) {
                        listener.onEmailLogin();
                    }
                }
            });
        } else {
            emailButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Adds the two outcomes this screen reports besides closing.
     */
    public interface SocialLoginListener extends CloseListener {
        void onLoginSuccess(SFUser user);

        void onEmailLogin();
    }
}
