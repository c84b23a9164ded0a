/*
 * Reads the org hierarchy through OrgRepo. A realm's orgs plus all their descendants become a Tree
 * linked by id and parentId. A single org yields its descendants down to a depth, and a guid set
 * yields a type-filtered, sorted list. Both sorts use the shared BY_SORT_NO comparator.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dcc.security.api.account.Org;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgSvcImpl implements OrgSvc {
    /**
     * Null sortNo sorts before any number, so sortNo values [2, null, 1] order as [null, 1, 2].
     */
    static final Comparator<Org> BY_SORT_NO = Comparator.comparing(Org::getSortNo, Comparator.nullsFirst(Comparator.naturalOrder()));

    @Autowired
    OrgRepo orgRepo;

    @Override
    public Tree<Org, Integer> treeByRealmGuid(String realmGuid) {
        // The realm's own orgs, copied into a list that the descendants can be added to.
        List<Org> orgs = new ArrayList<>(orgRepo.findByRealmGuid(realmGuid));
        List<Integer> realmOrgIds = orgs.stream().map(Org::getId).collect(Collectors.toList());
        // Depth 0 asks findBelow for every level under the realm's orgs.
        orgs.addAll(orgRepo.findBelow(realmOrgIds, 0));
        // Siblings keep the list order in the tree.
        orgs.sort(BY_SORT_NO);
        return new Tree<>(orgs, "id", "parentId");
    }

    @Override
    public List<Org> listChildren(Integer orgId, int level, int orgType, boolean containSelf) {
        List<Org> orgs = new ArrayList<>();
        // A null org has no children, so the empty list is returned at once.
        if (orgId == null) {
            return orgs;
        }
        if (containSelf) {
            // A missing org adds nothing rather than failing.
            orgRepo.findById(orgId).ifPresent(orgs::add);
        }
        // Only the descendants are filtered by the single orgType. The org itself is not filtered,
        // so with containSelf it comes first even when its type differs.
        orgs.addAll(OrgDmnImpl.ofTypes(orgRepo.findBelow(Collections.singletonList(orgId), level), Collections.singletonList(orgType)));
        return orgs;
    }

    @Override
    public List<Org> listSortedNormalByGuids(List<String> orgGuids, List<Integer> orgTypes) {
        if (CollectionUtils.isEmpty(orgGuids)) {
            return new ArrayList<>();
        }
        List<Org> orgs = OrgDmnImpl.ofTypes(orgRepo.findByGuidIn(orgGuids), orgTypes);
        // Sorted here, after filtering by type, rather than in the query.
        orgs.sort(BY_SORT_NO);
        return orgs;
    }
}
