/*
 * Maps one app to a row of dasc_app and exposes it through the App interface. It holds a name, a
 * realm GUID, a remark and a sort number.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dasc.authorization.api.App;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_app")
public class AppEntity extends GuidEntity implements App {
    private String name;
    private String realmGuid;
    private String remark;
    /**
     * AppManagerRepo.getAppByUserGuid orders the apps it returns by this value.
     */
    private Integer sortNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealmGuid() {
        return realmGuid;
    }

    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }
}
