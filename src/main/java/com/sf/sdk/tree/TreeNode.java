/*
 * Holds the data model behind a tree view. Each node carries fixed data, visible, expanded and
 * selectable flags, a parent, a 1-based index among its siblings, and its children. addChild links
 * a child to this node and numbers it from this node's counter. A NodeRenderer attached with
 * setRenderer gets a reference back to its node, builds the item view from the node's data through
 * createView, and wraps it once in a TreeNodeWrapperView indented by level. createRoot makes a
 * hidden root with no data.
 */
package com.sf.sdk.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sf.sdk.style.TreeNodeStyle;
import com.sf.sdk.ui.widget.treeview.view.TreeNodeWrapperView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description: 树节点。
 */
public class TreeNode {

    private final Object data;

    private boolean visible = true;
    private boolean selectable;

    private TreeNode parent;
    private int index;//在弟兄中的序号。递增
    private final List<TreeNode> children = new ArrayList<>();//孩子节点列表
    /**
     * Counts children ever added and only ever grows, so sibling indexes under one parent are not
     * repeated.
     */
    private int counter;
    private boolean expanded;

    private NodeRenderer<?> renderer;
    private NodeFilter filter;
    private NodeClickListener clickListener;

    public TreeNode(Object data) {
        this.data = data;
    }

    /**
     * Pre-increment, so the first child gets index 1 and the third gets 3.
     */
    private int nextIndex() {
        return ++counter;
    }

    /**
     * 创建一个根节点。
     *
     * @return root node
     */
    public static TreeNode createRoot() {
        TreeNode node = new TreeNode(null);
        node.setVisible(false);
        return node;
    }

    public TreeNode setRenderer(NodeRenderer<?> renderer) {
        this.renderer = renderer;
        if (this.renderer != null) {
            // buildView reads the node through this reference, so a renderer must be attached
            // before its view is requested.
            this.renderer.node = this;
        }
        return this;
    }

    public TreeNode addChild(TreeNode node) {
        // Returns this parent rather than the child, so root.addChild(a).addChild(b) puts both
        // under root, with a at index 1 and b at index 2.
        node.parent = this;
        node.index = this.nextIndex();
        children.add(node);
        return this;
    }

    public TreeNode setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public List<TreeNode> getChildren() {
        // A read-only view: children can only be added through addChild, which also sets parent
        // and index.
        return Collections.unmodifiableList(children);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public NodeClickListener getClickListener() {
        return clickListener;
    }

    public NodeFilter getFilter() {
        return filter;
    }

    public Object getData() {
        return data;
    }

    public NodeRenderer<?> getRenderer() {
        return renderer;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * 此节点是否可展示在UI中
     */
    public boolean isDisplayable() {
        // A node needs both flags set. The root from createRoot is hidden and so is never
        // displayable.
        return this.visible && this.expanded;
    }

    /**
     * 节点的点击响应
     */
    public interface NodeClickListener {
        /**
         * 节点被点击时触发。
         */
        void onNodeClick(TreeNode node, Object data);
    }

    /**
     * 节点数据过滤
     */
    public interface NodeFilter {
        /**
         * 过滤节点。
         */
        boolean accept(TreeNode node, Object data);
    }

    /**
     * 节点的Item View封装
     *
     * @param <E>
     */
    public abstract static class NodeRenderer<E> {

        protected TreeNode node;
        protected Context context;
        protected TreeNodeStyle style;
        /**
         * Read when the wrapper is first built. Changing it later does not affect a wrapper that
         * is already cached.
         */
        protected int level;

        // 节点的最外围包裹UI，用于维护Level。
        private View view;

        public NodeRenderer(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public int getLevel() {
            return level;
        }

        /**
         * 创建Item View。
         */
        public abstract View createView(TreeNode node, E data);

        public void setLevel(int level) {
            this.level = level;
        }

        public void setStyle(TreeNodeStyle style) {
            this.style = style;
        }

        /**
         * 选中状态有变化
         *
         * @param selected true = 被选中
         */
        public void onSelectedChanged(boolean selected) {
        }

        /**
         * 展开状态有变化
         *
         * @param expanded true = 展开
         */
        public void onExpandedChanged(boolean expanded) {
        }

        public ViewGroup getItemsContainer() {
            // Builds the wrapper if needed, then looks inside it for the view tagged "node_items".
            // The result is null when no view carries that tag.
            return (ViewGroup) getWrapperView().findViewWithTag("node_items");
        }

        public View buildView() {
            // Unchecked cast: the node's data must really be an E, or createView fails when it
            // uses it.
            return createView(this.node, (E) this.node.getData());
        }

        public TreeNodeStyle getStyle() {
            return style;
        }

        public View getWrapperView() {
            // The wrapper is cached, so createView runs at most once for each renderer.
            if (this.view != null) {
                return this.view;
            }
            View nodeView = buildView();
            TreeNodeWrapperView wrapper = new TreeNodeWrapperView(nodeView.getContext(), getLevel());
            wrapper.setNodeView(nodeView);
            this.view = wrapper;
            return this.view;
        }
    }
}
