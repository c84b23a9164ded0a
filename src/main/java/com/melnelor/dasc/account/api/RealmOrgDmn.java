/*
 * Links between realms and orgs over the generic CRUD for RealmOrgEntity, read as a realm's org
 * guids or their count.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.RealmOrgEntity;

import java.util.List;

public interface RealmOrgDmn extends GenericDmn<RealmOrgEntity, Integer> {

    /**
     * 域所属机构的guid（可修改的列表）
     */
    List<String> getOrgGuidsByRealmGuid(String realmGuid);

    /**
     * Counts link rows for the realm.
     */
    int countByRealmGuid(String realmGuid);
}
