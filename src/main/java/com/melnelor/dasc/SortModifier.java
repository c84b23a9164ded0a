package com.melnelor.dasc;

import java.util.List;

/**
 * What SortUtil needs to move an item within its scope.
 */
public interface SortModifier<T> {

    /**
     * The items that share the identified item's scope, ordered by their sort value.
     */
    List<T> getEntityInScope(String identity);

    /**
     * True when entity is the item that identity identifies.
     */
    boolean equal(T entity, String identity);

    Integer getSortValue(T entity);

    void setSortValue(T entity, Integer newSortNo);

    /**
     * Returns the stored item.
     */
    T save(T entity);
}
