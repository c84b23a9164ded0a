// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.authorization;

public interface Function extends Resource {

    String getName();

    String getAppGuid();

    void setAppGuid(String appGuid);

    String getUrl();

    void setUrl(String url);

    String getParentGuid();

    void setParentGuid(String parentGuid);

    Integer getInternalType();

    Integer getMutexType();

    Integer getSortNo();

    void setSortNo(Integer sortNo);
}
