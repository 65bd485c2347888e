/*
 * Builds a tree by nesting, with each node holding an id, a name and a list of child nodes.
 * children stays null until setChildren runs, and the given list is stored without copying.
 */
package com.sf.sdk.model;

import java.util.List;

/**
 * 树形结构
 */
public class TreeNode {
    // 节点id
    private String id;
    // 节点名称
    private String name;
    // 子节点列表
    private List<TreeNode> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
