/*
 * Implements the realm-org link domain over RealmOrgRepo, exposing the org guids linked to a realm
 * and the realm's number of links.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.impl.jpa.RealmOrgEntity;
import com.melnelor.dasc.account.impl.jpa.RealmOrgRepo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RealmOrgDmnImpl extends GenericDmnImpl<RealmOrgEntity, Integer> implements RealmOrgDmn {
    @Autowired
    RealmOrgRepo realmOrgRepo;

    @Override
    public String getEntityName() {
        return "域机构";
    }

    @Override
    public GuidCrudRepository<RealmOrgEntity, Integer> getRepository() {
        return realmOrgRepo;
    }

    @Override
    public List<String> getOrgGuidsByRealmGuid(String realmGuid) {
        // Copied into a new ArrayList so callers can add to or remove from it, as the interface
        // promises.
        return new ArrayList<>(realmOrgRepo.findOrgGuidByRealmGuid(realmGuid));
    }

    @Override
    public int countByRealmGuid(String realmGuid) {
        // Counts the realm's link rows as the repository reports them.
        return realmOrgRepo.countByRealmGuid(realmGuid);
    }
}
