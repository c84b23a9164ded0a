/*
 * Maps one access-control entry to a row of dasc_ace and exposes it through the Ace interface.
 * Each entry pairs a subject GUID and type code with a resource GUID and type code, and adds a
 * permission type, a manage-realm GUID and an operation-masks number. The guid property comes from
 * GuidEntity. AceRepo looks these rows up by subject and resource, and deletes them.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.authorization.Ace;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_ace")
public class AceEntity extends GuidEntity implements Ace {
    private String subjectGuid;
    private Integer subjectType;
    private String resourceGuid;
    private Integer resourceType;
    private Integer permissionType;
    private String manageRealmGuid;
    /**
     * Starts at zero rather than null, so an entry saved without masks still reads back a number.
     */
    private Long operationMasks = 0L;

    public String getSubjectGuid() {
        return subjectGuid;
    }

    public void setSubjectGuid(String subjectGuid) {
        this.subjectGuid = subjectGuid;
    }

    public Integer getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(Integer subjectType) {
        this.subjectType = subjectType;
    }

    public String getResourceGuid() {
        return resourceGuid;
    }

    public void setResourceGuid(String resourceGuid) {
        this.resourceGuid = resourceGuid;
    }

    public Integer getResourceType() {
        return resourceType;
    }

    public void setResourceType(Integer resourceType) {
        this.resourceType = resourceType;
    }

    public Integer getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(Integer permissionType) {
        this.permissionType = permissionType;
    }

    public String getManageRealmGuid() {
        return manageRealmGuid;
    }

    public void setManageRealmGuid(String manageRealmGuid) {
        this.manageRealmGuid = manageRealmGuid;
    }

    public Long getOperationMasks() {
        return operationMasks;
    }

    public void setOperationMasks(Long operationMasks) {
        this.operationMasks = operationMasks;
    }
}
