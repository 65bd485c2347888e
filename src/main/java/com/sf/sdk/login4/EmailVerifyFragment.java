/*
 * Runs one email-verification screen for four flows chosen by action: link_email, register,
 * reset_password and delete_account. onCreateView wires the buttons and then switches on action to
 * set the title, the button texts, the verifyType sent to the server and which fields are
 * required, so setAction must be called with one of those values before the view is created. The
 * send button validates input and calls UserApi.sendEmailCode. Its VerifyCallback dismisses the
 * progress dialog and, on success, starts the 60-second countdown that keeps the button disabled.
 * The submit button validates again, this time including the code, and hands email, password and
 * code to the listener, which makes the final request. The back link and the protocol link reach
 * flow-specific sub-interfaces through instanceof checks.
 */
package com.sf.sdk.login4;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sf.sdk.api2.UserApi;
import com.sf.sdk.callback2.CloseListener;
import com.sf.sdk.login.FragmentHelper;
import com.sf.sdk.ui.BaseDialogFragment;
import com.sf.sdk.util2.UiUtil;

public class EmailVerifyFragment extends BaseDialogFragment {

    // Resend cooldown of 60 seconds, updating the label once per second
    private final CountDownTimer countdownTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onFinish() {
            // When the countdown ends, the send button is enabled again with its normal label.
            resetSendButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label shows whole seconds left by integer division, so 59400 ms remaining shows
            // 59; the format string must take one long argument.
            String countdownFormatString = UiUtil.getStringByName(host, "R.string.sf_email_verify_countdown");
            sendButton.setText(String.format(countdownFormatString, millisUntilFinished / 1000L));
        }
    };
    private EditText emailField;
    private EditText passwordField;
    private EditText codeField;
    private TextView sendButton;
    private VerifyListener listener;
    /**
     * Package-private because VerifyCallback passes it to analytics after a code is sent.
     */
    String action;
    /**
     * Set only by the switch in onCreateView and sent with every code request.
     */
    private String verifyType;
    private CheckBox protocolCheckBox;
    /**
     * Only the delete_account flow changes these two flags: it drops the password requirement and
     * requires the protocol checkbox.
     */
    private boolean passwordRequired = true;
    private boolean protocolRequired = false;

    /**
     * Shows the progress dialog first; VerifyCallback dismisses it and starts the countdown only
     * when the code was sent.
     */
    private void sendVerificationCode() {
        showDefaultDialog();

        String email = emailField.getText().toString();
        UserApi.sendEmailCode(email, verifyType, new VerifyCallback(this, email));
    }

    /**
     * Also cancels the timer, so calling this from onFinish or onDestroyView leaves no pending
     * ticks to update the button.
     */
    private void resetSendButton() {
        sendButton.setEnabled(true);
        sendButton.setText(UiUtil.getStringByName(host, "R.string.sf_email_verify_send"));
        countdownTimer.cancel();
    }

    /**
     * Disables the button before starting, so a code cannot be requested again until onFinish
     * re-enables it.
     */
    final void startCountdown() {
        sendButton.setEnabled(false);
        countdownTimer.start();
    }

    public void setListener(VerifyListener listener) {
        this.listener = listener;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = host;

        int layoutId = UiUtil.getResourceId(context, "R.layout.sf_layout_email_verify");
        View view = inflater.inflate(layoutId, container, false);

        UiUtil.findChildView(view, "R.id.sf_email_verify_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmailVerifyFragment.this.listener != null) {
                    EmailVerifyFragment.this.listener.onClose();
                }
            }
        });

        emailField = (EditText) UiUtil.findChildView(view, "R.id.sf_email_verify_email");
        passwordField = (EditText) UiUtil.findChildView(view, "R.id.sf_email_verify_password");
        codeField = (EditText) UiUtil.findChildView(view, "R.id.sf_email_verify_code");
        sendButton = (TextView) UiUtil.findChildView(view, "R.id.sf_email_verify_send");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentHelper.showIfEmpty(host, emailField, "R.string.sf_email_not_empty")) {
                    return;
                }

                // The password is checked only in flows that need it, so delete_account can send a
                // code while the password field is hidden.
                if (passwordRequired && FragmentHelper.showIfEmpty(host, passwordField, "R.string.sf_password_not_empty")) {
                    return;
                }

                // In delete_account, sending a code also needs the protocol box ticked. The toast
                // is tied to that flow; the other flows never reach this branch because
                // protocolRequired stays false for them.
                if (protocolRequired && !protocolCheckBox.isChecked()) {
                    if ("delete_account".equals(action)) {
                        UiUtil.showToastByKey(context, "R.string.sf_cancel_account_protocol_check");
                    }
                    return;
                }

                sendVerificationCode();
            }
        });

        protocolCheckBox = (CheckBox) UiUtil.findChildView(view, "R.id.sf_email_verify_checkbox");
        TextView titleView = (TextView) UiUtil.findChildView(view, "R.id.sf_email_verify_title");
        TextView descView = (TextView) UiUtil.findChildView(view, "R.id.sf_email_verify_description");
        TextView protocolView = (TextView) UiUtil.findChildView(view, "R.id.sf_email_verify_protocol");

        Button submitButton = (Button) UiUtil.findChildView(view, "R.id.sf_email_verify_action");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentHelper.showIfEmpty(host, emailField, "R.string.sf_email_not_empty")) {
                    return;
                }

                if (passwordRequired && FragmentHelper.showIfEmpty(host, passwordField, "R.string.sf_password_not_empty")) {
                    return;
                }

                // Same order as the send button, with the code check added before the protocol
                // check.
                if (FragmentHelper.showIfEmpty(host, codeField, "R.string.sf_code_not_empty")) {
                    return;
                }

                if (protocolRequired && !protocolCheckBox.isChecked()) {
                    if ("delete_account".equals(action)) {
                        UiUtil.showToastByKey(context, "R.string.sf_cancel_account_protocol_check");
                    }
                    return;
                }

                // In delete_account the password passed on is the text of the hidden field, which
                // is never validated.
                if (listener != null) {
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    String code = codeField.getText().toString();
                    listener.onSubmit(email, password, code);
                }
            }
        });

        TextView backToLoginText = (TextView) UiUtil.findChildView(view, "R.id.sf_email_verify_goto_login");
        backToLoginText.setClickable(true);
        underlineText(backToLoginText);
        backToLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only register and reset_password have a back action, and only when the
                    // listener implements the matching sub-interface; any other combination makes
                    // the click do nothing.
                    if ("register".equals(action) && listener instanceof RegisterListener) {
                        ((RegisterListener) listener).onRegisterBack();
                    } else if ("reset_password".equals(action) && listener instanceof ResetPasswordListener) {
                        ((ResetPasswordListener) listener).onResetBack();
                    }
                }
            }
        });

        // An action outside the four cases leaves verifyType unset and keeps the default layout
        // texts and flags.
        switch (action) {
            case "link_email":
                this.verifyType = "2";
                titleView.setText(UiUtil.getStringByName(context, "R.string.sf_visitor_upgrade_title"));
                submitButton.setText(UiUtil.getStringByName(context, "R.string.sf_submit_btn_txt"));
                backToLoginText.setText(UiUtil.getStringByName(context, "R.string.sf_visitor_upgrade_cancel"));
                // The back link is hidden in this flow, so its click handler never fires here.
                backToLoginText.setVisibility(View.GONE);
                break;
            case "register":
                this.verifyType = "2";
                titleView.setText(UiUtil.getStringByName(context, "R.string.sf_email_signup_title"));
                submitButton.setText(UiUtil.getStringByName(context, "R.string.sf_login_btn_txt"));
                backToLoginText.setText(UiUtil.getStringByName(context, "R.string.sf_login_back_email"));
                break;
            case "reset_password":
                this.verifyType = "1";
                titleView.setText(UiUtil.getStringByName(context, "R.string.sf_reset_password_title"));
                // In this flow the same password field serves as the new password.
                passwordField.setHint(UiUtil.getStringByName(context, "R.string.sf_hint_password_new"));
                submitButton.setText(UiUtil.getStringByName(context, "R.string.sf_submit_btn_txt"));
                backToLoginText.setText(UiUtil.getStringByName(context, "R.string.sf_reset_password_back"));
                break;
            case "delete_account":
                this.verifyType = "0";
                this.passwordRequired = false;
                this.protocolRequired = true;
                descView.setVisibility(View.VISIBLE);
                // The protocol row is shown by making protocolView's parent visible, so everything
                // in that container appears together.
                ViewGroup protocolWrapper = (ViewGroup) protocolView.getParent();
                protocolWrapper.setVisibility(View.VISIBLE);
                passwordField.setVisibility(View.GONE);
                backToLoginText.setVisibility(View.GONE);
                titleView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_title"));
                descView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_email_desc"));
                submitButton.setText(UiUtil.getStringByName(context, "R.string.sf_submit_btn_txt"));

                String protocolFormat = UiUtil.getStringByName(context, "R.string.sf_cancel_account_protocol_prefix");
                String protocol = UiUtil.getStringByName(context, "R.string.sf_cancel_account_protocol");
                String text = String.format(protocolFormat, protocol);
                int start = text.indexOf(protocol);
                SpannableString spannableProtocol = new SpannableString(text);
                spannableProtocol.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Tapping the protocol text reports the current checkbox state to a
                        // DeleteAccountListener.
                        if ("delete_account".equals(action) && listener instanceof DeleteAccountListener) {
                            ((DeleteAccountListener) listener).onDeleteAccount(protocolCheckBox.isChecked());
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // linkColor must be set before super.updateDrawState, which applies it as
                        // the text colour and underlines the span.
                        ds.linkColor = UiUtil.getColorByName(context, "R.color.sf_btn_protocol_color");
                        super.updateDrawState(ds);
                    }
                }, start, spannableProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                protocolView.setText(spannableProtocol);
                // A transparent highlight stops a tap from painting a coloured background over the
                // link.
                protocolView.setHighlightColor(Color.TRANSPARENT);
                // Without LinkMovementMethod, the TextView would not pass touches on to the
                // ClickableSpan.
                protocolView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timer here stops ticks from writing to a button whose view has been
        // destroyed.
        resetSendButton();
    }

    /**
     * Base callback for submit and close; flows with extra links use the sub-interfaces below.
     */
    public interface VerifyListener extends CloseListener {
        void onSubmit(String email, String password, String code);
    }

    public interface RegisterListener extends VerifyListener {
        void onRegisterBack();
    }

    public interface ResetPasswordListener extends VerifyListener {
        void onResetBack();
    }

    public interface DeleteAccountListener extends VerifyListener {
        void onDeleteAccount(boolean agree);
    }

}
