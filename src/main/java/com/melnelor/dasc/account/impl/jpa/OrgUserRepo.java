/*
 * Queries the org-user links: derived finders by org, and by role plus user, and JPQL joins that
 * return users, roles or candidate posts as API interface types. User results are ordered by
 * sortNo. They are deduplicated where one user can be reached through several links.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface OrgUserRepo extends GuidCrudRepository<OrgUserEntity, Integer> {

    /**
     * Returns the raw link rows, with no ordering.
     */
    List<OrgUserEntity> findByOrgGuidIn(Collection<String> orgGuids);

    List<OrgUserEntity> findByRoleGuidAndUserGuidIn(String roleGuid, Collection<String> userGuids);

    @Query("select distinct u from UserEntity u, OrgUserEntity ou where ou.userGuid = u.guid and ou.orgGuid in ?1 order by u.sortNo")
    List<User> findUsersByOrgGuidIn(Collection<String> orgGuids);

    /**
     * The count query counts distinct users, so the page total matches the deduplicated content;
     * one user in two listed orgs counts once.
     */
    @Query(value = "select distinct u from UserEntity u, OrgUserEntity ou where ou.userGuid = u.guid and ou.orgGuid in ?1 order by u.sortNo",
            countQuery = "select count(distinct u) from UserEntity u, OrgUserEntity ou where ou.userGuid = u.guid and ou.orgGuid in ?1")
    Page<User> pageUsersByOrgGuidIn(Collection<String> orgGuids, Pageable pageable);

    /**
     * Selects roles by numeric org id, unlike the other queries here, which take org guids.
     */
    @Query("select distinct r from RoleEntity r, OrgUserEntity ou, OrgEntity o where ou.roleGuid = r.guid and ou.orgGuid = o.guid and o.id in ?1")
    List<Role> findRolesByOrgIdIn(Collection<Integer> orgIds);

    /**
     * Posts in the realm's orgs whose user is not a user member (type 1) of the role; a like pattern of "%"
     * matches every user.
     */
    @Query("select ou from OrgUserEntity ou, RealmOrgEntity ro, UserEntity u where ro.orgGuid = ou.orgGuid and ro.realmGuid = ?1"
            + " and u.guid = ou.userGuid and not exists (select m from RoleMemberEntity m where m.roleGuid = ?2"
            + " and m.memberGuid = ou.userGuid and m.memberType = 1)"
            + " and (?3 = '%' or u.userName like ?3 or u.loginName like ?3) order by u.sortNo")
    Page<OrgUser> findStationCandidates(String realmGuid, String roleGuid, String likePattern, Pageable pageable);
}
