/*
 * Maps dasc_org_user, where each row links an org, a user and a role by guid; OrgRepo treats this
 * role as a post role.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.account.OrgUser;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_org_user")
public class OrgUserEntity extends GuidEntity implements OrgUser {
    private String orgGuid;
    private String userGuid;
    /**
     * Matched by the post-role queries in OrgRepo and OrgUserRepo.
     */
    private String roleGuid;

    public String getOrgGuid() {
        return orgGuid;
    }

    public void setOrgGuid(String orgGuid) {
        this.orgGuid = orgGuid;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getRoleGuid() {
        return roleGuid;
    }

    public void setRoleGuid(String roleGuid) {
        this.roleGuid = roleGuid;
    }
}
