/*
 * Runs account cancellation as a three-step dialog: conditions, then agreement, then a final
 * notice. onCreate sets the layout and bindViews finds the views, wires the listeners, sets
 * viewsReady and renders the current step. The confirm button moves step forward and calls
 * refreshViews; on the last step it closes with a positive result. show always restarts at step 1.
 * closeDialog dismisses first and then reports to the callback, so one Callback instance sees both
 * the link tap and the final outcome.
 */
package com.sf.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sf.sdk.core.R;
import com.sf.sdk.callback2.CloseListener;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.util2.UiUtil;

public class CancelAccountDialog extends Dialog {
	/**
	 * Holds 1 (conditions), 2 (agreement) or 3 (final notice); show sets it to 1 and the confirm
	 * listener moves it forward.
	 */
	private int step = 1; // cancel account step

	private TextView titleView;
	private TextView contentView;
	private TextView protocolView;
	private CheckBox agreeCheckBox;
	private TextView    cancelView;
	private TextView    confirmView;
	private Callback callback;
	/**
	 * refreshViews reads the view fields, which stay null until bindViews runs on first creation,
	 * so show checks this before rendering.
	 */
	private boolean viewsReady = false;

	/**
	 * onProceed fires when the protocol link in step 2 is tapped. onClosed receives true only from
	 * the confirm button in step 3, and false from the close or cancel buttons.
	 */
	public interface Callback extends CloseListener {
		void onProceed();
		void onClosed(boolean confirmed);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public CancelAccountDialog(@NonNull Context context) {
		super(context, R.style.SFDialog);
	}

	private void refreshViews() {

		Context context = getContext();
		// Each step starts unchecked, so the user has to tick the box again before confirm is
		// enabled in steps 1 and 2.
		this.agreeCheckBox.setChecked(false);


		switch (this.step) {
			case 1: /* check for conditions */
				// Confirm stays disabled until the checkbox listener enables it.
				this.confirmView.setEnabled(false);
				this.titleView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_conditions_title"));
				this.contentView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_conditions_content"));
				this.protocolView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_conditions_meet"));
				this.confirmView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_next"));
				break;

			case 2: /* agreement */
				this.confirmView.setEnabled(false);
				this.titleView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_agreement_title"));
				this.contentView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_agreement_content"));
				this.protocolView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_conditions_meet"));
				String agreeText = UiUtil.getStringByName(context,"R.string.sf_cancel_account_agreement_agree");
				String protocolText = UiUtil.getStringByName(context, "R.string.sf_cancel_account_protocol");
				this.confirmView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_next"));

				// agreeText is a format string that receives protocolText. The clickable span runs
				// from the first occurrence of protocolText to the end of the string: if content
				// is 20 characters long and protocolText starts at 14, characters 14 to 19 are
				// clickable.
				String content = String.format(agreeText, protocolText);
				int start = content.indexOf(protocolText);
				SpannableString spannableString = new SpannableString(content);
				spannableString.setSpan(new ClickableSpan() {

					@Override
					public void onClick(@NonNull View widget) {
						if (CancelAccountDialog.this.callback != null) {
							CancelAccountDialog.this.callback.onProceed();
						}
					}

					@Override
					public void updateDrawState(@NonNull TextPaint ds) {
						// linkColor must be set before super.updateDrawState, because the base
						// ClickableSpan copies linkColor into the paint color.
						ds.linkColor = UiUtil.getColorByName(context, "R.color.sf_btn_protocol_color");
						super.updateDrawState(ds);
					}
				}, start, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


				protocolView.setText(spannableString);
				// LinkMovementMethod is needed for the ClickableSpan to receive taps, and the
				// transparent highlight stops a colored block from showing when the link is
				// pressed.
				protocolView.setHighlightColor(Color.TRANSPARENT);
				protocolView.setMovementMethod(LinkMovementMethod.getInstance());
				break;

			case 3: /* final notice */
				// The final notice has no checkbox gate, so confirm is enabled right away; the
				// checkbox listener also ignores step 3.
				this.confirmView.setEnabled(true);
				this.titleView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_notice_title"));
				this.contentView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_notice_content"));
				this.cancelView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_notice_giveup"));
				this.confirmView.setText(UiUtil.getStringByName(context, "R.string.sf_cancel_account_notice_agree"));

				// Step 3 brings in the give-up button and hides the container that holds the
				// protocol text.
				this.cancelView.setVisibility(View.VISIBLE);
				((ViewGroup)this.protocolView.getParent()).setVisibility(View.GONE);
				break;
		}

		// Undoes the step 3 layout. This matters when show resets an already used dialog back to
		// step 1.
		if (this.step == 1 || this.step == 2) {
			this.cancelView.setVisibility(View.GONE);
			((ViewGroup)this.protocolView.getParent()).setVisibility(View.VISIBLE);
		}
	}

	private void bindViews(Window window) {
		if (window == null) {
			return;
		}

		AppInfo.applyWindowFlags(window);

		View closeBtn = UiUtil.findWindowView(window, "R.id.sf_cancel_account_close");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog(false);
			}
		});

		this.titleView = (TextView) UiUtil.findWindowView(window, "R.id.sf_cancel_account_title");
		this.contentView = (TextView) UiUtil.findWindowView(window, "R.id.sf_cancel_account_content");
		this.agreeCheckBox = (CheckBox) UiUtil.findWindowView(window, "R.id.sf_cancel_account_checkbox");
		this.protocolView = (TextView) UiUtil.findWindowView(window, "R.id.sf_cancel_account_protocol");
		this.cancelView = (TextView) UiUtil.findWindowView(window, "R.id.sf_cancel_account_cancel");
		this.confirmView = (TextView) UiUtil.findWindowView(window, "R.id.sf_cancel_account_confirm");

		this.agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// In step 3 confirm must stay enabled whatever the checkbox state.
				if (CancelAccountDialog.this.step != 3) {
					CancelAccountDialog.this.confirmView.setEnabled(isChecked);
				}
			}
		});

		this.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog(false);
			}
		});

		this.confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps 1 and 2 move forward and re-render. Any other value, which is step 3 in
				// practice, closes with true.
				switch (step) {
					case 1:
						/* check for conditions done */
						step = 2;
						refreshViews();
						break;

					case 2:
						/* agreement done */
						step = 3;
						refreshViews();
						break;

					default:
						closeDialog(true);
						break;
				}
			}
		});

		this.viewsReady = true;

		refreshViews();
	}

	/**
	 * super.dismiss is used directly, and dismissal happens before the callback so the listener
	 * sees the dialog already closed.
	 */
	public void closeDialog(boolean proceedAccount) {
		super.dismiss();
		if (this.callback != null) {
			this.callback.onClosed(proceedAccount);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(UiUtil.getResourceId(getContext(), "R.layout.sf_layout_dialog_cancel_account"));
		bindViews(getWindow());
		// Back press and outside touches are ignored, so the dialog closes only through the close
		// button, the cancel button or the final confirm.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		// On the first show the views are not yet bound. Here onCreate's bindViews renders step 1,
		// while later shows re-render here.
		this.step = 1;

		if (this.viewsReady) {
			refreshViews();
		}

		super.show();
	}
}
