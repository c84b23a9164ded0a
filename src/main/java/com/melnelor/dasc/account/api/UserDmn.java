/*
 * Declares user lookups over the generic CRUD for UserEntity. Users are found by login name
 * (strictly or leniently), by realm, by guid, or by state.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dcc.security.api.account.User;

import java.util.Collection;
import java.util.List;

public interface UserDmn extends GenericDmn<UserEntity, Integer> {

    /**
     * 按登录名加载用户，不存在时抛出BusinessException
     */
    User loadUserByLoginName(String loginName);

    /**
     * 按登录名获取用户，不存在时为null
     */
    User getUserByLoginName(String loginName);

    /**
     * 域内的用户，按sortNo排序
     */
    List<User> listUsersOfRealms(String realmGuid);

    /**
     * Users whose guid is among these.
     */
    List<User> getUserByGuids(Collection<String> guids);

    /**
     * 状态正常（state=1）的用户
     */
    List<User> findNormal();

    /**
     * 给定状态且不在guids中的用户；guids为空时不排除
     */
    List<User> findByGuidNotInAndState(List<String> guids, Integer state);
}
