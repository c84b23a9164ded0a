/*
 * JPA entity of one membership row in table dasc_role_member, linking a role guid to a member
 * guid; RoleMemberRepo joins that member guid to users for type 1 and to roles for type 2.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.authorization.RoleMember;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_role_member")
public class RoleMemberEntity extends GuidEntity implements RoleMember {
    private String roleGuid;
    private String memberGuid;
    /**
     * 1 in the rows that RoleMemberRepo's queries join to UserEntity, and 2 in the rows they join
     * to RoleEntity.
     */
    private Integer memberType;
    /**
     * Position of the member within its role; RoleMemberRepo.findMaxSortNoByRoleGuid reads the
     * highest one.
     */
    private Integer sortNo;

    public String getRoleGuid() {
        return roleGuid;
    }

    public void setRoleGuid(String roleGuid) {
        this.roleGuid = roleGuid;
    }

    public String getMemberGuid() {
        return memberGuid;
    }

    public void setMemberGuid(String memberGuid) {
        this.memberGuid = memberGuid;
    }

    public Integer getMemberType() {
        return memberType;
    }

    public void setMemberType(Integer memberType) {
        this.memberType = memberType;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }
}
