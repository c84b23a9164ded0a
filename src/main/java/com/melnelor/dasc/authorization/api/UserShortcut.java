/*
 * Shortcut from a user to a function, with a sort order; the name can be set but has no getter
 * here.
 */
package com.melnelor.dasc.authorization.api;

public interface UserShortcut {

    String getGuid();

    String getUserGuid();

    void setUserGuid(String userGuid);

    String getFunctionGuid();

    void setFunctionGuid(String functionGuid);

    void setName(String name);

    Integer getSortNo();

    void setSortNo(Integer sortNo);
}
