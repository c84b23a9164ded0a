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
	 * Returns only user guids, with the same filters as getUsersOfRole.
	 */
	List<String> getUserGuidsOfRole(Collection roleGuids,
			boolean recursive, List<Integer> childRoleTypes);

	/**
	 * 返回角色关联的用户
	 * @param roleGuids
	 * @param recursive,是否包含子角色
	 * @return
	 */
	List<User> getUsersOfRole(Collection roleGuids, boolean recursive, List<Integer> childRoleTypes);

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
	<T> List<Role> getRolesOfRole(Collection<T> roleGuids, boolean recursive,
			List<Integer> childRoleTypes);

	/**
	 * 返回被角色关联的某类型的成员
	 * @param memberType   成员类型
	 * @param roleGuids    一个或多个父角色
	 * @param roleTypes    成员为角色时，成员角色的类型
	 * @return
	 */
	List<String> getMemberGuidsOfRoleByType(Integer memberType,
			Collection<String> roleGuids, Collection<Integer> roleTypes);

	/**
	 * Untyped counterpart of getMemberGuidsOfRoleByType that returns member objects rather than
	 * guids.
	 */
	List getMembersOfRoleByType(Integer memberType, Collection<String> roleGuids,
			Collection<Integer> roleTypes);

	/**
	 * 返回角色关联的用户
	 * @param roleName
	 * @param recursive
	 * @return
	 */
	List<User> getUsersOfRoleByName(String roleName, Collection<String> withinRole,
			boolean recursive, List<Integer> roleTypes);

	/**
	 * Guid-only variant of getUsersOfRoleByName with the same filters.
	 */
	List<String> getUserGuidsOfRoleByName(String roleName, Collection<String> withinRole,
			boolean recursive, List<Integer> roleTypes);


	/**
	 * Returns the child roles of the role given by guid, limited to withinRoleGuids and roleTypes.
	 */
	List<Role> getRolesOfRoleByGuid(String roleGuid, Collection<String> withinRoleGuids,
			boolean recursive, List<Integer> roleTypes);

	/**
	 * 返回用户指定某角色的子角色
	 * @param roleName
	 * @param withinRoleGuids
	 * @param recursive
	 * @return
	 */
	List<Role> getRolesOfRoleByName(String roleName, Collection<String> withinRoleGuids,
			boolean recursive, List<Integer> roleTypes);

	/**
	 * 返回用户指定角色的下级的用户
	 * @param roleGuid
	 * @param withinRole
	 * @param recursive
	 * @return
	 */
	List<User> getUsersOfRoleByGuid(String roleGuid, Collection<String> withinRole,
			boolean recursive, List<Integer> roleTypes);

	/**
	 * Matches users by role name, roleTypes and sub-roles, limited to the users of orgIds.
	 */
	List<User> getUsersOfRoleByNameAndOrgByIds(String roleName,
			Collection<String> withinRoleGuids, boolean recursive,
			Collection<Integer> orgIds, List<Integer> roleTypes);

	/**
	 * Users of the roles named memberRoleName among the named roles and their member roles.
	 */
	List<User> getUsersOfRoleByNameAndMemberRoleByName(String roleName,
			Collection<String> withinRoleGuids, boolean recursive,
			String memberRoleName, List<Integer> roleTypes);

	/**
	 * Returns orgs of orgTypes linked to the given roles and their member roles, at every level
	 * when recursive is set.
	 */
	List<Org> getOrgsOfRoleByGuids(Collection<String> roleGuids,
			boolean recursive, List<Integer> orgTypes);

	/**
	 * As getOrgsOfRoleByGuids, further limited to orgs related to the given user id.
	 */
	List<Org> getOrgsOfRoleByGuidsAndUserId(Collection<String> roleGuids,
			boolean recursive, Integer userId, List<Integer> orgTypes);

	/**
	 * Looks up orgs by role name for a single org id rather than a list.
	 */
	List<Org> getOrgsOfRoleByNameAndOrgById(String roleName,
			Collection<String> withinRoleGuids, Integer orgId, boolean orgRecursive);

	/**
	 *  传入角色name和orgGuids，返回同时在这些组织下，且隶属于角色name的组织
	 * @param roleNames
	 * @param recursive
	 * @return
	 */
	List<Org> getOrgsOfRoleByName(List<String> roleNames, boolean recursive, List<Integer> orgTypes);

	/**
	 * Overloads with a User argument save a lookup of the user when the caller already holds the
	 * user.
	 */
	boolean isUserInRoleByGuid(String roleGuid, String userGuid);

	/**
	 * Checks membership of the given user.
	 */
	boolean isUserInRoleByGuid(String roleGuid, User user);

	/**
	 * As the guid variants, by role name.
	 */
	boolean isUserInRoleByName(String roleName, String userGuid);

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
	 * Returns roles held by the given orgs and their member roles, limited to withinRoleGuids.
	 */
	List<Role> getRolesOfOrgByIds(Collection<Integer> orgIds,
			Collection<String> withinRoleGuids, boolean recursive);

	/**
	 * memberId is an Object here, an Integer id or a String guid.
	 */
	List<Role> getRoleOfMemberById(Integer memberType, Object memberId,
			boolean recursive, List<Integer> roleTypes);

	/**
	 * Limits the member's roles to those named roleName.
	 */
	List<Role> getRolesOfMemberById(Integer memberType, Integer memberId,
                                    String roleName, List<Integer> roleTypes);

	/**
	 * Fuller filter set: roles to keep, roles to leave out, recursion and role types.
	 */
	List<Role> getRolesOfMemberById(Integer memberType, Integer memberId,
			Collection<String> withinRoleGuids, Collection<String> withoutRoleGuids, boolean recursive, List<Integer> roleTypes);

	/**
	 * 角色管理-组织机构角色(选择父级)
	 * @param pageIndex
	 * @param pageSize
	 * @param memberType
	 * @param searchContent
	 * @return
	 */
	Page getRoleChildPrepare(Integer pageIndex, Integer pageSize, String roleGuid, String searchContent, int memberType, List<Integer> roleTypes, String realmGuid);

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
	 * Paged list of the realm's roles the member can belong to, filtered by roleTypes and searchContent.
	 */
	Page<Role> prepareBelongings(Integer pageIndex, Integer pageSize, String searchContent, String realmGuid, String memberGuid, List<Integer> roleTypes);

	/**
	 * 角色管理-组织机构角色(已分配用户)
	 * @param pageIndex
	 * @param pageSize
	 * @param searchContent
	 * @return
	 */
	Page<OrgUserDTO> getRoleStationPrepare(Integer pageIndex, Integer pageSize, String realmGuid, String roleGuid, String searchContent);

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
	 * @param roleGuid
	 * @param memberSystem
	 * @param memberStation
	 * @param ifDupUser
	 * @param ifDupAuth
	 * @param allowCrossRealm
	 * @return
	 */
	Role duplicate(String roleGuid, boolean memberSystem, boolean memberStation, boolean ifDupUser, boolean ifDupAuth, boolean allowCrossRealm,String newRealmGuid);

	/**
	 * Copy variant that takes the types of the member roles to copy or link instead of flags.
	 */
	Role duplicate(String roleGuid, List<Integer> dupRoleTypes, boolean ifCreateNewMember, boolean ifDupUser, boolean ifDupAuth);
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
	 * Combines role membership with an org filter, including the orgs below orgIds when
	 * orgRecursive is set.
	 */
	List<User> getUsersOfRolesFilterByOrgIds(Collection<String> roleGuids,
			boolean roleRecursive, List<Integer> roleTypes, Collection<Integer> orgIds,
			boolean orgRecursive, List<Integer> orgTypes);

	/**
	 * 不记录日志的删除角色成员
	 * @param roleGuid 角色Guid
	 * @param memberGuids 成员Guid
	 */
	void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids);

}
