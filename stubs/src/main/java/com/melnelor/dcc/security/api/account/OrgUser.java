// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.account;

public interface OrgUser {

    String getUserGuid();
}
