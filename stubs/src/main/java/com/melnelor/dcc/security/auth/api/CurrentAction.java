// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.auth.api;

public class CurrentAction {
    private String currentUserLoginName;
    private String appIdentity;
    private String resourceName;
    private String result;
    private Boolean readOnly = false;

    public String getCurrentUserLoginName() {
        return currentUserLoginName;
    }

    public void setCurrentUserLoginName(String currentUserLoginName) {
        this.currentUserLoginName = currentUserLoginName;
    }

    public String getAppIdentity() {
        return appIdentity;
    }

    public void setAppIdentity(String appIdentity) {
        this.appIdentity = appIdentity;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }
}
