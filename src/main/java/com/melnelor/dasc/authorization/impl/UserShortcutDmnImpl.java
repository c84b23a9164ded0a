/*
 * Manages users' shortcut menu entries stored as UserShortcutEntity records. Lookups by user, by
 * user and function, or by guid go to UserShortcutRepo. Moving a shortcut up or down hands the
 * injected UserShortcutDmn bean to SortUtil. This class supplies the reorder hooks:
 * getEntityInScope gives the sorted list a shortcut belongs to, equal matches an entry by guid,
 * and getSortValue and setSortValue read and write sortNo.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.api.UserShortcut;
import com.melnelor.dasc.authorization.api.UserShortcutDmn;
import com.melnelor.dasc.authorization.impl.jpa.UserShortcutEntity;
import com.melnelor.dasc.authorization.impl.jpa.UserShortcutRepo;
import com.melnelor.dasc.util.SortUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class UserShortcutDmnImpl extends GenericDmnImpl<UserShortcutEntity, Integer> implements UserShortcutDmn {

    @Autowired
    UserShortcutRepo userShortcutRepo;

    @Autowired
    UserShortcutDmn userShortcutDmn;

    @Autowired
    UserDmn userDmn;

    @Autowired
    FunctionDmn functionDmn;

    @Override
    public List<UserShortcut> findByUserGuid(String userGuid) {
        return userShortcutRepo.findByUserGuid(userGuid);
    }

    @Override
    public List<UserShortcut> findByUserGuid(String userGuid,Sort sort) {
        return userShortcutRepo.findByUserGuid(userGuid,sort);
    }

    @Override
    public void changeShorcutSortUp(String guid) {
        // Passes the injected bean rather than this, so SortUtil works through the Spring-managed
        // UserShortcutDmn.
        SortUtil.up(guid, userShortcutDmn);
    }

    @Override
    public void changeShorcutSortDown(String guid) {
        SortUtil.down(guid, userShortcutDmn);
    }

    @Override
    public void modifyuserShortcut(UserShortcut userShortcut) {

        // A blank guid is rejected. Otherwise only sortNo is taken from the argument, and the
        // loaded entity keeps its other stored fields.
        if (StringUtil.isBlank(userShortcut.getGuid())) {
            throw new BusinessException("传入的guid为空");
        } else {
            UserShortcutEntity userShortcutEntity = loadByGuid(userShortcut.getGuid());
            userShortcutEntity.setSortNo(userShortcut.getSortNo());
            save(userShortcutEntity);
        }
    }

    @Override
    public UserShortcut findByUserGuidAndFunctionGuid(String userGuid, String functionGuid) {
        return userShortcutRepo.findByUserGuidAndFunctionGuid(userGuid, functionGuid);
    }

    @Override
    public UserShortcut modifyuserShortcutParpare(String guid) {
        return userShortcutRepo.findByGuid(guid);
    }

    public List<UserShortcutEntity> getEntityInScope(String identity) {
        // The scope is every shortcut of the same user as the shortcut with this guid, ordered by
        // sortNo and copied into UserShortcutEntity objects.
        UserShortcutEntity entity = super.loadByGuid(identity);
        return BeanHelper.copyProperties(findByUserGuid(entity.getUserGuid(),PageUtil.getSort("sortNo")), UserShortcutEntity.class);
    }

    @Override
    public boolean equal(UserShortcutEntity entity, String identity) {
        // Entries are matched by guid alone.
        return StringUtil.equals(entity.getGuid(), identity);
    }

    @Override
    public Integer getSortValue(UserShortcutEntity entity) {
        return entity.getSortNo();
    }

    @Override
    public void setSortValue(UserShortcutEntity entity, Integer newSortNo) {
        entity.setSortNo(newSortNo);
    }

    @Override
    public String getEntityName() {
        return "快捷菜单";
    }

    public GuidCrudRepository<UserShortcutEntity, Integer> getRepository() {
        return userShortcutRepo;
    }
}
