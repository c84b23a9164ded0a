// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.account;

public interface Org {

    Integer getId();

    String getGuid();

    String getFullName();

    Integer getSortNo();
}
