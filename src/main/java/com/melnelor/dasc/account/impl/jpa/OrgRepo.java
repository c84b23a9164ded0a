/*
 * Queries orgs in several ways: derived finders by id and parent id, JPQL joins that reach orgs
 * through realm links and posts, and findBelow. findBelow walks the parentId tree with one
 * findByParentIdIn call per level. Orgs are joined to realms and posts by guid, while the tree
 * uses numeric ids.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Query;

public interface OrgRepo extends GuidCrudRepository<OrgEntity, Integer> {

    List<OrgEntity> findByIdIn(Collection<Integer> ids);

    List<OrgEntity> findByParentIdIn(Collection<Integer> parentIds);

    /**
     * Joins through RealmOrgEntity by org guid; no ordering is applied.
     */
    @Query("select o from OrgEntity o, RealmOrgEntity ro where ro.orgGuid = o.guid and ro.realmGuid = ?1")
    List<OrgEntity> findByRealmGuid(String realmGuid);

    /**
     * distinct keeps an org once even when several posts in it carry the listed roles.
     */
    @Query("select distinct o from OrgEntity o, OrgUserEntity ou where ou.orgGuid = o.guid and ou.roleGuid in ?1 order by o.sortNo")
    List<OrgEntity> findByPostRoleGuidIn(Collection<String> roleGuids);

    /**
     * Narrows the post search to one user, matched by numeric user id.
     */
    @Query("select distinct o from OrgEntity o, OrgUserEntity ou, UserEntity u where ou.orgGuid = o.guid and ou.userGuid = u.guid"
            + " and ou.roleGuid in ?1 and u.id = ?2 order by o.sortNo")
    List<OrgEntity> findByPostRoleGuidInAndUserId(Collection<String> roleGuids, Integer userId);

    /**
     * The orgs below the given ones, down to level levels (0 = all), level by level; each org once, at most 20
     * levels, so a cycle in parentId ends the walk.
     */
    default List<OrgEntity> findBelow(Collection<Integer> orgIds, int level) {
        List<OrgEntity> below = new ArrayList<>();
        // Seeding with the start ids keeps them out of the result and stops any cycle that leads
        // back to them. A null orgIds throws here.
        Set<Integer> seen = new HashSet<>(orgIds);
        Collection<Integer> parentIds = orgIds;
        // Example with orgIds {1} and level 2: depth 1 fetches the children of 1, say 2 and 3, and
        // depth 2 fetches their children, say 4. Depth 3 then exceeds level, and the loop ends
        // with [2, 3, 4]. With level 0, only an empty frontier or the 20-level cap stops it.
        for (int depth = 1; !parentIds.isEmpty() && depth <= 20 && (level <= 0 || depth <= level); depth++) {
            List<Integer> nextIds = new ArrayList<>();
            for (OrgEntity org : findByParentIdIn(parentIds)) {
                // An id seen before is skipped and not walked again.
                if (seen.add(org.getId())) {
                    below.add(org);
                    nextIds.add(org.getId());
                }
            }
            parentIds = nextIds;
        }
        return below;
    }
}
