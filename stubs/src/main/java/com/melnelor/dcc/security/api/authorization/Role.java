// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.authorization;

public interface Role {

    String getGuid();

    String getRoleName();

    Integer getRoleType();

    Integer getMutexType();

    String getRealmGuid();

    String getParentGuid();
}
