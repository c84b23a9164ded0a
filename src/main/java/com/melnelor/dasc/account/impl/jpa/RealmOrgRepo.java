/*
 * Reads the links between realms and orgs: the org guids tied to a realm, picked out by a JPQL
 * projection, and how many links a realm has.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface RealmOrgRepo extends GuidCrudRepository<RealmOrgEntity, Integer> {

    @Query("select ro.orgGuid from RealmOrgEntity ro where ro.realmGuid = ?1")
    List<String> findOrgGuidByRealmGuid(String realmGuid);

    int countByRealmGuid(String realmGuid);
}
