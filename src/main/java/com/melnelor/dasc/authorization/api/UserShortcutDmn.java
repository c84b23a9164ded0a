/*
 * Domain service over user shortcuts: a user's shortcuts, optionally ordered by a Sort, one
 * shortcut by user and function, moving a shortcut up or down, and edits. SortModifier adds its
 * sort behaviour for the entity.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.SortModifier;
import com.melnelor.dasc.authorization.impl.jpa.UserShortcutEntity;

import java.util.List;

import org.springframework.data.domain.Sort;

/**
 * 快捷菜单领域服务
 */
public interface UserShortcutDmn extends GenericDmn<UserShortcutEntity, Integer>, SortModifier<UserShortcutEntity> {

    List<UserShortcut> findByUserGuid(String userGuid);

    List<UserShortcut> findByUserGuid(String userGuid, Sort sort);

    void changeShorcutSortUp(String guid);

    void changeShorcutSortDown(String guid);

    void modifyuserShortcut(UserShortcut userShortcut);

    UserShortcut findByUserGuidAndFunctionGuid(String userGuid, String functionGuid);

    UserShortcut modifyuserShortcutParpare(String guid);
}
