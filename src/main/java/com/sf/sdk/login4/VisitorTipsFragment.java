/*
 * Shows a tip for visitor accounts that offers to link or switch the account. setLinked must be
 * called before onCreateView, which reads the flag to make one of two action groups visible and
 * wires its buttons to the listener. Both groups lead to onLinkAccount and onSwitchAccount. Only
 * the linked group has an ignore button, which closes just like the close button.
 */
package com.sf.sdk.login4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sf.sdk.callback2.CloseListener;
import com.sf.sdk.ui.BaseDialogFragment;
import com.sf.sdk.util2.UiUtil;

public class VisitorTipsFragment extends BaseDialogFragment {
    /**
     * False unless set, so a fresh fragment shows the switch-actions group.
     */
    private boolean linked;
    private VisitorTipsListener listener;

    public void setListener(VisitorTipsListener listener) {
        this.listener = listener;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UiUtil.getResourceId(host, "R.layout.sf_layout_visitor_tips"), container, false);
        View closeButton = UiUtil.findChildView(view, "R.id.sf_visitor_close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // Read once; changing linked after the view exists has no effect until the view is created
        // again.
        if (linked) {
            UiUtil.findChildView(view, "R.id.sf_visitor_link_actions").setVisibility(View.VISIBLE);
            UiUtil.findChildView(view, "R.id.sf_visitor_link_account1").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLinkAccount();
                    }
                }
            });
            UiUtil.findChildView(view, "R.id.sf_visitor_switch_account1").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSwitchAccount();
                    }
                }
            });
            // Ignore works as a second close button and calls onClose.
            UiUtil.findChildView(view, "R.id.sf_visitor_link_ignore").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });
        } else {
            // The other group has its own ids ending in 2 but makes the same listener calls.
            UiUtil.findChildView(view, "R.id.sf_visitor_switch_actions").setVisibility(View.VISIBLE);
            UiUtil.findChildView(view, "R.id.sf_visitor_link_account2").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLinkAccount();
                    }
                }
            });
            UiUtil.findChildView(view, "R.id.sf_visitor_switch_account2").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSwitchAccount();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Adds the two actions offered by both groups to closing.
     */
    public interface VisitorTipsListener extends CloseListener {
        void onSwitchAccount();

        void onLinkAccount();
    }
}
