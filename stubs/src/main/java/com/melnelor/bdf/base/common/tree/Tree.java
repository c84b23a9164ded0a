// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.base.common.tree;

import com.melnelor.bdf.base.common.filter.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapperImpl;

/**
 * A forest built from flat data by key and parent key; the root holds no data.
 */
public class Tree<T, K> {
    private T data;
    private List<Tree<T, K>> children = new ArrayList<>();

    private Tree() {
    }

    private static <T, K> Tree<T, K> node(T data) {
        Tree<T, K> node = new Tree<>();
        node.data = data;
        return node;
    }

    public Tree(Collection<T> flatData) {
        this(flatData, "guid", "parentGuid");
    }

    public Tree(Collection<T> flatData, String keyProperty, String parentKeyProperty) {
        Map<Object, Tree<T, K>> nodes = new LinkedHashMap<>();
        for (T item : flatData) {
            nodes.put(new BeanWrapperImpl(item).getPropertyValue(keyProperty), node(item));
        }
        for (Tree<T, K> node : nodes.values()) {
            Tree<T, K> parent = nodes.get(new BeanWrapperImpl(node.data).getPropertyValue(parentKeyProperty));
            (parent == null || parent == node ? this : parent).children.add(node);
        }
    }

    public T getData() {
        return data;
    }

    /**
     * Keeps the accepted nodes; those below a rejected node move up to its nearest kept ancestor.
     */
    public Tree<T, K> filter(Filter filter) {
        Tree<T, K> root = new Tree<>();
        root.children = filterChildren(filter);
        return root;
    }

    private List<Tree<T, K>> filterChildren(Filter filter) {
        List<Tree<T, K>> kept = new ArrayList<>();
        for (Tree<T, K> child : children) {
            if (filter.accept(child)) {
                Tree<T, K> copy = node(child.data);
                copy.children = child.filterChildren(filter);
                kept.add(copy);
            } else {
                kept.addAll(child.filterChildren(filter));
            }
        }
        return kept;
    }

    /**
     * The data of every node, depth-first.
     */
    public List<T> toDatas() {
        List<T> list = new ArrayList<>();
        for (Tree<T, K> child : children) {
            list.add(child.data);
            list.addAll(child.toDatas());
        }
        return list;
    }
}
