// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.authorization;

public interface Resource {

    String getGuid();

    void setGuid(String guid);

    Boolean getReadOnly();
}
