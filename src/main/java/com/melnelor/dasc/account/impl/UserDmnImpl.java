/*
 * Provides the user domain service over UserRepo, which getRepository also hands to the
 * GenericDmnImpl base. Login-name lookup comes in a lenient form that returns null and a strict
 * form that throws. The list queries return new lists ordered by sortNo.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dcc.security.api.account.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserDmnImpl extends GenericDmnImpl<UserEntity, Integer> implements UserDmn {
    /**
     * Injected by Spring and shared with the base class through getRepository.
     */
    @Autowired
    UserRepo userRepo;

    @Override
    public String getEntityName() {
        return "用户";
    }

    @Override
    public GuidCrudRepository<UserEntity, Integer> getRepository() {
        return userRepo;
    }

    @Override
    public User loadUserByLoginName(String loginName) {
        // Builds on getUserByLoginName and turns a null result into a BusinessException that names
        // the login name.
        User user = getUserByLoginName(loginName);
        if (user == null) {
            throw new BusinessException("用户[loginName={0}]不存在。", loginName);
        }
        return user;
    }

    @Override
    public User getUserByLoginName(String loginName) {
        return userRepo.findByLoginName(loginName);
    }

    @Override
    public List<User> listUsersOfRealms(String realmGuid) {
        return new ArrayList<>(userRepo.findByRealmGuidOrderBySortNo(realmGuid));
    }

    @Override
    public List<User> getUserByGuids(Collection<String> guids) {
        // Delegates to the base class's guid lookup.
        return findByGuids(guids);
    }

    @Override
    public List<User> findNormal() {
        // Normal users are those with state 1, ordered by sortNo.
        return new ArrayList<>(userRepo.findByStateOrderBySortNo(1));
    }

    @Override
    public List<User> findByGuidNotInAndState(List<String> guids, Integer state) {
        // A null or empty exclusion list excludes nobody, so only state filters. For example,
        // guids = [] with state 1 returns the same users as findNormal.
        if (CollectionUtils.isEmpty(guids)) {
            return new ArrayList<>(userRepo.findByStateOrderBySortNo(state));
        }
        return new ArrayList<>(userRepo.findByGuidNotInAndStateOrderBySortNo(guids, state));
    }
}
