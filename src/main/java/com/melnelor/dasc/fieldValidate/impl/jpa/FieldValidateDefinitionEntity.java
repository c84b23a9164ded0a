/*
 * Maps one field rule to a row of dasc_field_validate_definition. The row names the entity, the
 * bean property and the label used in messages, plus an optional required flag and maximum length.
 */
package com.melnelor.dasc.fieldValidate.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_field_validate_definition")
public class FieldValidateDefinitionEntity extends GuidEntity {
    /**
     * The key FieldValidateDefinitionRepo.findByEntityName matches against. It must equal the name
     * that callers pass to validate.
     */
    private String entityName;
    /**
     * A property path that BeanWrapper reads on the checked bean. If the bean cannot read it, the
     * rule is skipped.
     */
    private String fieldName;
    private String label;
    /**
     * Defaults to false, so only an explicit TRUE makes the field required.
     */
    private Boolean required = false;
    /**
     * A null value means the length is not checked.
     */
    private Integer maxLength;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }
}
