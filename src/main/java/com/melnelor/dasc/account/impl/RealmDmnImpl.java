/*
 * Implements the realm domain over RealmRepo. It adds a name count that lets callers check
 * uniqueness for both new and existing realms, and a form-metadata method that returns an empty
 * string.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.impl.jpa.RealmEntity;
import com.melnelor.dasc.account.impl.jpa.RealmRepo;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RealmDmnImpl extends GenericDmnImpl<RealmEntity, Integer> implements RealmDmn {
    @Autowired
    RealmRepo realmRepo;

    /**
     * Also the key of the realms' field validation.
     */
    @Override
    public String getEntityName() {
        return "域";
    }

    @Override
    public GuidCrudRepository<RealmEntity, Integer> getRepository() {
        return realmRepo;
    }

    @Override
    public int countByNameAndGuidNot(String name, String guid) {
        // A blank name stops here with a BusinessException instead of counting.
        if (StringUtils.isBlank(name)) {
            throw new BusinessException("域的名称为空，不能完成查询。");
        }
        // A new realm has no guid yet: the placeholder counts every realm with this name.
        if (StringUtils.isBlank(guid)) {
            guid = "----";
        }
        // For an existing realm its own row is excluded, so 0 means the name is free: renaming
        // realm g1 to a name that only g1 holds gives 0.
        return realmRepo.countByNameAndGuidNot(name, guid);
    }

    @Override
    public String prepare() {
        return "";
    }
}
