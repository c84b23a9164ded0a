/*
 * Records that one user manages one app. Each row of dasc_app_manager holds one pair.
 * AppManagerRepo joins these rows to users and apps.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dasc.authorization.api.AppManager;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_app_manager")
public class AppManagerEntity extends GuidEntity implements AppManager {
    /**
     * Compared with AppEntity.guid in the AppManagerRepo joins.
     */
    private String appGuid;
    private String userGuid;

    public String getAppGuid() {
        return appGuid;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }
}
