/*
 * Read-only view of an app: its guid, name, realm, remark and sort order.
 */
package com.melnelor.dasc.authorization.api;

public interface App {

    String getGuid();

    String getName();

    String getRealmGuid();

    String getRemark();

    Integer getSortNo();
}
