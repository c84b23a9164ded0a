/*
 * Maps dasc_realm_org, linking a realm to an org by their guids; OrgRepo and OrgUserRepo join
 * through it to find a realm's orgs and posts.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_realm_org")
public class RealmOrgEntity extends GuidEntity {
    private String realmGuid;
    private String orgGuid;

    public String getRealmGuid() {
        return realmGuid;
    }

    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    public String getOrgGuid() {
        return orgGuid;
    }

    public void setOrgGuid(String orgGuid) {
        this.orgGuid = orgGuid;
    }
}
