// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.springboot.domain.springdata;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;

public abstract class GenericDmnImpl<T, ID> implements GenericDmn<T, ID> {

    public abstract GuidCrudRepository<T, ID> getRepository();

    public abstract String getEntityName();

    @Override
    public T loadByGuid(String guid) {
        T entity = getByGuid(guid);
        if (entity == null) {
            throw new BusinessException("{0}[guid={1}]不存在。", getEntityName(), guid);
        }
        return entity;
    }

    @Override
    public T getByGuid(String guid) {
        return StringUtils.isBlank(guid) ? null : getRepository().findByGuid(guid);
    }

    @Override
    public T loadById(ID id) {
        return getRepository().findById(id)
                .orElseThrow(() -> new BusinessException("{0}[id={1}]不存在。", getEntityName(), id));
    }

    @Override
    public List findByGuids(Collection<String> guids) {
        return CollectionUtils.isEmpty(guids) ? new ArrayList<>() : new ArrayList<>(getRepository().findByGuidIn(guids));
    }

    @Override
    public List findByBigGuids(Collection<String> guids) {
        return findByGuids(guids);
    }

    @Override
    public List findAll() {
        return getRepository().findAll();
    }

    @Override
    public List findAll(Sort sort) {
        return getRepository().findAll(sort);
    }

    @Override
    public Page pageAll(Integer pageIndex, Integer pageSize) {
        return getRepository().findAll(PageUtil.getPageRequest(pageIndex, pageSize));
    }

    /**
     * An entity without id whose guid is stored already updates that row.
     */
    @Override
    public T save(T entity) {
        if (entity instanceof GuidEntity) {
            GuidEntity e = (GuidEntity) entity;
            if (e.getId() == null && StringUtils.isNotBlank(e.getGuid())) {
                T stored = getRepository().findByGuid(e.getGuid());
                if (stored != null) {
                    e.setId(((GuidEntity) stored).getId());
                }
            }
        }
        return getRepository().save(entity);
    }

    @Override
    public List<T> save(Collection<T> entities) {
        List<T> saved = new ArrayList<>();
        for (T entity : entities) {
            saved.add(save(entity));
        }
        return saved;
    }

    @Override
    public void deleteByGuid(String guid) {
        T entity = getByGuid(guid);
        if (entity != null) {
            getRepository().delete(entity);
        }
    }

    @Override
    public void deleteByGuids(Collection<String> guids) {
        getRepository().deleteAll(findByGuids(guids));
    }
}
