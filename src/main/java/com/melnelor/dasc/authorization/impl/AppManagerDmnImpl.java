/*
 * Maintains which users manage which applications, as app-and-user-guid pairs stored through
 * appManagerRepo. The single-pair add is the only path that inserts rows; the list and AppManager
 * overloads go through it, and it skips pairs that already exist. Removal happens by app and a set
 * of users, by user, or automatically when a UserLeftEvent arrives and the realtime strategy asks
 * for relations to be dropped. The query methods read managers, managed apps and the users still
 * eligible to become managers.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.authorization.api.App;
import com.melnelor.dasc.authorization.api.AppManager;
import com.melnelor.dasc.authorization.api.AppManagerDmn;
import com.melnelor.dasc.authorization.impl.jpa.AppManagerEntity;
import com.melnelor.dasc.authorization.impl.jpa.AppManagerRepo;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserLeftEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class AppManagerDmnImpl extends GenericDmnImpl<AppManagerEntity, Integer> implements AppManagerDmn{
    @Autowired
    AppManagerRepo appManagerRepo;
    @Autowired
    UserDmn userDmn;
    @Autowired
    RealtimeStrategySvc realtimeStrategySvc;

    @Override
    public String getEntityName() {
        return "应用管理";
    }
    /**
     * Spring calls this for each published UserLeftEvent; the event source is cast to User, so it
     * must be one.
     */
    @EventListener
    void onUserLeft(UserLeftEvent event) {
        // When the strategy flag is off, the user's manager rows are left in place.
        if (realtimeStrategySvc.getDeleteRelationsWhenUserDimission()) {
            appManagerRepo.deleteByUserGuid(((User) event.getSource()).getGuid());
        }
    }

    @Override
    public GuidCrudRepository<AppManagerEntity, Integer> getRepository() {
        return appManagerRepo;
    }

    @Override
    public List<String> getAppGuidByUserGuid(String userGuid) {
        return appManagerRepo.findAppGuidByUserGuid(userGuid);
    }
    @Override
    public List<User> getAppManagers(String appGuid){
        return appManagerRepo.findUserByAppGuid(appGuid);
    }

    @Override
    public Page<User> getAppManagerPrepare(Integer pageIndex, Integer pageSize,
                                           String appGuid, String searchContent) {
        Pageable pageable = PageUtil.getPageRequest(pageIndex,pageSize);
        // A blank or null searchContent falls back to the unfiltered query, so whitespace-only
        // input lists every eligible user.
        if(StringUtils.isNotBlank(searchContent)){
            return appManagerRepo.findUserOfAppNotManager(appGuid,searchContent,pageable);
        }
        return appManagerRepo.findUserOfAppNotManager(appGuid,pageable);
    }

    @Override
    public void add(String appGuid, List<String> userGuids) {
        // Each pair is checked on its own, so guids that are already managers, or repeated in the
        // list, are skipped rather than inserted twice; a null list throws NullPointerException.
        for(String userGuid: userGuids){
            add(appGuid, userGuid);
        }
    }

    @Override
    public void delete(String appGuid, List<String> userGuids) {
        appManagerRepo.deleteByAppGuidAndUserGuidIn(appGuid,userGuids);
    }

    @Override
    public List<App> getAppByUserGuid(String userGuid, String userSubjectGuid) {
        // The subject user is only checked for existence: if a non-blank guid matches no user, the
        // result is an empty list; otherwise the subject has no effect and apps are looked up by
        // userGuid.
        if(!StringUtils.isBlank(userSubjectGuid)) {
            User user = userDmn.getByGuid(userSubjectGuid);
            if(user == null) return new ArrayList();
        }
        return appManagerRepo.getAppByUserGuid(userGuid);
    }

    @Override
    public List<App> getAppByUserLoginName(String currentUserLoginName, String userSubjectGuid) {
        User user = userDmn.loadUserByLoginName(currentUserLoginName);
        // The login name must resolve to a user, since its guid is read without a null check.
        return getAppByUserGuid(user.getGuid(), userSubjectGuid);
    }
    @Override
    public void add(AppManager ame) {
        add(ame.getAppGuid(), ame.getUserGuid());
    }

    @Override
    public void deleteByUserGuid(String userGuid) {
        appManagerRepo.deleteByUserGuid(userGuid);
    }

    public void add(String appGuid, String userGuid) {
        // Check-then-insert: a row is saved only when no row for this app and user exists yet.
        List appManagers = appManagerRepo.findByAppGuidAndUserGuid(appGuid, userGuid);
        if (CollectionUtils.isEmpty(appManagers)) {
            AppManagerEntity appUser = new AppManagerEntity();
            appUser.setAppGuid(appGuid);
            appUser.setUserGuid(userGuid);
            getRepository().save(appUser);
        }
    }
}
