package com.melnelor.dasc.fieldValidate.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionEntity;

import java.util.List;

/**
 * Domain service for the field rules stored for each entity name; validate reads those rules
 * afresh on every call.
 */
public interface FieldValidateDefinitionDmn extends GenericDmn<FieldValidateDefinitionEntity, Integer> {

    /**
     * Checks the bean against the definitions of the entity name; throws BusinessException naming
     * the label of the first field that breaks its rule.
     */
    void validate(Object bean, String entityName);

    /**
     * As above; onlyFields (null = all) and skipFields (null = none) choose the fields checked.
     */
    void validate(Object bean, String entityName, List<String> onlyFields, List<String> skipFields);
}
