/*
 * Domain operations on orgs, on top of the generic CRUD for OrgEntity keyed by an Integer id.
 * Results come back as Org views, found by id, by parent and type, or as all orgs outside a guid
 * set.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dcc.security.api.account.Org;

import java.util.Collection;
import java.util.List;

public interface OrgDmn extends GenericDmn<OrgEntity, Integer> {

    /**
     * Null or empty ids give an empty list.
     */
    List<Org> findByIds(Collection<Integer> ids);

    /**
     * 下级机构（可修改的列表）；orgTypes为空时不按类型过滤
     */
    List<Org> getByParentIdInAndOrgTypeIn(Collection<Integer> parentIds, List<Integer> orgTypes);

    /**
     * 不在orgGuids中的这些类型的机构
     */
    List<Org> getOrgByGuidsNot(List<String> orgGuids, List<Integer> orgTypes);
}
