/*
 * Domain operations on posts over the generic CRUD for OrgUserEntity, read by org guid as either
 * the posts themselves or their users.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;

import java.util.Collection;
import java.util.List;

/**
 * 岗位：用户在机构中的任职
 */
public interface OrgUserDmn extends GenericDmn<OrgUserEntity, Integer> {

    /**
     * 这些机构中岗位的用户（不重复，按sortNo排序）
     */
    List<User> listUsersByOrgGuidIn(Collection<String> orgGuids);

    /**
     * Null or empty guids give an empty list, not a failure.
     */
    List<OrgUser> listByOrgGuids(List<String> orgGuids);
}
