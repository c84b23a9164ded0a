/*
 * Maps the dasc_org table: an organisation with names, a type, a sort number and the numeric id of
 * its parent org, through which OrgRepo walks the tree.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.account.Org;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_org")
public class OrgEntity extends GuidEntity implements Org {
    private String name;
    private String fullName;
    private Integer orgType;
    /**
     * Holds the parent's numeric id, not its guid; findBelow follows this link downwards level by
     * level.
     */
    private Integer parentId;
    /**
     * Orders orgs in the OrgRepo queries that sort.
     */
    private Integer sortNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Integer getOrgType() {
        return orgType;
    }

    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }
}
