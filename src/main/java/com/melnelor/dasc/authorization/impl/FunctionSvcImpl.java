/*
 * Builds the subtree of functions below a parent from one load of all functions ordered by sortNo,
 * first indexing them by parent guid and then walking the index depth-first. A visited set shared
 * across the walk stops cycles in parent links. A depth counter limits how far the walk goes, and
 * the app filter decides only which visited functions enter the result.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.api.FunctionSvc;
import com.melnelor.dcc.security.api.authorization.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class FunctionSvcImpl implements FunctionSvc {

    @Autowired
    FunctionDmn functionDmn;

    /**
     * Walks the whole function tree in memory from one sorted load; the app filter applies to the
     * functions returned, not to the walk, so an app's function below a function of no app is
     * still found.
     */
    @Override
    public List<Function> getChildren(String parentGuid, int level, Boolean containSelf, String appGuid) {
        // Loading in sorted order means each child list below is built in sortNo order, so
        // siblings need no separate sort.
        List<Function> all = functionDmn.findAll(PageUtil.getSort(Sort.Direction.ASC, "sortNo"));

        // children by parent guid, top-level functions under ""
        Map<String, List<Function>> childrenOf = new HashMap<>();
        Function parent = null;
        for (Function f : all) {
            // Null, empty and blank parent guids all map to the top-level key.
            String key = StringUtils.isBlank(f.getParentGuid()) ? "" : f.getParentGuid();
            childrenOf.computeIfAbsent(key, k -> new ArrayList<>()).add(f);
            // Finds the parent in the same pass; it stays null when parentGuid is blank or names
            // no function.
            if (StringUtils.isNotBlank(parentGuid) && parentGuid.equals(f.getGuid())) parent = f;
        }

        List<Function> result = new ArrayList<>();
        Set<String> visited = new HashSet<>();
        String rootKey = StringUtils.isBlank(parentGuid) ? "" : parentGuid;
        // Marking the root stops a cycle from listing the parent again: with parentGuid A, a child
        // B whose own child is A stops at A.
        visited.add(rootKey);
        // A containSelf of null counts as false.
        if (parent != null && Boolean.TRUE.equals(containSelf) && inApp(parent, appGuid)) {
            result.add(parent);
        }
        collect(rootKey, 1, level, appGuid, childrenOf, visited, result);
        return result;
    }

    private void collect(String parentKey, int depth, int level, String appGuid,
                         Map<String, List<Function>> childrenOf, Set<String> visited, List<Function> result) {
        List<Function> children = childrenOf.get(parentKey);
        if (children == null) return;
        for (Function child : children) {
            // a guid met twice means a cycle
            if (!visited.add(child.getGuid())) continue;
            if (inApp(child, appGuid)) result.add(child);
            // A level of 0 or below means no limit. With level 2, children at depth 1 recurse and
            // those at depth 2 do not, which gives two levels.
            if (level <= 0 || depth < level) {
                collect(child.getGuid(), depth + 1, level, appGuid, childrenOf, visited, result);
            }
        }
    }

    private boolean inApp(Function function, String appGuid) {
        // A function with no app fails the filter whenever appGuid is given.
        return StringUtils.isBlank(appGuid) || appGuid.equals(function.getAppGuid());
    }
}
