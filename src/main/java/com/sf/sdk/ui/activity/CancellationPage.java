/*
 * Hosts the account-deletion flow around an EmailVerifyFragment in "delete_account" mode,
 * listening to it and to a CancelAccountDialog. onDeleteAccount shows the confirmation dialog, and
 * onProceed from that dialog only opens the protocol text. onSubmit sends the cancellation through
 * UserApi with the email and code. On success, a result dialog shows the returned time range with
 * both times colored. Dismissing that dialog finishes the page and tells SdkManager the account
 * was deleted.
 */
package com.sf.sdk.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.api.DataCallback;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api2.UserApi;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.CancelAccountDialog;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.login4.EmailVerifyFragment;
import com.sf.sdk.model.TimeRange;
import com.sf.sdk.ui.BaseFragmentActivity;
import com.sf.sdk.util2.DateFormatUtil;
import com.sf.sdk.util2.ErrorMessages;
import com.sf.sdk.util2.UiUtil;

import java.util.TimeZone;

/**
 * 注销账号详情页
 */

public class CancellationPage extends BaseFragmentActivity implements EmailVerifyFragment.DeleteAccountListener, CancelAccountDialog.Callback {

    private EmailVerifyFragment accountFlow;

    /**
     * Created on the first onDeleteAccount and reused afterwards, with this activity as its
     * callback.
     */
    private CancelAccountDialog confirmDialog;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is configured on every create, including after recreation, but attached
        // only on a fresh start.
        accountFlow = getFragment(EmailVerifyFragment.class);
        accountFlow.setAction("delete_account");

        if (savedInstanceState == null) {
            attachFragment(accountFlow);
        }
    }

    @Override
    public void onClose () {
        finish();
    }

    @Override
    public void onDeleteAccount (boolean agree) {
        if (confirmDialog == null) {
            confirmDialog = new CancelAccountDialog(activity);
            confirmDialog.setCallback(this);
        }
        confirmDialog.show();
    }

    @Override
    public void onProceed () {
        // 查看注销协议
        ConfirmDialog protocolDialog = new ConfirmDialog(activity, UiUtil.getStringByName(activity, "R.string.sf_cancel_account_protocol_title"), UiUtil.getStringByName(activity, "R.string.sf_cancel_account_protocol_content"));
        protocolDialog.showWithOptions(false, true);
    }

    @Override
    public void onClosed (boolean confirmed) {
        // DO NOTHING
    }

    @Override
    public void onSubmit (String email, String password, String code) {
        // Requires a logged-in user; otherwise it shows a toast and sends nothing.
        SFUser user = SdkManager.getInstance().getCurrentUser();
        if (user == null) {
            UiUtil.showToastByKey(this, "R.string.sf_user_not_login");
            return;
        }

        // 取消帐号逻辑
        showLoadingDialog();
        UserApi.cancelAccount(user, email, code, new DataCallback<TimeRange>() {
            @Override
            public void onSuccess (TimeRange timeRange) {
                // Both outcomes are posted through UiUtil.postTask, and both dismiss the loading
                // dialog opened before the call.
                UiUtil.postTask(new Runnable() {
                    @Override
                    public void run () {
                        dismissLoading();
                        // 显示成功提示
                        showCancelResult(timeRange);
                        AnalyticsManager.getInstance().notifyDeleted(timeRange);
                    }
                });
            }

            @Override
            public void onFailed (final int code, String message) {
                UiUtil.postTask(new Runnable() {
                    @Override
                    public void run () {
                        dismissLoading();
                        UiUtil.showToast(activity, ErrorMessages.getMessage(code, message));
                    }
                });
            }
        });
    }


    /**
     * Formats start and end in the device's default time zone as "yyyy-MM-dd HH:mm", inserts them
     * into the success string and renders it as HTML. It then colors each time where it first
     * occurs in the rendered text. Example: that pattern gives 16-character times, so a begin time
     * found at index 10 gets a span over [10, 26).
     */
    private void showCancelResult (TimeRange timeRange) {
        try {
            int textColor = UiUtil.getColorByName(activity, "R.color.sf_primary_text");

            TimeZone timeZone = TimeZone.getDefault();
            String beginTime = DateFormatUtil.format(timeZone, "yyyy-MM-dd HH:mm", timeRange.getStart());
            String endTime = DateFormatUtil.format(timeZone, "yyyy-MM-dd HH:mm", timeRange.getEnd());

            String title = UiUtil.getStringByName(activity, "R.string.sf_cancel_account_success_title");
            // 因为需要对特定的字加色，所以这里呢就以前面的时间段为参照。
            String desc = String.format(UiUtil.getStringByName(activity, "R.string.sf_cancel_account_success_content"), beginTime, endTime);

            Spannable builder = new SpannableString(HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_LEGACY));
            // If a formatted time is not found in the rendered text, indexOf returns -1 and
            // setSpan throws, which lands in the catch below.
            if (beginTime != null && !beginTime.isEmpty()) {
                int start = builder.toString().indexOf(beginTime);
                builder.setSpan(new ForegroundColorSpan(textColor), start, start + beginTime.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (endTime != null && !endTime.isEmpty()) {
                int start = builder.toString().indexOf(endTime);
                builder.setSpan(new ForegroundColorSpan(textColor), start, start + endTime.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ConfirmDialog resultDialog = new ConfirmDialog(activity, title, builder);
            // Closing the page and reporting the deletion both wait until the user dismisses the
            // result dialog.
            resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss (DialogInterface dialog) {
                    finish();
                    SdkManager.getInstance().onAccountDeleted();
                }
            });
            resultDialog.showWithOptions(false, true);
        } catch (Exception ex) {
            // Any failure while building the dialog still reports the deletion to SdkManager, with
            // no dialog shown.
            SdkManager.getInstance().onAccountDeleted();
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttachFragment (@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        super.onAttachFragment(fm, fragment);
        // The listener is bound here, on attach, rather than in onCreate, so a fragment restored
        // by the FragmentManager gets it too.
        if (fragment instanceof EmailVerifyFragment) {
            ((EmailVerifyFragment) fragment).setListener(this);
        }
    }
}
