/*
 * One row of an authorization listing: a resource's guid, name and parent, the role and user names
 * carried with it, and flags for read-only and selected state.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.authorization.Resource;

public class AuthzDTO implements Resource {
    private String guid;
    private String name;
    private String parentGuid;
    private String roleName;
    private String userName;
    /**
     * Both flags start false, not null, so a DTO built without setters reads as not read-only and
     * not selected; the setters can still store null.
     */
    private Boolean readOnly = false;
    private Boolean selected = false;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
