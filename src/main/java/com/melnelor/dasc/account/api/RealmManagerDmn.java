/*
 * Manages which users administer which realms, over the generic CRUD for RealmManagerEntity. It
 * looks links up in both directions, searches candidates page by page, and adds or removes
 * managers in bulk.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.RealmManagerEntity;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.List;

import org.springframework.data.domain.Page;

public interface RealmManagerDmn extends GenericDmn<RealmManagerEntity, Integer> {

    /**
     * 用户管理的域
     */
    List<Realm> getRealmsOfUser(String userGuid);

    /**
     * 域的管理员
     */
    List<User> getRealmManagers(String realmGuid);

    /**
     * 还不是该域管理员的用户，按用户名或登录名搜索；pageIndex从1开始
     */
    Page<User> getRealmManagerPrepare(Integer pageIndex, Integer pageSize, String realmGuid, String searchContent);

    /**
     * Users who already manage the realm are skipped, so repeating a call adds nothing.
     */
    void add(String realmGuid, List<String> userGuids);

    /**
     * Null or empty userGuids delete nothing.
     */
    void delete(String realmGuid, List<String> userGuids);
}
