/*
 * Shortcut operations for a user: adding shortcuts for function guids, saving and deleting them, a
 * paged list of functions to choose from, and the functions a user has shortcuts to.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.List;

import org.springframework.data.domain.Page;

/**
 * 快捷菜单服务
 */
public interface UserShortcutSvc {

    List<UserShortcut> adduserShortcut(CurrentAction currentAction, List<String> funcGuids);

    UserShortcut saveuserShortcut(UserShortcut userShortcut, String userGuid, boolean readOnly);

    void deleteuserShortcut(List<String> guids);

    Page<Function> addPrepare(CurrentAction currentAction, Integer pageIndex, Integer pageSize);

    List<Function> hasuserShortcutfun(String loginName);

    List<UserShortcut> hasuserShortcut(String loginName);

    List<Function> getSecondMenu();

    List<Function> getuserShortcutRes(String userGuid, boolean readOnly);
}
