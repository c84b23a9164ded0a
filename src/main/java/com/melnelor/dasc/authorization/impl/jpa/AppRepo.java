/*
 * Counts apps with a given name. countByNameAndGuidNot leaves the row with the given GUID out of
 * the count.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

public interface AppRepo extends GuidCrudRepository<AppEntity, Integer> {

    int countByName(String name);

    int countByNameAndGuidNot(String name, String guid);
}
