/*
 * Looks up roles by realm, parent, type, name and guid, nearly always ordered by sortNo, and
 * checks whether a role name is already used inside a realm. Realm-scoped lists come in three
 * forms: one realm, several realms, and all roles that have a realm.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

/**
 * A null realmGuid argument of a derived query matches the public roles (realmGuid is null).
 */
public interface RoleRepo extends GuidCrudRepository<RoleEntity, Integer> {

    /**
     * True when another role of the same realm already has the name; the guid argument leaves the
     * role with that guid out of the match.
     */
    boolean existsByRealmGuidAndRoleNameAndGuidNot(String realmGuid, String roleName, String guid);

    int countByRealmGuid(String realmGuid);

    List<RoleEntity> findByRoleTypeInOrderBySortNo(Collection<Integer> roleTypes);

    /**
     * Paged form, whose order comes from the Pageable rather than from sortNo.
     */
    Page<RoleEntity> findByRoleTypeIn(Collection<Integer> roleTypes, Pageable pageable);

    List<RoleEntity> findByParentGuidInOrderBySortNo(Collection<String> parentGuids);

    List<RoleEntity> findByParentGuidInAndRoleTypeInOrderBySortNo(Collection<String> parentGuids, Collection<Integer> roleTypes);

    List<RoleEntity> findByRealmGuidOrderBySortNo(String realmGuid);

    List<RoleEntity> findByRealmGuidAndRoleTypeInOrderBySortNo(String realmGuid, Collection<Integer> roleTypes);

    List<RoleEntity> findByRealmGuidInOrderBySortNo(Collection<String> realmGuids);

    List<RoleEntity> findByRealmGuidInAndRoleTypeInOrderBySortNo(Collection<String> realmGuids, Collection<Integer> roleTypes);

    /**
     * Every role that has a realm, leaving out the ones whose realmGuid is null.
     */
    List<RoleEntity> findByRealmGuidNotNullOrderBySortNo();

    List<RoleEntity> findByRealmGuidNotNullAndRoleTypeInOrderBySortNo(Collection<Integer> roleTypes);

    List<RoleEntity> findByRoleNameOrderBySortNo(String roleName);

    List<RoleEntity> findByRoleNameInOrderBySortNo(Collection<String> roleNames);

    List<RoleEntity> findByGuidInOrderBySortNo(Collection<String> guids);

    /**
     * Roles with no realm, plus the roles of each realm linked to the org through RealmOrgEntity.
     */
    @Query("select r from RoleEntity r where r.realmGuid is null"
            + " or r.realmGuid in (select ro.realmGuid from RealmOrgEntity ro where ro.orgGuid = ?1) order by r.sortNo")
    List<RoleEntity> findAvailableByOrgGuid(String orgGuid);
}
