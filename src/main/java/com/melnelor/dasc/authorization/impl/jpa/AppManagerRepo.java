package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

/**
 * The user and app lookups return entities of other types (UserEntity, AppEntity) as raw
 * collections, so Spring Data does not treat them as projections.
 */
public interface AppManagerRepo extends GuidCrudRepository<AppManagerEntity, Integer> {

    /**
     * Removes all of the user's links, to every app.
     */
    @Transactional
    void deleteByUserGuid(String userGuid);

    /**
     * No distinct, so an app linked twice to the user appears twice.
     */
    @Query("select m.appGuid from AppManagerEntity m where m.userGuid = ?1")
    List<String> findAppGuidByUserGuid(String userGuid);

    /**
     * Inner join written in the where clause, so a link with no matching user row is dropped;
     * ordered by the user's sortNo.
     */
    @Query("select u from UserEntity u, AppManagerEntity m where u.guid = m.userGuid and m.appGuid = ?1 order by u.sortNo")
    List findUserByAppGuid(String appGuid);

    /**
     * Users that do not manage the app, whose user name or login name contains the search text.
     */
    @Query(value = "select u from UserEntity u where not exists (select m from AppManagerEntity m where m.appGuid = ?1 and m.userGuid = u.guid)"
            + " and (u.userName like %?2% or u.loginName like %?2%) order by u.sortNo",
            countQuery = "select count(u) from UserEntity u where not exists (select m from AppManagerEntity m where m.appGuid = ?1 and m.userGuid = u.guid)"
                    + " and (u.userName like %?2% or u.loginName like %?2%)")
    Page findUserOfAppNotManager(String appGuid, String searchContent, Pageable pageable);

    /**
     * Users that do not manage the app.
     */
    @Query(value = "select u from UserEntity u where not exists (select m from AppManagerEntity m where m.appGuid = ?1 and m.userGuid = u.guid) order by u.sortNo",
            countQuery = "select count(u) from UserEntity u where not exists (select m from AppManagerEntity m where m.appGuid = ?1 and m.userGuid = u.guid)")
    Page findUserOfAppNotManager(String appGuid, Pageable pageable);

    /**
     * Removes the given users' links to this one app only; their links to other apps stay.
     */
    @Transactional
    void deleteByAppGuidAndUserGuidIn(String appGuid, List<String> userGuids);

    /**
     * Apps the user manages, ordered by the app's sortNo.
     */
    @Query("select a from AppEntity a, AppManagerEntity m where a.guid = m.appGuid and m.userGuid = ?1 order by a.sortNo")
    List getAppByUserGuid(String userGuid);

    /**
     * Returns a list because the pair may be stored more than once; the list is empty when the
     * user does not manage the app.
     */
    List findByAppGuidAndUserGuid(String appGuid, String userGuid);
}
