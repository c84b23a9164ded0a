/*
 * Maps one user's shortcut to a function as a row of dasc_user_shortcut. The row holds a display
 * name and a sort number, and is exposed through UserShortcut.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dasc.authorization.api.UserShortcut;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_user_shortcut")
public class UserShortcutEntity extends GuidEntity implements UserShortcut {
    private String userGuid;
    /**
     * GUID of the function the shortcut opens. UserShortcutRepo finds a shortcut by this value
     * together with userGuid.
     */
    private String functionGuid;
    private String name;
    /**
     * Available as a Sort key for UserShortcutRepo.findByUserGuid(userGuid, sort).
     */
    private Integer sortNo;

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getFunctionGuid() {
        return functionGuid;
    }

    public void setFunctionGuid(String functionGuid) {
        this.functionGuid = functionGuid;
    }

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
