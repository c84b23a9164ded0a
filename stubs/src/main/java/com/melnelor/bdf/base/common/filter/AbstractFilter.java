// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.base.common.filter;

public abstract class AbstractFilter<T> implements Filter<T> {

    @Override
    public abstract boolean accept(T node);
}
