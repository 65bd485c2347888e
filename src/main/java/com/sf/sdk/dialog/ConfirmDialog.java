/*
 * Shows a confirm/cancel dialog with content, an optional title and optional button labels.
 * showWithOptions stores cancelable and dismissOnClick before super.show, and onCreate applies
 * them when the dialog is first created. dismissOnClick is read at click time, so later calls
 * still change it, but cancelable and the cancel button's visibility keep their first values. The
 * listener gets onConfirm from the OK button. It gets onCancel from the close button, the cancel
 * button, or a back-press cancel.
 */
package com.sf.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import com.sf.sdk.login.AppInfo;
import com.sf.sdk.core.R;
import com.sf.sdk.util2.UiUtil;

public class ConfirmDialog extends Dialog {
	private final CharSequence title;
	private final CharSequence content;
	private CharSequence okText;
	private CharSequence cancelText;
	private ConfirmListener listener;
	private boolean cancelable;
	/**
	 * Read inside the click handlers, unlike cancelable, which only onCreate uses.
	 */
	private boolean dismissOnClick;

	public ConfirmDialog(Context context, CharSequence content) {
		this(context, null, content);
	}

	public ConfirmDialog(Context context, CharSequence title, CharSequence content) {
		super(context, R.style.SFDialog);
		this.title = title;
		this.content = content;
	}

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	public void showWithOptions(boolean cancelable, boolean dismissOnClick) {
		// Calls made while the dialog is visible are ignored and leave both options unchanged.
		if (isShowing()) {
			return;
		}
		this.cancelable = cancelable;
		this.dismissOnClick = dismissOnClick;
		super.show();
	}

	@Override
	public void dismiss() {
		// Any exception from super.dismiss is printed instead of reaching the caller.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		showWithOptions(true, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Without a window, onCreate returns before setContentView and no listeners are wired.
		if (window == null) {
			return;
		}

		AppInfo.applyWindowFlags(window);

		setContentView(UiUtil.getResourceId(getContext(), "R.layout.sf_layout_dialog_confirm"));
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		// Runs when the dialog is cancelled, for example by back press while cancelable is true.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});

		TextView titleView = (TextView) UiUtil.findWindowView(window, "R.id.sf_confirm_title");
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}

		TextView contentView = (TextView) UiUtil.findWindowView(window, "R.id.sf_confirm_content");
		contentView.setText(content);

		// Keep the content area within the screen height.
		final ViewGroup contentParent = (ViewGroup) contentView.getParent();
		contentParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Resources resources = getContext().getResources();
				int contentHeight = contentView.getMeasuredHeight();
				// Example: with heightPixels 2000, 0.9 gives 1800; if dpToPx(120f) returns 360,
				// maxHeight is 1440.
				int maxHeight = (int) ((resources.getDisplayMetrics().heightPixels * 0.9f) - UiUtil.dpToPx(120f));

				ViewGroup.LayoutParams lp = contentParent.getLayoutParams();
				int oldHeight = lp.height;
				if (contentHeight > maxHeight) {
					// When the content is taller than the limit, clamp it to the maximum height.
					lp.height = maxHeight;
				} else {
					// Below the limit, the parent only grows to fit the content and is never
					// shrunk.
					if (contentParent.getMeasuredHeight() < contentHeight) {
						// Set the content to the correct height.
						lp.height = contentHeight;
					}
				}
				// Only a change relayouts: setting it on every pass would start the next pass.
				if (lp.height != oldHeight) {
					contentParent.setLayoutParams(lp);
				}
			}
		});

		View closeBtn = UiUtil.findWindowView(window, "R.id.sf_confirm_close");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses whatever dismissOnClick says, then reports the close as a cancel.
				dismiss();
				if (listener != null) {
					listener.onCancel();
				}
			}
		});

		TextView cancelView = (TextView) UiUtil.findWindowView(window, "R.id.sf_confirm_cancel");
		if (!TextUtils.isEmpty(cancelText)) {
			cancelView.setText(cancelText);
		}

		TextView okView = (TextView) UiUtil.findWindowView(window, "R.id.sf_confirm_ok");
		if (!TextUtils.isEmpty(okText)) {
			okView.setText(okText);
		}

		// When not cancelable, the cancel button is hidden, so only OK and close remain.
		cancelView.setVisibility(cancelable ? View.VISIBLE : View.GONE);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dismissOnClick) {
					dismiss();
				}
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dismissOnClick) {
					dismiss();
				}
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
	}

	// confirm callback interface
	public interface ConfirmListener {
		void onConfirm();

		void onCancel();
	}

}
