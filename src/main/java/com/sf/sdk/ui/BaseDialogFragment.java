/*
 * AndroidX fragment base that records its BaseFragmentActivity host on attach and shows at most
 * one ProgressDialog at a time on that host.
 */
package com.sf.sdk.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sf.sdk.dialog.ProgressDialog;

/**
 * Fragment基类，带加载等待Dialog
 */

public class BaseDialogFragment extends Fragment {
    public BaseFragmentActivity host;
    private ProgressDialog dialog;

    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when the dialog was not showing, so the next showDialog starts fresh.
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为TextView添加下划线
     */
    protected void underlineText(TextView view) {
        TextPaint paint = view.getPaint();
        // Adds the underline flag and keeps the existing paint flags.
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        paint.setAntiAlias(true);
    }

    protected void showDialog(boolean cancellable) {
        try {
            if (dialog != null) {
                dismissDialog();
            }
            // Uses host as the context, so onAttach must have run first.
            dialog = new ProgressDialog(host, cancellable);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showDefaultDialog() {
        showDialog(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException when attached to any other kind of activity.
        host = (BaseFragmentActivity) context;
    }
}
