/*
 * Declares the role membership domain over the generic CRUD for RoleMemberEntity. A member is
 * found by role, by member guid, or by both. Besides lookups, it numbers new members and gathers
 * the members that clash under separation of powers. It also counts, checks and deletes
 * memberships from either side, one role with many members or one member with many roles.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.RoleMemberEntity;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleMember;

import java.util.Collection;
import java.util.List;

/**
 * 角色成员（memberType：1用户，2角色）。成员列表按成员的sortNo排序。
 */
public interface RoleMemberDmn extends GenericDmn<RoleMemberEntity, Integer> {

    /**
     * 角色类型：null时为默认的1、2、3；总是一个新的List
     */
    List<Integer> getTypes(Collection<Integer> roleTypes);

    /**
     * 以其中任一成员为成员的角色，角色类型为roleTypes（null时为getTypes(null)）
     */
    List<Role> getRoleOfMember(List<String> memberGuids, List<Integer> roleTypes);

    /**
     * 角色的某类成员；memberType为2时只含角色类型在getTypes(roleTypes)中的成员
     */
    List<RoleMember> getMembersByType(Collection<String> roleGuids, Integer memberType, Collection<Integer> roleTypes);

    /**
     * Members of one type for a single role.
     */
    List<RoleMember> getMembersByType(String roleGuid, Integer memberType);

    /**
     * All members of the role, whatever their type.
     */
    List<RoleMember> getMembers(String roleGuid);

    /**
     * 角色的用户成员（UserEntity）
     */
    List<User> findUsersByRoleGuidIn(Collection<String> roleGuids);

    /**
     * 角色的角色成员（RoleEntity），角色类型为roleTypes
     */
    List<Role> findMemberRolesByRoleGuidInAndRoleTypeIn(Collection<String> roleGuids, Collection<Integer> roleTypes);

    /**
     * 不存在时为null
     */
    RoleMember getEntity(String roleGuid, String memberGuid, Integer memberType);

    /**
     * 角色成员的最大排序号加1，没有成员时为1
     */
    Integer genSortNo(String roleGuid, Integer memberType);

    /**
     * 角色已有的该类成员；三权分立且mutexType不为0时，加上互斥类型既非0也非mutexType的角色的该类成员
     */
    List<RoleMember> getMutexMembersByType(String roleGuid, Integer memberType, Integer mutexType, boolean separationOfPowers);

    /**
     * 属于互斥类型在mutexTypes中的角色的用户（不重复）
     */
    List<User> getUserByRoleMutexNot(List<Integer> mutexTypes);

    /**
     * Number of memberships the role has.
     */
    int countByRoleGuid(String roleGuid);

    /**
     * Whether this guid is a member of any role.
     */
    boolean existsByMemberGuid(String memberGuid);

    /**
     * Removes these members from one role.
     */
    void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids);

    /**
     * Removes one member from these roles.
     */
    void deleteRolesFromMember(Collection<String> roleGuids, String memberGuid);

    /**
     * Membership rows of these roles for one member type, as entities.
     */
    List<RoleMemberEntity> findByRoleGuidInAndMemberType(Collection<String> roleGuids, Integer memberType);

    /**
     * Memberships in which any of these guids is the member.
     */
    List<RoleMember> getByMemberGuidIn(Collection<String> memberGuids);

    /**
     * 不存在时抛出BusinessException
     */
    RoleMemberEntity loadByRoleGuidAndMemberGuid(String roleGuid, String memberGuid);
}
