// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.authorization;

public interface Operation {

    String getGuid();

    Long getMask();
}
