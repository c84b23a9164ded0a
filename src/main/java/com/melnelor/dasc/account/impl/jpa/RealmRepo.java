/*
 * Spring Data repository for realms, with a count of the other realms that hold a given name.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

public interface RealmRepo extends GuidCrudRepository<RealmEntity, Integer> {

    int countByNameAndGuidNot(String name, String guid);
}
