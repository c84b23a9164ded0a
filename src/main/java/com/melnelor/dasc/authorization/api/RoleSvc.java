package com.melnelor.dasc.authorization.api;

import com.melnelor.dasc.account.impl.jpa.RoleMemberEntity;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;

/**
 * 角色服务
 */
public interface RoleSvc {

	/**
	 * 传入父角色guid，根据父角色下的用户构建使用和没使用的树
	 * @param roleGuids
	 * @return
	 */
	List<User> getUsersOfRole(Collection roleGuids);

	/**
	 * Returns only user guids, with the same role, sub-org and org filters as getUsersOfRole.
	 */
	List<String> getUserGuidsOfRole(Collection roleGuids,
			boolean withSubOrgs, List<Integer> orgIds);

	/**
	 * 返回角色关联的用户
	 * @param roleGuids
	 * @param withSubRoles,是否包含子角色
	 * @return
	 */
	List<User> getUsersOfRole(Collection roleGuids, boolean withSubRoles, List<Integer> orgIds);

	/**
	 * 传入父角色guid，根据父角色下的子角色构建使用和没使用的树
	 * @param roleGuids
	 * @return
	 */
	List getRolesOfRole(Collection roleGuids);

	/**
	 * @param roleGuids
	 * @return
	 */
	<T> List<Role> getRolesOfRole(Collection<T> roleGuids, boolean withSubRoles,
			List<Integer> orgIds);

	/**
	 * 返回被角色关联的某类型的成员
	 * @param memberType   成员类型
	 * @param rolesGuids   一个或多个父角色
	 * @param childGuids   子角色的guid   返回所有在父角色列表中的子角色关联的该类型的成员。
	 * @return
	 */
	List<String> getMemberGuidsOfRoleByType(Integer memberType,
			Collection<String> rolesGuids, Collection<Integer> childGuids);

	/**
	 * Untyped counterpart of getMemberGuidsOfRoleByType that returns member objects rather than
	 * guids.
	 */
	List getMembersOfRoleByType(Integer memberType, Collection<String> rolesGuids,
			Collection<Integer> childGuids);

	/**
	 * 返回角色关联的用户
	 * @param roleName
	 * @param withSubOrgs
	 * @return
	 */
	List<User> getUsersOfRoleByName(String roleName, Collection<String> roleGuids,
			boolean withSubOrgs, List<Integer> orgIds);

	/**
	 * Guid-only variant of getUsersOfRoleByName with the same filters.
	 */
	List<String> getUserGuidsOfRoleByName(String roleName, Collection<String> roleGuids,
			boolean withSubOrgs, List<Integer> orgIds);


	/**
	 * Returns the child roles of the role given by guid, limited to roleGuids and the org filters.
	 */
	List<Role> getRolesOfRoleByGuid(String roleGuid, Collection<String> roleGuids,
			boolean withSubOrgs, List<Integer> orgIds);

	/**
	 * 返回用户指定某角色的子角色
	 * @param roleName
	 * @param roleGuids
	 * @param withSubOrgs
	 * @return
	 */
	List<Role> getRolesOfRoleByName(String roleName, Collection<String> roleGuids,
			boolean withSubOrgs, List<Integer> orgIds);

	/**
	 * 返回用户指定角色的下级的用户
	 * @param roleGuid
	 * @param roleGuids
	 * @param withSubOrgs
	 * @return
	 */
	List<User> getUsersOfRoleByGuid(String roleGuid, Collection<String> roleGuids,
			boolean withSubOrgs, List<Integer> orgIds);

	/**
	 * Matches users by role name and sub-roles, limited by orgIds and by the caller's data-scope
	 * orgDataAuthIds.
	 */
	List<User> getUsersOfRoleByNameAndOrgByIds(String roleName,
			Collection<String> subRoleGuids, boolean withSubOrgs,
			Collection<Integer> orgIds, List<Integer> orgDataAuthIds);

	/**
	 * Also requires the user to belong to the role named by currentOrgRoleName.
	 */
	List<User> getUsersOfRoleByNameAndMemberRoleByName(String roleName,
			Collection<String> subRoleGuids, boolean withSubOrgs,
			String currentOrgRoleName, List<Integer> orgIds);

	/**
	 * Returns orgs linked to the given roles, with sub-orgs when withSubOrgs is set, limited by
	 * orgIds.
	 */
	List<Org> getOrgsOfRoleByGuids(Collection<String> roleGuids,
			boolean withSubOrgs, List<Integer> orgIds);

	/**
	 * As getOrgsOfRoleByGuids, further limited to orgs related to the given user id.
	 */
	List<Org> getOrgsOfRoleByGuidsAndUserId(Collection<String> roleGuids,
			boolean withSubOrgs, Integer userId, List<Integer> orgIds);

	/**
	 * Looks up orgs by role name for a single org id rather than a list.
	 */
	List<Org> getOrgsOfRoleByNameAndOrgById(String roleName,
			Collection<String> roleGuids, Integer orgId, boolean withSubOrgs);

	/**
	 *  传入角色name和orgGuids，返回同时在这些组织下，且隶属于角色name的组织
	 * @param roleName
	 * @param withSubOrgs
	 * @return
	 */
	List<Org> getOrgsOfRoleByName(List<String> roleName, boolean withSubOrgs, List<Integer> orgIds);

	/**
	 * Overloads with a User argument save a lookup by login name when the caller already holds the
	 * user.
	 */
	boolean isUserInRoleByGuid(String loginName, String roleGuid);

	/**
	 * Checks membership of the given user.
	 */
	boolean isUserInRoleByGuid(String loginName, User user);

	/**
	 * Unlike the guid variants, these take the role name first.
	 */
	boolean isUserInRoleByName(String roleName, String loginName);

	/**
	 * Checks membership of the given user by role name.
	 */
	boolean isUserInRoleByName(String roleName, User user);


	/**
	 *传入角色和登录名判断
	 *@param roleName
	 *@param loginName
	 *@return
	 */
	 boolean isUserInRoleOrRoleChildrenByRoleNameAndLoginName(String roleName, String loginName);

	/**
	 * 添加角色成员
	 * @param roleMember
	 * @return
	 */
	RoleMemberEntity addMembersToRole(RoleMemberEntity roleMember);

	/**
	 * Bulk form: every guid in memberGuids is linked to one role as members of the given type.
	 */
	void addMembersToRole(String roleGuid, Integer memberType, Collection<String> memberGuids);

	/**
	 * Reverse bulk form: one member is linked to many roles.
	 */
	void addRolesToMember(Collection<String> roleGuids, Integer memberType, String memberGuid);

	/**
	 * Returns roles held by the given orgs, limited to roleGuids, with sub-roles when withSubRoles
	 * is set.
	 */
	List<Role> getRolesOfOrgByIds(Collection<Integer> orgIds,
			Collection<String> roleGuids, boolean withSubRoles);

	/**
	 * memberType is an Object here, unlike the Integer used by the other overloads.
	 */
	List<Role> getRoleOfMemberById(Integer memberId, Object memberType,
			boolean withSubRoles, List<Integer> orgIds);

	/**
	 * Limits the member's roles to the subject given by onwerSubjectGuid.
	 */
	List<Role> getRolesOfMemberById(Integer memberId, Integer memberType,
                                    String onwerSubjectGuid, List<Integer> orgIds);

	/**
	 * Fuller filter set: candidate roles, departments, sub-roles and orgs.
	 */
	List<Role> getRolesOfMemberById(Integer memberId, Integer memberType,
			Collection<String> roleGuids, Collection<String> depts, boolean withSubRoles, List<Integer> orgIds);

	/**
	 * 角色管理-组织机构角色(选择父级)
	 * @param pageIndex
	 * @param pageSize
	 * @param sort
	 * @param keyword
	 * @return
	 */
	Page getRoleChildPrepare(Integer pageIndex, Integer pageSize, String ownerOrgGuid, String roleType, int sort, List<Integer> orgIds, String keyword);

	/**
	 * CurrentAction receives the operation result text for audit logging.
	 */
	void deleteRoleByGuid(String roleGuid, CurrentAction currentAction);
	/**
	 * Batch form of deleteRoleByGuid with the same audit handling.
	 */
	void deleteRolesByGuids(List<String> roleGuids, CurrentAction currentAction);

	/**
	 * Variant that records the result on currentAction.
	 */
	RoleDTO addRole(RoleDTO roleDTO, CurrentAction currentAction);
	/**
	 * 添加角色名称唯一性约束
	 * @param role
	 * @return
	 */
	RoleDTO addRole(RoleDTO role);

	/**
	 * Records the result on currentAction.
	 */
	Role modifyRole(Role role, CurrentAction currentAction);

	/**
	 * Paged list of roles belonging to the owner, filtered by role type, keyword and orgIds.
	 */
	Page<Role> prepareBelongings(Integer pageIndex, Integer pageSize, String ownerGuid, String roleType, String keyword, List<Integer> orgIds);

	/**
	 * 角色管理-组织机构角色(已分配用户)
	 * @param pageIndex
	 * @param pageSize
	 * @param keyword
	 * @return
	 */
	Page<OrgUserDTO> getRoleStationPrepare(Integer pageIndex, Integer pageSize, String ownerOrgGuid, String roleType, String keyword);

	/**
	 * Links the listed users to a station role.
	 */
	void addUserToStationRole(String stationRoleGuid, List<String> userGuids);

	/**
	 * Removes the listed users from a station role.
	 */
	void deleteUserFromStationRole(String stationRoleGuid, List<String> userGuids);


	/**
	 * 角色管理-角色表头复制功能角色复制
	 * @param guid
	 * @param isRoleInfo
	 * @param isLinkedOrganization
	 * @param isLinkedPosition
	 * @param isLinkedRole
	 * @param isLinkedMember
	 * @return
	 */
	Role duplicate(String guid, boolean isRoleInfo, boolean isLinkedOrganization, boolean isLinkedPosition, boolean isLinkedRole, boolean isLinkedMember,String newName);

	/**
	 * Copy variant that takes explicit linked org ids instead of organization and position flags.
	 */
	Role duplicate(String guid, List<Integer> linkedOrgIds, boolean isRoleInfo, boolean isLinkedRole, boolean isLinkedMember);
	/**
	 * 角色树角色成员向上拖动排序
	 * @param roleGuid
	 * @param memberGuid
	 */
	void changeRoleMemberSortUp(String roleGuid, String memberGuid);
	/**
	 * 角色树角色成员向下拖动排序
	 * @param roleGuid
	 * @param memberGuid
	 */
	void changeRoleMemberSortDown(String roleGuid, String memberGuid);
	
	
	/**
	 * The overloads taking CurrentAction record the operation for audit; the overload without it
	 * skips logging.
	 */
	void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids, CurrentAction currentAction);

	/**
	 * Removes one member from several roles with no audit record.
	 */
	void deleteRolesFromMember(Collection<String> roleGuid, String memberGuid);

	/**
	 * Same as the three-argument form, but also records the operation on currentAction.
	 */
	void addMembersToRole(String roleGuid, Integer memberType, Collection<String> memberGuids, CurrentAction currentAction);
	
	/**
	 * Same as the three-argument form, but also records the operation on currentAction.
	 */
	void addRolesToMember(Collection<String> roleGuids, Integer memberType, String memberGuid, CurrentAction currentAction);

	/**
	 * Same as the two-argument form, but also records the operation on currentAction.
	 */
	void deleteRolesFromMember(Collection<String> roleGuid, String memberGuid, CurrentAction currentAction);

	/**
	 * Combines role membership with several org filters, including the default org's sub-orgs when
	 * withSubsOfDefaultOrg is set.
	 */
	List<User> getUsersOfRolesFilterByOrgIds(Collection<String> roleGuids,
			boolean withUns, List<Integer> subRoleOrgIds, Collection<Integer> dminOrgIds,
			boolean withSubsOfDefaultOrg, List<Integer> defaultOrgIds);

	/**
	 * 不记录日志的删除角色成员
	 * @param roleGuid 角色Guid
	 * @param memberGuids 成员Guid
	 */
	void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids);

}
