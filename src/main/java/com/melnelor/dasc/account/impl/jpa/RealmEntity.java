/*
 * Maps dasc_realm, a named realm with a sort number; RealmManagerRepo orders realms by that
 * number.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.authorization.Realm;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_realm")
public class RealmEntity extends GuidEntity implements Realm {
    private String name;
    private Integer sortNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }
}
