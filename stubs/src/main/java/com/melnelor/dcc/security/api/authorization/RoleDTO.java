// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.authorization;

public class RoleDTO implements Role {
    public static final String[] ROLE_TYPE_NAMES = {"系统角色", "岗位角色", "企业职务"};
    public static final String[] MUTEX_TYPE_NAMES = {"不互斥", "配置", "安全", "审计"};

    private String guid;
    private String roleName;
    private Integer roleType;
    private Integer mutexType = 0;
    private String realmGuid;
    private String parentGuid;
    private Integer sortNo;
    private String remark;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getRoleType() {
        return roleType;
    }

    public void setRoleType(Integer roleType) {
        this.roleType = roleType;
    }

    public Integer getMutexType() {
        return mutexType;
    }

    public void setMutexType(Integer mutexType) {
        this.mutexType = mutexType;
    }

    public String getRealmGuid() {
        return realmGuid;
    }

    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRoleTypeName() {
        return roleType == null || roleType < 1 || roleType > ROLE_TYPE_NAMES.length ? null : ROLE_TYPE_NAMES[roleType - 1];
    }

    public String getMutexTypeName(Integer mutexType) {
        return translateMutexName(mutexType);
    }

    public static String translateMutexName(Integer mutexType) {
        return mutexType == null || mutexType < 0 || mutexType >= MUTEX_TYPE_NAMES.length ? null : MUTEX_TYPE_NAMES[mutexType];
    }

}
