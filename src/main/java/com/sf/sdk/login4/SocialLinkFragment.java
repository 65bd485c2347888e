/*
 * Shows a dialog for linking the current account to other sign-in types. onCreateView hides the
 * buttons of disabled types, wires the rest and calls loadLinkedState, which loads accounts behind
 * a loading dialog and then greys out each button whose type SdkManager reports. A successful link
 * through LoginHelper calls markLinked, which adds the type to the set and runs updateLinkedState
 * again. Here the Google, Facebook and email buttons map to types 3, 4 and 2.
 */
package com.sf.sdk.login4;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.sf.sdk.api.DataCallback;
import com.sf.sdk.callback2.CloseListener;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.LoginHelper;
import com.sf.sdk.login3.LoginTypes;
import com.sf.sdk.ui.BaseDialogFragment;
import com.sf.sdk.util2.PackageUtils;
import com.sf.sdk.util2.UiUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * 第三方账号关联界面
 */
public class SocialLinkFragment extends BaseDialogFragment {
    private TextView googleButton;
    private TextView facebookButton;
    private TextView emailButton;
    private SocialLinkListener listener;
    /**
     * Text color for linked buttons, read in onCreateView before any state update uses it.
     */
    private int linkedColor;

    /**
     * Maps type 3 to the Google button, 4 to Facebook and 2 to email; each matching button is
     * disabled, recolored and relabeled. Types not in the set leave their buttons unchanged,
     * nothing is ever re-enabled, and other values are ignored.
     */
    private void updateLinkedState(Collection<Integer> types) {
        //判断一下Context是否可用
        Context context = getContext();
        // The load or link callback can arrive when the fragment has no context or is no longer
        // added, so the update is dropped then; an empty set has nothing to mark.
        if (context == null || !isAdded() || types.isEmpty()) {
            return;
        }
        if (types.contains(3)) {
            googleButton.setEnabled(false);
            googleButton.setTextColor(linkedColor);
            googleButton.setText(UiUtil.getStringByName(context, "R.string.sf_link_done_google"));
        }
        if (types.contains(4)) {
            facebookButton.setEnabled(false);
            facebookButton.setTextColor(linkedColor);
            facebookButton.setText(UiUtil.getStringByName(context, "R.string.sf_link_done_facebook"));
        }
        if (types.contains(2)) {
            emailButton.setEnabled(false);
            emailButton.setTextColor(linkedColor);
            emailButton.setText(UiUtil.getStringByName(context, "R.string.sf_link_done_email"));
        }
    }

    private void linkAccount(final int type) {
        // Failure is silent. On success only the clicked type is marked, so linking with 4
        // disables just the Facebook button.
        LoginHelper.linkAccount(host, type, true, new DataCallback<SFUser>() {
            @Override
            public void onSuccess(SFUser sfUser) {
                markLinked(type);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    private void loadLinkedState() {
        showDefaultDialog();
        // The loaded list is not used directly; the linked state comes from SdkManager's account
        // types once loading completes. Dismissing comes first, so the loading dialog closes even
        // when updateLinkedState returns early.
        SdkManager.getInstance().loadAccounts(new Consumer<List<SFAccount>>() {
            @Override
            public void accept(List<SFAccount> sfAccounts) {
                // 加载玩家账号完成
                dismissDialog();
                updateLinkedState(SdkManager.getInstance().getAccountTypes());
            }
        });
    }


    /**
     * Public, so code outside this class can also mark a type as linked.
     */
    public void markLinked(int type) {
        Set<Integer> types = SdkManager.getInstance().getAccountTypes();
        // Adds to the set returned by SdkManager before the update; adding a type already present
        // changes nothing.
        types.add(type);// 本地处理连接过的账号
        updateLinkedState(types);
    }

    public void setListener(SocialLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read first because updateLinkedState, reached from the load callback, uses it.
        linkedColor = UiUtil.getColorByName(host, "R.color.sf_btn_linked_color");

        View view = inflater.inflate(UiUtil.getResourceId(host, "R.layout.sf_layout_social_link"), container, false);

        View closeButton = UiUtil.findChildView(view, "R.id.sf_link_close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // All three buttons are assigned here, before loadLinkedState runs at the end, so its
        // callback finds them set.
        googleButton = (TextView) UiUtil.findChildView(view, "R.id.sf_link_with_google");
        facebookButton = (TextView) UiUtil.findChildView(view, "R.id.sf_link_with_facebook");
        emailButton = (TextView) UiUtil.findChildView(view, "R.id.sf_link_with_email");

        // 第三方平台是否启用
        if (SdkConfig.getInstance().isGoogleLoginEnabled()) {
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkAccount(3);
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
                        Logger2.warn("SFSDK", "Facebook login failed. The facebook app is not installed.");
                        return;
                    }
                    linkAccount(4);
                }
            });
        } else {
            facebookButton.setVisibility(View.GONE);
        }
        if (SdkConfig.getInstance().isEmailEnabled()) {
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Email linking is not done in this class; it is handed to the listener.
                    if (listener != null) {
                        listener.onEmailClicked();
                    }
                }
            });
        } else {
            emailButton.setVisibility(View.GONE);
        }

        // 请求加载关联账号的状态
        loadLinkedState();
        return view;
    }

    public interface SocialLinkListener extends CloseListener {
        void onEmailClicked();
    }
}
