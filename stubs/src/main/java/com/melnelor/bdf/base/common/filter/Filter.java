// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.base.common.filter;

public interface Filter<T> {

    boolean accept(T node);
}
