package com.melnelor.dasc.util;

import com.melnelor.dasc.SortModifier;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SortUtil {

    /**
     * Swaps the item's sort value with the one before it; the first item stays.
     */
    public static void up(String identity, SortModifier modifier) {
        move(identity, modifier, -1);
    }

    /**
     * Swaps the item's sort value with the one after it; the last item stays.
     */
    public static void down(String identity, SortModifier modifier) {
        move(identity, modifier, 1);
    }

    private static void move(String identity, SortModifier modifier, int step) {
        // The scope must come in display order: the neighbour is found by list position, not by
        // sort value.
        List scope = modifier.getEntityInScope(identity);
        // When the identity is not in the scope, nothing changes.
        for (int i = 0; i < scope.size(); i++) {
            if (!modifier.equal(scope.get(i), identity)) {
                continue;
            }
            int j = i + step;
            if (j < 0 || j >= scope.size()) {
                return;
            }
            // Missing or equal values cannot be swapped apart, so the scope is numbered anew.
            Set<Integer> values = new HashSet<>();
            for (Object item : scope) {
                values.add(modifier.getSortValue(item));
            }
            // Sort values 1, 1, 3 give a set of two values for three items, so the scope is
            // renumbered 1, 2, 3 before the swap.
            boolean renumber = values.contains(null) || values.size() < scope.size();
            if (renumber) {
                for (int k = 0; k < scope.size(); k++) {
                    modifier.setSortValue(scope.get(k), k + 1);
                }
            }
            Object item = scope.get(i);
            Object neighbour = scope.get(j);
            Integer itemSort = modifier.getSortValue(item);
            // The swap happens after any renumbering, so it always swaps two distinct values.
            modifier.setSortValue(item, modifier.getSortValue(neighbour));
            modifier.setSortValue(neighbour, itemSort);
            // After renumbering, every item may hold a new value, so all of them are saved;
            // otherwise only the two swapped items are saved.
            for (Object changed : renumber ? scope : Arrays.asList(item, neighbour)) {
                modifier.save(changed);
            }
            return;
        }
    }
}
