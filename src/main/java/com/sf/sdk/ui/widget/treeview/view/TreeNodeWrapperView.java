/*
 * Stacks two views vertically: the hidden children container is added first, and setNodeView later
 * inserts the node view at index 0 so that it sits above the container.
 */
package com.sf.sdk.ui.widget.treeview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.sf.sdk.util2.UiUtil;

/**
 * Wraps a tree node's view above the (initially hidden) container of its children, tagged
 * "node_items". The node view is indented by its level.
 */
public class TreeNodeWrapperView extends LinearLayout {
    private final int level;

    public TreeNodeWrapperView(Context context, int level) {
        super(context);
        this.level = level;
        setOrientation(VERTICAL);
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        items.setTag("node_items");
        items.setVisibility(GONE);
        addView(items, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setNodeView(View view) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The indent grows by 16dp per level, e.g. level 2 gives a 32dp left margin, which UiUtil
        // converts to pixels.
        params.leftMargin = UiUtil.dpToPx(16F) * level;
        addView(view, 0, params);
    }
}
