/*
 * Mutable holder of the same five values that App exposes. It does not implement App, so it cannot
 * be passed where an App is expected.
 */
package com.melnelor.dasc.authorization.api;

public class AppDTO {
    private String guid;
    private String name;
    private String realmGuid;
    private String remark;
    private Integer sortNo;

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
