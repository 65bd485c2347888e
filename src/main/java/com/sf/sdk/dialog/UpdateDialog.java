/*
 * Prompts for an app update based on a VersionInfo. A static shown flag, shared by all instances,
 * stops a second prompt from opening until dismissDialog clears it. A forced update uses its own
 * message format and hides cancel. Confirm opens the download URL with ACTION_VIEW and leaves the
 * dialog open. The dialog is not cancelable, so only the cancel button closes it, and that button
 * exists only for non-forced updates.
 */
package com.sf.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.sf.sdk.config.AppConfig.VersionInfo;
import com.sf.sdk.util2.UiUtil;

public class UpdateDialog {
	private final Activity activity;
	private final VersionInfo info;
	private final AlertDialog dialog;
	/**
	 * Set by showDialog and cleared only by dismissDialog, across every instance in the process.
	 */
	private static boolean shown;

	public UpdateDialog(Activity activity, VersionInfo info) {
		this.info = info;
		this.activity = activity;
		this.dialog = new AlertDialog.Builder(activity).create();
		this.dialog.setCancelable(false);
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
	}

	public static void show(Activity activity, VersionInfo info) {
		new UpdateDialog(activity, info).showDialog();
	}

	private void openDownloadUrl() {
		if (TextUtils.isEmpty(info.getUrl())) {
			// A null or empty URL shows a toast instead, and the dialog stays open.
			UiUtil.showToastByKey(activity, "R.string.sf_update_url_error");
			return;
		}
		Uri uri = Uri.parse(info.getUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		safedkStartActivity(activity, intent);
	}

	// Logged startActivity wrapper; ignores a null intent
	public static void safedkStartActivity(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	public void dismissDialog() {
		shown = false;
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDialog() {
		if (shown) {
			return;
		}
		shown = true;
		// Content is set after show so it replaces what AlertDialog installs when first shown.
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(UiUtil.getResourceId(activity, "R.layout.sf_layout_dialog_update"));

		// content
		TextView content = (TextView) UiUtil.findWindowView(window, "R.id.sf_update_content");
		String format = info.isForceUpdate() ? UiUtil.getStringByName(activity, "R.string.sf_update_content_force") : UiUtil.getStringByName(activity, "R.string.sf_update_content");
		// The chosen format receives the version name as its only argument.
		content.setText(String.format(format, info.getVersionName()));

		TextView cancelText = (TextView) UiUtil.findWindowView(window, "R.id.sf_update_cancel");
		TextView confirmText = (TextView) UiUtil.findWindowView(window, "R.id.sf_update_confirm");

		if (!info.isForceUpdate()) {
			cancelText.setVisibility(View.VISIBLE);
		} else {
			// Force the update to hide the cancel button
			cancelText.setVisibility(View.GONE);
		}

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});

		// Confirm does not dismiss, so a forced-update prompt is still there when the user comes
		// back from the browser.
		confirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDownloadUrl();
			}
		});
	}

}
