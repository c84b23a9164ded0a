/*
 * Implements realm management over RealmManagerRepo. Reads go straight to repository queries. The
 * candidate search builds a LIKE pattern from the search text. Adding checks for an existing link
 * before saving each new one.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.RealmManagerDmn;
import com.melnelor.dasc.account.impl.jpa.RealmManagerEntity;
import com.melnelor.dasc.account.impl.jpa.RealmManagerRepo;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

/**
 * Links users to realms as managers; one link per realm and user pair.
 */
@Component
public class RealmManagerDmnImpl extends GenericDmnImpl<RealmManagerEntity, Integer> implements RealmManagerDmn {
    @Autowired
    RealmManagerRepo realmManagerRepo;

    @Override
    public String getEntityName() {
        return "域管理员";
    }

    @Override
    public GuidCrudRepository<RealmManagerEntity, Integer> getRepository() {
        return realmManagerRepo;
    }

    @Override
    public List<Realm> getRealmsOfUser(String userGuid) {
        return realmManagerRepo.findRealmsByUserGuid(userGuid);
    }

    @Override
    public List<User> getRealmManagers(String realmGuid) {
        return realmManagerRepo.findUsersByRealmGuid(realmGuid);
    }

    @Override
    public Page<User> getRealmManagerPrepare(Integer pageIndex, Integer pageSize, String realmGuid, String searchContent) {
        // A blank search becomes %, matching every candidate; otherwise " li " becomes %li%.
        String likePattern = StringUtils.isBlank(searchContent) ? "%" : "%" + searchContent.trim() + "%";
        // PageUtil turns the page index, counted from 1, and the size into a page request.
        return realmManagerRepo.findUsersNotManagerOfRealm(realmGuid, likePattern, PageUtil.getPageRequest(pageIndex, pageSize));
    }

    @Override
    public void add(String realmGuid, List<String> userGuids) {
        // userGuids must not be null here, unlike delete, which ignores null or empty input.
        for (String userGuid : userGuids) {
            // A user who already manages the realm is skipped, so no second link is saved for the
            // pair.
            if (!realmManagerRepo.existsByRealmGuidAndUserGuid(realmGuid, userGuid)) {
                RealmManagerEntity manager = new RealmManagerEntity();
                manager.setRealmGuid(realmGuid);
                manager.setUserGuid(userGuid);
                // save comes from GenericDmnImpl and stores the new link through the repository
                // returned by getRepository.
                save(manager);
            }
        }
    }

    @Override
    public void delete(String realmGuid, List<String> userGuids) {
        // Null or empty userGuids skip the bulk delete entirely.
        if (CollectionUtils.isNotEmpty(userGuids)) {
            realmManagerRepo.deleteByRealmGuidAndUserGuidIn(realmGuid, userGuids);
        }
    }
}
