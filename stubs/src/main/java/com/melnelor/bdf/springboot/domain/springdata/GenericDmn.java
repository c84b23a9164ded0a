// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.springboot.domain.springdata;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;

public interface GenericDmn<T, ID> {

    String getEntityName();

    /**
     * Throws BusinessException when there is no such row.
     */
    T loadByGuid(String guid);

    /**
     * Null when there is no such row.
     */
    T getByGuid(String guid);

    T loadById(ID id);

    List findByGuids(Collection<String> guids);

    List findByBigGuids(Collection<String> guids);

    List findAll();

    List findAll(Sort sort);

    /**
     * pageIndex counts from 1.
     */
    Page pageAll(Integer pageIndex, Integer pageSize);

    T save(T entity);

    List<T> save(Collection<T> entities);

    void deleteByGuid(String guid);

    void deleteByGuids(Collection<String> guids);
}
