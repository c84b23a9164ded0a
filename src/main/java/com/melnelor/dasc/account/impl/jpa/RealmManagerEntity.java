/*
 * Maps dasc_realm_manager, with one row per user who manages a realm; both the realm and the user
 * are referenced by guid.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_realm_manager")
public class RealmManagerEntity extends GuidEntity {
    private String realmGuid;
    private String userGuid;

    public String getRealmGuid() {
        return realmGuid;
    }

    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }
}
