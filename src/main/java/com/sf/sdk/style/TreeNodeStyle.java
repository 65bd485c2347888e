/*
 * Turns a TreeNode tree into nested views on demand. createView draws only the root's direct
 * children; deeper levels are built the first time their parent is expanded, inside that parent's
 * items container. Each node gets a fresh renderer made by reflection from nodeViewClass, so that
 * class and the root must be set before createView.
 */
package com.sf.sdk.style;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sf.sdk.tree.TreeNode;

/**
 * Builds the views of a TreeNode tree: each node is drawn by a renderer of the node view class,
 * and a click expands or collapses its children, then reaches the click listener.
 */
public class TreeNodeStyle {
    private final Context context;
    private TreeNode root;
    private boolean animationEnabled;
    private int containerStyle;
    /**
     * Must have a public constructor that takes a single Context, or buildNode throws.
     */
    private Class<? extends TreeNode.NodeRenderer<?>> nodeViewClass;
    private TreeNode.NodeClickListener nodeClickListener;

    public TreeNodeStyle(Context context) {
        this.context = context;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    /**
     * The style is applied as a theme to the node views.
     */
    public void setContainerStyle(int styleRes) {
        this.containerStyle = styleRes;
    }

    public void setNodeViewClass(Class<? extends TreeNode.NodeRenderer<?>> nodeViewClass) {
        this.nodeViewClass = nodeViewClass;
    }

    public void setOnNodeClickListener(TreeNode.NodeClickListener listener) {
        this.nodeClickListener = listener;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public View createView() {
        // The root itself gets no view; its children form the top level at level 0.
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        addChildren(view, root, 0);
        return view;
    }

    private void addChildren(ViewGroup container, TreeNode parent, int level) {
        // A new theme wrapper is made on each call, and all the sibling views of that batch share
        // it.
        Context themed = containerStyle != 0 ? new ContextThemeWrapper(context, containerStyle) : context;
        for (TreeNode child : parent.getChildren()) {
            container.addView(buildNode(themed, child, level));
        }
    }

    private View buildNode(Context themed, final TreeNode node, int level) {
        TreeNode.NodeRenderer<?> renderer;
        try {
            // Reflection failures, such as a missing constructor, surface as IllegalStateException
            // with the cause kept.
            renderer = nodeViewClass.getConstructor(Context.class).newInstance(themed);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create node view " + nodeViewClass, e);
        }
        // The node keeps its renderer so that toggle can later reach its items container and
        // level.
        node.setRenderer(renderer);
        renderer.setStyle(this);
        renderer.setLevel(level);
        ViewGroup wrapper = (ViewGroup) renderer.getWrapperView();
        if (animationEnabled) {
            // The LayoutTransition animates child views being shown, hidden or added inside this
            // wrapper.
            wrapper.setLayoutTransition(new LayoutTransition());
        }
        // Children's wrappers take their own clicks, so this one only gets its node view's.
        wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling runs before the listener, so the listener sees the new expanded state.
                toggle(node);
                if (nodeClickListener != null) {
                    nodeClickListener.onNodeClick(node, node.getData());
                }
            }
        });
        return wrapper;
    }

    private void toggle(TreeNode node) {
        TreeNode.NodeRenderer<?> renderer = node.getRenderer();
        // A rendered node is visible, so displayable means expanded here.
        boolean expand = !node.isDisplayable();
        node.setExpanded(expand);
        ViewGroup items = renderer.getItemsContainer();
        // Children are built only on the first expand; later toggles just show or hide them, so
        // nodes added to the tree afterwards do not appear.
        if (expand && items.getChildCount() == 0) {
            // One level deeper than this node, e.g. a top node at level 0 gives its children level
            // 1.
            addChildren(items, node, renderer.getLevel() + 1);
        }
        // GONE rather than INVISIBLE, so collapsed children take no space.
        items.setVisibility(expand ? View.VISIBLE : View.GONE);
        renderer.onExpandedChanged(expand);
    }
}
