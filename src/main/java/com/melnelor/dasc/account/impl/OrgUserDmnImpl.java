/*
 * Implements the post domain over OrgUserRepo, answering by org guid with either the posts or the
 * users who hold them. Both reads return a new, modifiable list. Null or empty guids return an
 * empty list without a query.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserRepo;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OrgUserDmnImpl extends GenericDmnImpl<OrgUserEntity, Integer> implements OrgUserDmn {
    @Autowired
    OrgUserRepo orgUserRepo;

    @Override
    public String getEntityName() {
        return "岗位";
    }

    @Override
    public GuidCrudRepository<OrgUserEntity, Integer> getRepository() {
        return orgUserRepo;
    }

    @Override
    public List<User> listUsersByOrgGuidIn(Collection<String> orgGuids) {
        // The users come straight from the repository query and are copied so callers may change
        // the list.
        return CollectionUtils.isEmpty(orgGuids) ? new ArrayList<>() : new ArrayList<>(orgUserRepo.findUsersByOrgGuidIn(orgGuids));
    }

    @Override
    public List<OrgUser> listByOrgGuids(List<String> orgGuids) {
        // Whole posts rather than users, so callers such as AccountSvcImpl can read each post's
        // userGuid.
        return CollectionUtils.isEmpty(orgGuids) ? new ArrayList<>() : new ArrayList<>(orgUserRepo.findByOrgGuidIn(orgGuids));
    }
}
