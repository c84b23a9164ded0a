/*
 * Checks operation names for duplicates and lists operations by resource type.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

public interface OperationRepo extends GuidCrudRepository<OperationEntity, Integer> {

    int countByNameAndGuidNot(String name, String guid);

    /**
     * Returns a raw List of OperationEntity. The int parameter cannot be null.
     */
    List findByResourceType(int resourceType);
}
