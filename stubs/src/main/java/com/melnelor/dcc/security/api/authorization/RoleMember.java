// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.authorization;

public interface RoleMember {

    String getRoleGuid();

    String getMemberGuid();

    Integer getMemberType();

    Integer getSortNo();
}
