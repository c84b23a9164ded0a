/*
 * Queries and deletes role memberships in both directions: the members of given roles, the roles
 * that hold given members, and the users or child roles reached through membership rows. The joins
 * tie memberGuid to UserEntity for member type 1 and to RoleEntity for type 2. Most lists come
 * back ordered by the membership's sortNo, and the two delete methods are marked transactional.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Collection;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Query;

public interface RoleMemberRepo extends GuidCrudRepository<RoleMemberEntity, Integer> {

    List<RoleMemberEntity> findByRoleGuidOrderBySortNo(String roleGuid);

    List<RoleMemberEntity> findByRoleGuidInAndMemberTypeOrderBySortNo(Collection<String> roleGuids, Integer memberType);

    List<RoleMemberEntity> findByMemberGuidIn(Collection<String> memberGuids);

    /**
     * Spring Data returns null when no row matches and throws when more than one does, so a role
     * may hold a given member of a given type at most once.
     */
    RoleMemberEntity findByRoleGuidAndMemberGuidAndMemberType(String roleGuid, String memberGuid, Integer memberType);

    RoleMemberEntity findByRoleGuidAndMemberGuid(String roleGuid, String memberGuid);

    int countByRoleGuid(String roleGuid);

    boolean existsByMemberGuid(String memberGuid);

    /**
     * JPQL max over no rows yields null, so a role without members gives null, not 0.
     */
    @Query("select max(m.sortNo) from RoleMemberEntity m where m.roleGuid = ?1")
    Integer findMaxSortNoByRoleGuid(String roleGuid);

    /**
     * Matches through a subquery over any member type, so a role that holds two of the guids
     * appears once; the roles are ordered by their own sortNo.
     */
    @Query("select r from RoleEntity r where r.roleType in ?2"
            + " and r.guid in (select m.roleGuid from RoleMemberEntity m where m.memberGuid in ?1) order by r.sortNo")
    List<RoleEntity> findRolesOfMembers(Collection<String> memberGuids, Collection<Integer> roleTypes);

    /**
     * Returns the membership rows whose member is a role of the given types; findMemberRoles below
     * returns the member roles of those same rows.
     */
    @Query("select m from RoleMemberEntity m, RoleEntity r where r.guid = m.memberGuid and m.memberType = 2"
            + " and m.roleGuid in ?1 and r.roleType in ?2 order by m.sortNo")
    List<RoleMemberEntity> findRoleMembers(Collection<String> roleGuids, Collection<Integer> roleTypes);

    @Query("select u from UserEntity u, RoleMemberEntity m where u.guid = m.memberGuid and m.memberType = 1"
            + " and m.roleGuid in ?1 order by m.sortNo")
    List<UserEntity> findMemberUsers(Collection<String> roleGuids);

    @Query("select r from RoleEntity r, RoleMemberEntity m where r.guid = m.memberGuid and m.memberType = 2"
            + " and m.roleGuid in ?1 and r.roleType in ?2 order by m.sortNo")
    List<RoleEntity> findMemberRoles(Collection<String> roleGuids, Collection<Integer> roleTypes);

    /**
     * Members of the type in roles whose mutex type is neither 0 nor the given one.
     */
    @Query("select m from RoleMemberEntity m, RoleEntity r where r.guid = m.roleGuid and m.memberType = ?1"
            + " and r.mutexType <> 0 and r.mutexType <> ?2 order by m.sortNo")
    List<RoleMemberEntity> findMembersOfConflictingRoles(Integer memberType, Integer mutexType);

    /**
     * distinct keeps a user who sits in two matching roles from appearing twice.
     */
    @Query("select distinct u from UserEntity u, RoleMemberEntity m, RoleEntity r where u.guid = m.memberGuid"
            + " and m.memberType = 1 and r.guid = m.roleGuid and r.mutexType in ?1")
    List<UserEntity> findUsersOfRolesByMutexTypeIn(Collection<Integer> mutexTypes);

    /**
     * Derived deletes load the matching rows and then remove them one by one, which needs a
     * transaction.
     */
    @Transactional
    void deleteByRoleGuidAndMemberGuidIn(String roleGuid, Collection<String> memberGuids);

    @Transactional
    void deleteByRoleGuidInAndMemberGuid(Collection<String> roleGuids, String memberGuid);
}
