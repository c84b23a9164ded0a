// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.account;

public interface User {

    Integer getId();

    String getGuid();

    String getLoginName();

    String getUserName();

    Integer getSortNo();

    String getRealmGuid();
}
