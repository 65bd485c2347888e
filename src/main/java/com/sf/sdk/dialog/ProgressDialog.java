/*
 * Shows the progress layout in a dialog. The cancelable flag only chooses the theme,
 * SFDialogWithMask or SFCommonDialog, looked up by name; it never calls setCancelable.
 */
package com.sf.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.sf.sdk.util2.UiUtil;

public class ProgressDialog extends Dialog {
    /**
     * Kept so onCreate can look up the layout resource by name.
     */
    private final Context context;

    public ProgressDialog(Context context) {
        this(context, true);
    }

    public ProgressDialog(Context context, boolean cancelable) {
        super(context, UiUtil.getResourceId(context, cancelable ? "R.style.SFDialogWithMask" : "R.style.SFCommonDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiUtil.getResourceId(context, "R.layout.sf_layout_dialog_progress"));
    }

}
