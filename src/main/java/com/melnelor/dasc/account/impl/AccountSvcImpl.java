/*
 * Answers account questions through posts, where an OrgUser row ties a user guid to an org and may
 * carry a role guid. Most methods first return early on empty input. They then call OrgRepo or
 * OrgUserRepo queries and filter org types in memory through OrgDmnImpl.ofTypes. listExtOrgTree
 * takes its orgs from OrgSvc.treeByRealmGuid and flattens them into TreeNodeDTOs whose parent
 * links are guids.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserRepo;
import com.melnelor.dasc.util.TreeNodeDTOHelper;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Users, orgs and roles seen through the posts (OrgUser): a post puts a user in an org and may hold a station role.
 */
@Service
public class AccountSvcImpl implements AccountSvc {
    @Autowired
    OrgSvc orgSvc;
    @Autowired
    OrgUserDmn orgUserDmn;
    @Autowired
    OrgRepo orgRepo;
    @Autowired
    OrgUserRepo orgUserRepo;

    @Override
    public List<User> listUsersByOrgGuids(List<String> orgGuids) {
        // OrgUserDmnImpl returns an empty list for null or empty guids without running a query.
        return orgUserDmn.listUsersByOrgGuidIn(orgGuids);
    }

    @Override
    public Page<User> pageUsersByOrgGuids(int pageIndex, int pageSize, List<String> orgGuids) {
        // Built before the empty check so the empty page still reports the requested page index
        // and size.
        Pageable pageable = PageUtil.getPageRequest(pageIndex, pageSize);
        if (CollectionUtils.isEmpty(orgGuids)) {
            return new PageImpl<>(new ArrayList<>(), pageable, 0);
        }
        return orgUserRepo.pageUsersByOrgGuidIn(orgGuids, pageable);
    }

    @Override
    public List<String> listUserGuidsByOrgIds(Collection<Integer> orgIds, int level, boolean containSelf) {
        // Null ids are dropped: [3, null] becomes [3], and [null] alone returns an empty list.
        List<Integer> ids = orgIds == null ? new ArrayList<>() : orgIds.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // With containSelf the orgs themselves come first. findBelow then adds the orgs up to
        // level levels under them, where 0 means all levels.
        List<OrgEntity> orgs = containSelf ? new ArrayList<>(orgRepo.findByIdIn(ids)) : new ArrayList<>();
        orgs.addAll(orgRepo.findBelow(ids, level));
        // Only the orgs' guids are passed on, because posts are looked up by org guid.
        List<OrgUser> posts = orgUserDmn.listByOrgGuids(BeanHelper.copyPropertyToList(orgs, String.class, "guid"));
        // The LinkedHashSet keeps one entry per user at the position of its first post; posts for
        // u1, u2, u1 give [u1, u2].
        return new ArrayList<>(new LinkedHashSet<>(BeanHelper.copyPropertyToList(posts, String.class, "userGuid")));
    }

    @Override
    public List<Org> listOrgByRoles(Collection<String> roleGuids, List<Integer> orgTypes) {
        if (CollectionUtils.isEmpty(roleGuids)) {
            return new ArrayList<>();
        }
        // The query finds orgs through their posts' role guids; type filtering happens afterwards,
        // in memory.
        return OrgDmnImpl.ofTypes(orgRepo.findByPostRoleGuidIn(roleGuids), orgTypes);
    }

    @Override
    public List<Org> listOrgByRolesAndUserId(List<String> roleGuids, Integer userId, List<Integer> orgTypes) {
        // Without roles or a user no post can match, so the query is skipped.
        if (CollectionUtils.isEmpty(roleGuids) || userId == null) {
            return new ArrayList<>();
        }
        return OrgDmnImpl.ofTypes(orgRepo.findByPostRoleGuidInAndUserId(roleGuids, userId), orgTypes);
    }

    @Override
    public List<Role> listRoleOfOrgByOrgId(Collection<Integer> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return new ArrayList<>();
        }
        // Copied into a new list so callers may modify it.
        return new ArrayList<>(orgUserRepo.findRolesByOrgIdIn(orgIds));
    }

    @Override
    public Page<OrgUser> prepareStationUserMember(Pageable pageable, String realmGuid, String roleGuid, String searchContent) {
        // A blank search becomes a lone %, which matches every candidate; otherwise the trimmed
        // text is wrapped, so " ab " becomes %ab%.
        String likePattern = StringUtils.isBlank(searchContent) ? "%" : "%" + searchContent.trim() + "%";
        return orgUserRepo.findStationCandidates(realmGuid, roleGuid, likePattern, pageable);
    }

    @Override
    public void deleteStationRoles(String roleGuid, List<String> userGuids) {
        if (CollectionUtils.isEmpty(userGuids)) {
            return;
        }
        // Only posts that currently hold this role are changed; the posts themselves stay and lose
        // just their role guid.
        List<OrgUserEntity> posts = orgUserRepo.findByRoleGuidAndUserGuidIn(roleGuid, userGuids);
        for (OrgUserEntity post : posts) {
            post.setRoleGuid(null);
        }
        // All changed posts are saved together after the loop.
        orgUserRepo.saveAll(posts);
    }

    @Override
    public List<TreeNodeDTO> listExtOrgTree(String realmGuid, List<Integer> orgTypes, int withUsers) {
        List<OrgEntity> orgs = new ArrayList<>();
        for (Org org : orgSvc.treeByRealmGuid(realmGuid).toDatas()) {
            // The cast holds because treeByRealmGuid builds its tree from entities read through
            // OrgRepo.
            OrgEntity entity = (OrgEntity) org;
            // Null orgTypes keeps every org, but an empty list keeps none, unlike
            // OrgDmnImpl.ofTypes where an empty list means all.
            if (orgTypes == null || orgTypes.contains(entity.getOrgType())) {
                orgs.add(entity);
            }
        }
        // A parent that is not among the nodes leaves the org at the top.
        Map<Integer, String> guidById = new HashMap<>();
        for (OrgEntity org : orgs) {
            guidById.put(org.getId(), org.getGuid());
        }
        List<TreeNodeDTO> nodes = new ArrayList<>();
        for (OrgEntity org : orgs) {
            TreeNodeDTO node = new TreeNodeDTO();
            node.setGuid(org.getGuid());
            node.setName(org.getName());
            // If org 5's parent 2 was filtered out by type, guidById.get(2) is null and org 5
            // becomes a root.
            node.setParentGuid(org.getParentId() == null ? null : guidById.get(org.getParentId()));
            nodes.add(node);
            // When withUsers is 1, each org node is followed right away by one node per user
            // holding a post there. The helper builds each user node with the org's guid. Any
            // other value adds no user nodes.
            if (withUsers == 1) {
                // Users are queried once per org, so a tree of n orgs makes n user queries.
                for (User user : orgUserDmn.listUsersByOrgGuidIn(Collections.singletonList(org.getGuid()))) {
                    nodes.add(TreeNodeDTOHelper.transformToTreeNode(user, org.getGuid()));
                }
            }
        }
        return nodes;
    }
}
