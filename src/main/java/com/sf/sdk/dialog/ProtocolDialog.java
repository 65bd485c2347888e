/*
 * Shows the user agreement and privacy prompt in an AlertDialog whose content is set after it is
 * shown. The static show method fills in the URLs and listener, and shows the dialog only when a
 * listener is given. Agree dismisses and then calls onAgree; cancel finishes the activity and ends
 * the process. Each link opens WebViewPage with its URL and is hidden when that URL is empty.
 */
package com.sf.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sf.sdk.util2.UiUtil;
import com.sf.sdk.ui.activity.WebViewPage;

public class ProtocolDialog {
	private String userUrl;
	private String privacyUrl;
	private final Activity activity;
	private final AlertDialog dialog;
	private ProtocolListener listener;

	public interface ProtocolListener {
		void onAgree();
	}

	public ProtocolDialog(Activity activity) {
		this.activity = activity;
		this.dialog = new AlertDialog.Builder(activity).create();
		this.dialog.setCancelable(false);
		this.dialog.setCanceledOnTouchOutside(false);
		// Keeps the dialog an ordinary application window tied to the activity's token.
		this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
	}

	public static void show(Activity activity, String userUrl, String privacyUrl, ProtocolListener listener) {
		ProtocolDialog dialog = new ProtocolDialog(activity);
		dialog.listener = listener;
		dialog.userUrl = userUrl;
		dialog.privacyUrl = privacyUrl;
		// With no listener the instance is built but never shown.
		if (listener == null) {
			return;
		}
		dialog.showDialog();
	}

	@SuppressLint("NewApi")
	private void bindViews(Window window) {
		TextView agreeView = (TextView) UiUtil.findWindowView(window, "R.id.sf_protocol_agree");
		agreeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAgreeClicked();
			}
		});

		TextView cancelView = (TextView) UiUtil.findWindowView(window, "R.id.sf_protocol_cancel");
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				// Declining ends the whole process, not just the activity.
				System.exit(0);
			}
		});

		TextView userView = (TextView) UiUtil.findWindowView(window, "R.id.sf_protocol_user");
		userView.setClickable(true);
		// A hidden link keeps its listener but cannot be tapped while GONE.
		if (TextUtils.isEmpty(userUrl)) {
			userView.setVisibility(View.GONE);
		}
		userView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String userProtocolText = UiUtil.getStringByName(activity, "R.string.sf_protocol_user");
				WebViewPage.start(activity, userProtocolText, userUrl);
			}
		});

		TextView privacyView = (TextView) UiUtil.findWindowView(window, "R.id.sf_protocol_privacy");
		privacyView.setClickable(true);
		if (TextUtils.isEmpty(privacyUrl)) {
			privacyView.setVisibility(View.GONE);
		}
		privacyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String privacyProtocolText = UiUtil.getStringByName(activity, "R.string.sf_protocol_privacy");
				WebViewPage.start(activity, privacyProtocolText, privacyUrl);
			}
		});
	}

	/**
	 * AlertDialog installs its own content when first shown, so the custom layout and bindings are
	 * applied after show to replace it.
	 */
	private void showDialog() {
		this.dialog.show();
		final WindowManager.LayoutParams layoutParams = this.dialog.getWindow().getAttributes();
		this.dialog.getWindow().setAttributes(layoutParams);
		Window window = this.dialog.getWindow();
		// Removes the default window background so only the custom layout draws.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(UiUtil.getResourceId(activity, "R.layout.sf_layout_dialog_protocol"));
		this.bindViews(window);
	}

	private void onAgreeClicked() {
		// Dismisses before notifying, so onAgree runs with the prompt already closed.
		this.dismissDialog();
		if (this.listener != null) {
			this.listener.onAgree();
		}
	}

	public void dismissDialog() {
		if (this.dialog == null) {
			return;
		}
		// Dismiss failures are printed rather than thrown.
		try {
			this.dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
