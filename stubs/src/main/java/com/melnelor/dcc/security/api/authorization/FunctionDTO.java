// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.authorization;

public class FunctionDTO implements Function {
    private String guid;
    private String appGuid;
    private String name;
    private String url;
    private String parentGuid;
    private Integer internalType = 0;
    private Integer mutexType = 0;
    private Integer priority;
    private String remark;
    private Integer resourceType;
    private Integer sortNo;
    private Boolean needLog = false;
    private Boolean readOnly = false;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAppGuid() {
        return appGuid;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public Integer getInternalType() {
        return internalType;
    }

    public void setInternalType(Integer internalType) {
        this.internalType = internalType;
    }

    public Integer getMutexType() {
        return mutexType;
    }

    public void setMutexType(Integer mutexType) {
        this.mutexType = mutexType;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getResourceType() {
        return resourceType;
    }

    public void setResourceType(Integer resourceType) {
        this.resourceType = resourceType;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public Boolean getNeedLog() {
        return needLog;
    }

    public void setNeedLog(Boolean needLog) {
        this.needLog = needLog;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }
}
