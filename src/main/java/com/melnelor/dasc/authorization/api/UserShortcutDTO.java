/*
 * Plain holder implementing UserShortcut, carrying the guid, user, function, name and order of one
 * shortcut. Beyond the interface it adds getName and setGuid.
 */
package com.melnelor.dasc.authorization.api;

public class UserShortcutDTO implements UserShortcut {
    private String guid;
    private String userGuid;
    private String functionGuid;
    private String name;
    /**
     * Boxed, so it stays null until it is set.
     */
    private Integer sortNo;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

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
