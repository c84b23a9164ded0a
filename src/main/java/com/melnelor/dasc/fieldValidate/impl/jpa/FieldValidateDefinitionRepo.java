/*
 * Loads every field rule stored under one entity name, for
 * FieldValidateDefinitionDmnImpl.validate.
 */
package com.melnelor.dasc.fieldValidate.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

public interface FieldValidateDefinitionRepo extends GuidCrudRepository<FieldValidateDefinitionEntity, Integer> {

    List<FieldValidateDefinitionEntity> findByEntityName(String entityName);
}
