/*
 * Queries and edits realm managers. It finds the realms a user manages and the managers of a
 * realm, and runs a paged search of non-managers. It also offers an existence check and a bulk
 * removal. Realms and users are joined by guid and ordered by sortNo.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.Collection;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface RealmManagerRepo extends GuidCrudRepository<RealmManagerEntity, Integer> {

    @Query("select r from RealmEntity r, RealmManagerEntity m where m.realmGuid = r.guid and m.userGuid = ?1 order by r.sortNo")
    List<Realm> findRealmsByUserGuid(String userGuid);

    @Query("select u from UserEntity u, RealmManagerEntity m where m.userGuid = u.guid and m.realmGuid = ?1 order by u.sortNo")
    List<User> findUsersByRealmGuid(String realmGuid);

    /**
     * Users that do not manage the realm; a like pattern of "%" matches every user.
     */
    @Query("select u from UserEntity u where not exists (select m from RealmManagerEntity m where m.realmGuid = ?1 and m.userGuid = u.guid)"
            + " and (?2 = '%' or u.userName like ?2 or u.loginName like ?2) order by u.sortNo")
    Page<User> findUsersNotManagerOfRealm(String realmGuid, String likePattern, Pageable pageable);

    /**
     * True when the user is already a manager of the realm.
     */
    boolean existsByRealmGuidAndUserGuid(String realmGuid, String userGuid);

    /**
     * Spring Data's derived delete loads the matching rows and removes each one, which needs a
     * running transaction; this annotation supplies one.
     */
    @Transactional
    void deleteByRealmGuidAndUserGuidIn(String realmGuid, Collection<String> userGuids);
}
