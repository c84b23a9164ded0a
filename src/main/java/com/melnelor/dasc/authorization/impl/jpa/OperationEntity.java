/*
 * Maps one operation to a row of dasc_operation and exposes it through the Operation interface. An
 * operation has a name, the resource type it applies to and a Long mask.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.authorization.Operation;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_operation")
public class OperationEntity extends GuidEntity implements Operation {
    private String name;
    /**
     * OperationRepo.findByResourceType lists operations by this code.
     */
    private Integer resourceType;
    /**
     * Stored as a Long, the same type as AceEntity.operationMasks.
     */
    private Long mask;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getResourceType() {
        return resourceType;
    }

    public void setResourceType(Integer resourceType) {
        this.resourceType = resourceType;
    }

    public Long getMask() {
        return mask;
    }

    public void setMask(Long mask) {
        this.mask = mask;
    }
}
