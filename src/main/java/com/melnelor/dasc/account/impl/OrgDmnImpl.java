/*
 * Implements the org domain over OrgRepo, turning OrgEntity results into new, modifiable Org
 * lists. Type filtering is done in memory by ofTypes, which AccountSvcImpl and OrgSvcImpl reuse,
 * so in this class a type filter never reaches a query. Empty id or parent collections return an
 * empty list before any query runs.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dcc.security.api.account.Org;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
public class OrgDmnImpl extends GenericDmnImpl<OrgEntity, Integer> implements OrgDmn {
    @Autowired
    OrgRepo orgRepo;

    @Override
    public String getEntityName() {
        return "机构";
    }

    @Override
    public GuidCrudRepository<OrgEntity, Integer> getRepository() {
        return orgRepo;
    }

    @Override
    public List<Org> findByIds(Collection<Integer> ids) {
        // Copied into a new list so callers may modify it.
        return CollectionUtils.isEmpty(ids) ? new ArrayList<>() : new ArrayList<>(orgRepo.findByIdIn(ids));
    }

    @Override
    public List<Org> getByParentIdInAndOrgTypeIn(Collection<Integer> parentIds, List<Integer> orgTypes) {
        // Only direct children by parentId are found; deeper levels are not followed.
        return CollectionUtils.isEmpty(parentIds) ? new ArrayList<>() : ofTypes(orgRepo.findByParentIdIn(parentIds), orgTypes);
    }

    @Override
    public List<Org> getOrgByGuidsNot(List<String> orgGuids, List<Integer> orgTypes) {
        // Null guids exclude nothing.
        Set<String> excluded = orgGuids == null ? new HashSet<>() : new HashSet<>(orgGuids);
        // All orgs are loaded in sortNo order and filtered in place, so the order survives. The
        // HashSet makes each exclusion check a lookup rather than a list scan.
        List<Org> orgs = ofTypes(orgRepo.findAll(Sort.by("sortNo")), orgTypes);
        orgs.removeIf(org -> excluded.contains(org.getGuid()));
        return orgs;
    }

    /**
     * The orgs of those types, in a new list; no types means all.
     */
    static List<Org> ofTypes(Collection<OrgEntity> orgs, Collection<Integer> orgTypes) {
        List<Org> result = new ArrayList<>();
        for (OrgEntity org : orgs) {
            // For orgTypes [1, 3], an org of type 3 is kept and one of type 2 is dropped; null or
            // [] keeps both.
            if (CollectionUtils.isEmpty(orgTypes) || orgTypes.contains(org.getOrgType())) {
                result.add(org);
            }
        }
        return result;
    }
}
