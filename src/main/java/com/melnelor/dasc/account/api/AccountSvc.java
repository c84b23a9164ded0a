/*
 * Declares account queries that join users, orgs and roles through posts. They list or page the
 * users of orgs, collect the user guids in and below orgs, and find the orgs and roles that posts
 * link together. Other methods search post candidates for a station role, clear station roles from
 * users' posts, and build a realm's org tree as display nodes. Inputs are org ids or guids and
 * role guids; the Page variants take their paging from the caller.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface AccountSvc {

    /**
     * Unpaged list of the users who hold posts in these orgs.
     */
    List<User> listUsersByOrgGuids(List<String> orgGuids);

    /**
     * pageIndex从1开始
     */
    Page<User> pageUsersByOrgGuids(int pageIndex, int pageSize, List<String> orgGuids);

    /**
     * 机构（containSelf时）及其向下level层（0为所有层）机构中岗位的用户guid
     */
    List<String> listUserGuidsByOrgIds(Collection<Integer> orgIds, int level, boolean containSelf);

    /**
     * 持有这些角色的岗位所在的机构；orgTypes为空时不按类型过滤
     */
    List<Org> listOrgByRoles(Collection<String> roleGuids, List<Integer> orgTypes);

    /**
     * 同listOrgByRoles，只看该用户（按id）的岗位
     */
    List<Org> listOrgByRolesAndUserId(List<String> roleGuids, Integer userId, List<Integer> orgTypes);

    /**
     * 这些机构的岗位持有的角色（不重复，可修改的列表）
     */
    List<Role> listRoleOfOrgByOrgId(Collection<Integer> orgIds);

    /**
     * 域的机构中、用户还不是该角色用户成员的岗位，按用户名或登录名搜索
     */
    Page<OrgUser> prepareStationUserMember(Pageable pageable, String realmGuid, String roleGuid, String searchContent);

    /**
     * 清除这些用户持有该角色的岗位上的角色
     */
    void deleteStationRoles(String roleGuid, List<String> userGuids);

    /**
     * 域的机构树节点（orgTypes为null时不过滤），withUsers为1时每个机构后跟其岗位用户
     */
    List<TreeNodeDTO> listExtOrgTree(String realmGuid, List<Integer> orgTypes, int withUsers);
}
