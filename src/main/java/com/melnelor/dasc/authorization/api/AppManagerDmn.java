/*
 * Domain service over app managers: which apps a user manages, the managers of an app, a paged and
 * search-filtered user list for an app, and adding or removing managers in bulk or one at a time.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.authorization.impl.jpa.AppManagerEntity;
import com.melnelor.dcc.security.api.account.User;

import java.util.List;

import org.springframework.data.domain.Page;

/**
 * 应用管理员领域服务
 */
public interface AppManagerDmn extends GenericDmn<AppManagerEntity, Integer> {

    List<String> getAppGuidByUserGuid(String userGuid);

    List<User> getAppManagers(String appGuid);

    Page<User> getAppManagerPrepare(Integer pageIndex, Integer pageSize, String appGuid, String searchContent);

    /**
     * Bulk form; add(AppManager) below adds a single pair.
     */
    void add(String appGuid, List<String> userGuids);

    void delete(String appGuid, List<String> userGuids);

    List<App> getAppByUserGuid(String userGuid, String userSubjectGuid);

    List<App> getAppByUserLoginName(String currentUserLoginName, String userSubjectGuid);

    void add(AppManager appManager);

    void deleteByUserGuid(String userGuid);
}
