/*
 * Finds users by role and by org ids, narrowed by roles to include and roles to exclude; one form
 * names those roles by name, the other by guid.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.account.User;

import java.util.List;

/**
 * 按角色与机构筛选用户
 */
public interface ExtendedAccountSvc {

    List<User> getUsersOfRoleOfOrgFilterByName(String roleGuid, List<String> includeRoleNames,
                                               List<String> excludeRoleNames, List<Integer> orgIds);

    List<User> getUsersOfRoleOfOrgFilterByGuid(String roleGuid, List<String> includeRoleGuids,
                                               List<String> excludeRoleGuids, List<Integer> orgIds);
}
