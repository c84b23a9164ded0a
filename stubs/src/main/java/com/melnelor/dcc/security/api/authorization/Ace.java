// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.authorization;

public interface Ace {

    String getGuid();

    String getResourceGuid();

    void setResourceGuid(String resourceGuid);

    String getSubjectGuid();

    void setSubjectGuid(String subjectGuid);

    Integer getResourceType();

    void setResourceType(Integer resourceType);

    Long getOperationMasks();

    void setOperationMasks(Long operationMasks);

    void setManageRealmGuid(String manageRealmGuid);

    void setPermissionType(Integer permissionType);

    void setSubjectType(Integer subjectType);
}
