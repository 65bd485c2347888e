/*
 * Renders any tree node value as a plain TextView whose text is String.valueOf(value), so a null
 * value shows the text "null"; selection changes leave the view unchanged.
 */
package com.sf.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sf.sdk.tree.TreeNode;

public class TextAdapter extends TreeNode.NodeRenderer<Object> {

    public TextAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(TreeNode node, Object value) {
        TextView textView = new TextView(context);
        textView.setText(String.valueOf(value));
        return textView;
    }

    @Override
    public void onSelectedChanged(boolean selected) {

    }
}
