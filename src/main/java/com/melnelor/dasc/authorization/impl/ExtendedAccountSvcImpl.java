/*
 * Finds the users of a role, or of chosen roles beneath it, who can also be limited to members of
 * given orgs. The two public methods differ only in whether the include and exclude filters hold
 * role names or role guids. Both clean the filters through checkEffectivePriorityRole, build a
 * list of effective role guids, and pass it to getUsersOfRoleofOrg, which intersects role members
 * with org members and loads the users. An include list takes precedence over an exclude list, and
 * the caller's include list is modified in place.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.authorization.api.ExtendedAccountSvc;
import com.melnelor.dasc.authorization.api.RoleSvc;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dasc.util.CollectionUtil;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExtendedAccountSvcImpl implements ExtendedAccountSvc {

    @Autowired
    RoleMemberDmn roleMemberDmn;

    @Autowired
    RoleSvc roleSvc;

    @Autowired
    AccountSvc accountSvc;

    @Autowired
    UserDmn userDmn;

    @Resource
    OrgDmn orgDmn;

    @Autowired
    OrgUserDmn orgUserDmn;

    @Override
    public List<User> getUsersOfRoleOfOrgFilterByName(String roleGuid, List<String> includeRoleNames,
                                                      List<String> excludeRoleNames, List<Integer> orgIds) {
        List<String> effectiveRoleGuid = new ArrayList<>();
        // The flag is taken before the cleanup because the cleanup may empty the list. Without it,
        // an include list whose entries were all excluded would look like no include list and fall
        // back to the role itself.
        boolean includeGiven = CollectionUtil.isNotEmpty(includeRoleNames);
        // 去重,并从包含列表中剔除同时出现在跳过列表中的角色
        checkEffectivePriorityRole(includeRoleNames, excludeRoleNames);
        // 包含的角色都被跳过时,没有生效的角色
        if (includeGiven && CollectionUtil.isEmpty(includeRoleNames)) {
            return Collections.emptyList();
        }
        // 未指定包含的角色时,默认包含角色自身
        if (CollectionUtil.isEmpty(includeRoleNames)) {
            effectiveRoleGuid.add(roleGuid);
        }
        // 获得所有子角色
        List<Role> childRoles = roleSvc.getRolesOfRole(Arrays.asList(roleGuid), false, null);
        if (CollectionUtil.isNotEmpty(childRoles)) {
            if (CollectionUtil.isNotEmpty(includeRoleNames)) {
                // 过滤其中的角色guid
                for (Role role : childRoles) {
                    // An include list adds only child roles whose name matches exactly, and never
                    // adds the parent role itself.
                    if (includeRoleNames.contains(role.getRoleName())) {
                        effectiveRoleGuid.add(role.getGuid());
                    }
                }
            } else if (CollectionUtil.isNotEmpty(excludeRoleNames)) {
                // 移除需要跳过的角色
                for (int index = childRoles.size() - 1; index > -1; index--) {
                    Role role = childRoles.get(index);
                    if (excludeRoleNames.contains(role.getRoleName())) {
                        childRoles.remove(index);
                    }
                }
                // 最终的子角色的guid
                effectiveRoleGuid.addAll(BeanUtil.copyPropertyToList(childRoles, String.class, "guid"));
            }
        }
        // effectiveRoleGuid为空时不会查到任何用户
        return getUsersOfRoleofOrg(effectiveRoleGuid, orgIds);
    }

    @Override
    public List<User> getUsersOfRoleOfOrgFilterByGuid(String roleGuid, List<String> includeRoleGuids,
                                                      List<String> excludeRoleGuids, List<Integer> orgIds) {

        List<String> effectiveRoleGuid = new ArrayList<>();
        boolean includeGiven = CollectionUtil.isNotEmpty(includeRoleGuids);
        // 去重,并从包含列表中剔除同时出现在跳过列表中的角色
        checkEffectivePriorityRole(includeRoleGuids, excludeRoleGuids);
        // 包含的角色都被跳过时,没有生效的角色
        if (includeGiven && CollectionUtil.isEmpty(includeRoleGuids)) {
            return Collections.emptyList();
        }
        // 未指定包含的角色时,默认包含角色自身
        if (CollectionUtil.isEmpty(includeRoleGuids)) {
            effectiveRoleGuid.add(roleGuid);
        }
        // 获得所有子角色
        List<Role> childRoles = roleSvc.getRolesOfRole(Arrays.asList(roleGuid), false, null);
        // Child guids are extracted once so that both branches can work on plain strings.
        List<String> childRoleGuid = BeanUtil.copyPropertyToList(childRoles, String.class, "guid");
        if (CollectionUtil.isNotEmpty(childRoleGuid)) {
            if (CollectionUtil.isNotEmpty(includeRoleGuids)) {
                // 获得子角色集合与给定的角色guid集合的交集
                effectiveRoleGuid.addAll(CollectionUtil.getInnerSection(childRoleGuid, includeRoleGuids, false));
            } else if (CollectionUtil.isNotEmpty(excludeRoleGuids)) {
                // 移除需要跳过的角色guid
                childRoleGuid.removeAll(excludeRoleGuids);
                effectiveRoleGuid.addAll(childRoleGuid);
            }
        }
        // effectiveRoleGuid为空时不会查到任何用户
        return getUsersOfRoleofOrg(effectiveRoleGuid, orgIds);
    }

    List<User> getUsersOfRoleofOrg(List<String> effectiveRoleGuid, List<Integer> orgIds) {
        if (CollectionUtil.isEmpty(effectiveRoleGuid))
            return Collections.emptyList();
        // 获得角色内的用户guid
        List<String> userGuidFromRole = roleSvc.getUserGuidsOfRole(effectiveRoleGuid, false, null);
        // A null member list from the role service is handled the same way as no members.
        if (userGuidFromRole == null) {
            return Collections.emptyList();
        }
        List<String> userGuidsFromOrg = null;
        // Org filtering applies only when orgIds is non-empty. Orgs that yield no members end the
        // lookup with an empty result before any intersection.
        if (CollectionUtil.isNotEmpty(orgIds)) {
            List orgs = orgDmn.findByIds(orgIds);
            // 由机构获得其中的人员
            List<OrgUser> orgUsers = orgUserDmn.listByOrgGuids(BeanHelper.copyPropertyToList(orgs, String.class, "guid"));
            userGuidsFromOrg = BeanHelper.copyPropertyToList(orgUsers, String.class, "userGuid");
            if (CollectionUtil.isEmpty(userGuidsFromOrg))
                return Collections.emptyList();
        }
        // 由前面两项的条件再与角色内的人员交运算
        List<String> userGuids = CollectionUtil.getInnerSection(userGuidFromRole, userGuidsFromOrg, true);
        if (CollectionUtil.isEmpty(userGuids))
            return Collections.emptyList();
        List<User> users = userDmn.findByBigGuids(userGuids);
        return users;
    }

    /**
     * 去掉两个列表中的重复项,并从生效列表中移除同时出现在跳过列表中的角色
     *
     * @param effective
     * @param ineffective
     */
    void checkEffectivePriorityRole(List<String> effective, List<String> ineffective) {
        BeanUtil.removeDuplicate(effective);
        BeanUtil.removeDuplicate(ineffective);
        // Removal runs only when both lists are non-empty. For example, effective [a,b,c] with
        // ineffective [b] becomes [a,c], while ineffective itself is left as it was after its
        // duplicate removal.
        if (CollectionUtil.isNotEmpty(effective) && CollectionUtil.isNotEmpty(ineffective)) {
            // 用优先输入的集合内容进行遍历
            for (int index = effective.size() - 1; index > -1; index--) {
                String cursor = effective.get(index);
                if (ineffective.contains(cursor)) {
                    effective.remove(index);
                }
            }
        }
    }

}
