/*
 * Org queries that walk the org hierarchy: the whole tree of a realm's orgs, one org's descendants
 * down to a depth, and a sorted, type-filtered pick by guid.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.dcc.security.api.account.Org;

import java.util.List;

public interface OrgSvc {

    /**
     * 域所属的机构及其所有下级机构，按id/parentId组成的树
     */
    Tree<Org, Integer> treeByRealmGuid(String realmGuid);

    /**
     * 机构向下level层（0为所有层）中类型为orgType的机构，containSelf时机构本身在最前
     */
    List<Org> listChildren(Integer orgId, int level, int orgType, boolean containSelf);

    /**
     * 这些guid中属于这些类型的机构，按sortNo排序
     */
    List<Org> listSortedNormalByGuids(List<String> orgGuids, List<Integer> orgTypes);
}
