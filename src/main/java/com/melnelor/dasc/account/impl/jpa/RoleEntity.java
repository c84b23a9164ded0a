/*
 * JPA entity of a role in table dasc_role, exposed through the Role interface; the role
 * repositories filter it by realm, parent, type and mutex type and order it by sortNo.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.authorization.Role;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_role")
public class RoleEntity extends GuidEntity implements Role {
    private String roleName;
    private Integer roleType;
    /**
     * Starts at 0. RoleMemberRepo.findMembersOfConflictingRoles skips roles whose value is 0 and
     * reports members of roles whose nonzero value differs from the one it is given.
     */
    private Integer mutexType = 0;
    /**
     * Null for a role outside any realm; RoleRepo.findAvailableByOrgGuid returns such roles for
     * every org.
     */
    private String realmGuid;
    private String parentGuid;
    /**
     * Order key of the RoleRepo lists and of RoleMemberRepo.findRolesOfMembers.
     */
    private Integer sortNo;
    private String remark;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getRoleType() {
        return roleType;
    }

    public void setRoleType(Integer roleType) {
        this.roleType = roleType;
    }

    public Integer getMutexType() {
        return mutexType;
    }

    public void setMutexType(Integer mutexType) {
        this.mutexType = mutexType;
    }

    public String getRealmGuid() {
        return realmGuid;
    }

    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
