/*
 * Shows and dismisses the blocking progress dialog used around login network calls, and absorbs
 * any exception so a closing or finished activity cannot crash the flow.
 */
package com.sf.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.sf.sdk.dialog.ProgressDialog;

public class LoadingDialogUtil {
  public static ProgressDialog showLoading(Context context, boolean autoShowDialog) {
    ProgressDialog dialog = null;
    // The dialog needs an Activity context. When autoShowDialog is false, the context is not an
    // Activity, or construction fails, null is returned, and dismissLoading accepts that null.
    if (autoShowDialog && context instanceof Activity) {
      try {
        dialog = new ProgressDialog(context);
        dialog.show();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return dialog;
  }

  public static void dismissLoading(ProgressDialog dialog) {
    try {
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
