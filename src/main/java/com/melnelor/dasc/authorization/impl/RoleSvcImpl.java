/*
 * Serves role queries and role maintenance over a graph of role-member links, where member type 1
 * is a user and member type 2 is a role. Lookups walk that graph level by level, in either
 * direction. Roles reached from a start role go down through its member roles, and roles that
 * contain a user or role go upward. These walks keep a seen set so that cycles stop, and they end
 * after about twenty rounds. Results are then narrowed by realm, mutex type, name, role type or
 * organisation. Membership changes go through the idempotent addRoleMember or through
 * roleMemberDmn deletes, and are followed by a RoleMemberChangedEvent. The CurrentAction overloads
 * also write a readable summary into the action's result.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.dasc.SortModifier;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dasc.account.impl.jpa.RoleMemberEntity;
import com.melnelor.dasc.authorization.api.AceDmn;
import com.melnelor.dasc.authorization.api.RoleSvc;
import com.melnelor.dasc.authorization.impl.jpa.AceEntity;
import com.melnelor.dasc.config.api.ConfigSvc;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dasc.util.SortUtil;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.Ace;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.api.authorization.RoleMember;
import com.melnelor.dcc.security.api.authorization.RoleMemberChangedEvent;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * The class keeps no mutable state of its own. Its fields are injected collaborators, a logger and
 * one constant, so every call works only through the Dmn and service beans.
 */
@Service
public class RoleSvcImpl implements RoleSvc {

    Logger logger = LoggerFactory.getLogger(getClass());

    @Resource
    UserDmn userDmn;

    @Autowired
    OrgUserDmn orgUserDmn;

    @Resource
    RoleDmn roleDmn;

    @Resource
    RealmDmn realmDmn;

    @Autowired
    FieldValidateDefinitionDmn fieldValidateDefinitionDmn;

    @Autowired
    GenericDao genericDao;

    @Autowired
    OrgDmn orgDmn;

    @Autowired
    OrgSvc orgSvc;
    @Autowired
    RoleMemberDmn roleMemberDmn;

    @Autowired
    AceDmn aceDmn;

    @Autowired
    ConfigSvc configSvc;

    @Autowired
    AccountSvc accountSvc;

    /**
     * Supplies the separation-of-powers flag. filterRoleMutex, filterUserMutex and
     * getRoleChildPrepare read it on each call, so a change to the strategy takes effect without a
     * restart.
     */
    @Autowired
    RealtimeStrategySvc realtimeStrategySvc;

    /**
     * Publishes RoleMemberChangedEvent after membership edits, carrying the guids of the roles
     * whose member lists changed.
     */
    @Autowired
    ApplicationEventPublisher applicationEventPublisher;

    /**
     * Dictionary key handed to BeanUtil.toChangeString when change summaries for role logs are
     * built.
     */
    private static final String DICTIONARY_ROLE = "6";

    /**
     * Turns a mixed collection into role guids. A String is taken as is and a Role gives its
     * getGuid(); any other element is skipped without notice. Order and duplicates are kept, and a
     * null collection fails in the for-each.
     */
    public static List<String> getRoleGuids(Collection rolesOrRoleGuids) {
        List<String> roleGuids = new ArrayList<String>();
        for (Object role : rolesOrRoleGuids) {
            if (role instanceof String) {
                roleGuids.add((String) role);
            } else if (role instanceof Role) {
                roleGuids.add(((Role) role).getGuid());
            }
        }
        return roleGuids;
    }

    @Override
    public List<User> getUsersOfRole(Collection rolesOrRoleGuids) {
        // Makes two round trips: the direct user member guids, then one batch load of the users.
        List<String> userGuids = getUserGuidsOfRole(rolesOrRoleGuids);
        return userDmn.findByBigGuids(userGuids);
    }

    /**
     * Direct lookup only. It collects the type-1 member guids of exactly the given roles and
     * passes null role types.
     */
    public List<String> getUserGuidsOfRole(Collection rolesOrRoleGuids) {
        List<String> guids = getRoleGuids(rolesOrRoleGuids);
        return getMemberGuidsOfRoleByType(1, guids, null);
    }

    @Override
    public List<String> getUserGuidsOfRole(Collection rolesOrRoleGuids, boolean recursive, List<Integer> childRoleTypes) {
        List<String> guids = new ArrayList<>();
        // A null or empty input returns an empty list without a query.
        if (!CollectionUtils.isEmpty(rolesOrRoleGuids)) {
            Collection queryRoles = rolesOrRoleGuids;
            // With recursive set, the input is first widened to the full downward closure. That
            // closure includes the start roles, so users of the start roles and of every role
            // reachable below them are collected together.
            if (recursive) {
                queryRoles = this.getRolesOfRole(rolesOrRoleGuids, true, childRoleTypes);
            }
            guids = getUserGuidsOfRole(queryRoles);
        }
        return guids;
    }

    @Override
    public List<User> getUsersOfRole(Collection rolesOrRoleGuids, boolean recursive, List<Integer> childRoleTypes) {
        List<String> userGuids = this.getUserGuidsOfRole(rolesOrRoleGuids, recursive, childRoleTypes);
        return userDmn.findByBigGuids(userGuids);
    }

    @Override
    public List getRolesOfRole(Collection rolesOrRoleGuids) {
        List<String> roleGuids = getRoleGuids(rolesOrRoleGuids);
        List members = getMembersOfRoleByType(2, roleGuids, null);
        return members;
    }

    @Override
    public <T> List<Role> getRolesOfRole(Collection<T> roleGuids, boolean recursive, List<Integer> childRoleTypes) {
        List<Role> roles = new ArrayList<>();
        Set<String> allRoleGuids = new HashSet<>();
        List<String> queryGuids = new ArrayList<>();
        if (CollectionUtils.isEmpty(roleGuids)) {
            return roles;
        }
        for (Object obj : roleGuids) {
            if (obj instanceof String) {
                queryGuids.add((String) obj);
            } else if (obj instanceof Role) {
                queryGuids.add(((Role) obj).getGuid());
            } else if (obj instanceof RoleMember) {
                queryGuids.add(((RoleMember) obj).getRoleGuid());
            }
        }
        // The start guids are put in the seen set first, so a link back to a start role never
        // re-enters the frontier.
        allRoleGuids.addAll(queryGuids);
        int loopTime = 0;
        do {
            loopTime++;
            List<RoleMember> rms = roleMemberDmn.getMembersByType(queryGuids, 2, childRoleTypes);
            // The frontier list is reused. It is cleared here and refilled only with member guids
            // not seen before.
            queryGuids.clear();
            for (RoleMember rm : rms) {
                // Links where a role is its own member, and links with no member guid, are ignored
                // so that they cannot feed the walk.
                if (StringUtils.equals(rm.getMemberGuid(), rm.getRoleGuid()) ||
                        rm.getMemberGuid() == null
                ) {
                    continue;
                }
                if (!allRoleGuids.contains(rm.getMemberGuid())) {
                    queryGuids.add(rm.getMemberGuid());
                }
            }
            allRoleGuids.addAll(queryGuids);
        } while (!CollectionUtils.isEmpty(queryGuids) && recursive && loopTime < 20);
        roles = roleDmn.findByGuids(allRoleGuids);
        return roles;
    }

    @Override
    public List<String> getMemberGuidsOfRoleByType(Integer memberType, Collection<String> roleGuids, Collection<Integer> roleTypes) {
        List<RoleMember> members = roleMemberDmn.getMembersByType(roleGuids, memberType, roleTypes);
        List<String> guids = new ArrayList<>(members.size());
        for (RoleMember member : members) {
            if (StringUtils.isNotBlank(member.getMemberGuid())) {
                guids.add(member.getMemberGuid());
            }
        }
        return guids;
    }

    @Override
    public List getMembersOfRoleByType(Integer memberType, Collection<String> roleGuids, Collection<Integer> roleTypes) {
        List resultSet = null;
        if (memberType == 1) {
            resultSet = roleMemberDmn.findUsersByRoleGuidIn(roleGuids);
        } else {
            resultSet = roleMemberDmn.findMemberRolesByRoleGuidInAndRoleTypeIn(roleGuids, roleMemberDmn.getTypes(roleTypes));
        }
        // Duplicates are removed in place, since the same user or role can be a member of several
        // of the given roles.
        BeanUtil.removeDuplicate(resultSet);
        return resultSet;
    }

    @Override
    public List<User> getUsersOfRoleByName(String roleName, Collection<String> withinRole, boolean recursive, List<Integer> roleTypes) {
        List<Role> roles = roleDmn.listByNameAndRolesAndTypes(roleName, withinRole, roleTypes);
        return getUsersOfRole(roles, recursive, null);
    }

    @Override
    public List<String> getUserGuidsOfRoleByName(String roleName, Collection<String> withinRole, boolean recursive, List<Integer> roleTypes) {
        List<Role> roles = roleDmn.listByNameAndRolesAndTypes(roleName, withinRole, roleTypes);
        return getUserGuidsOfRole(roles, recursive, null);
    }

    @Override
    public List<Role> getRolesOfRoleByGuid(String roleGuid, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes) {
        List roles = getRolesOfRole(Arrays.asList(roleGuid));
        // A role with no member roles returns early, so the second query never runs with an empty
        // guid list.
        if (CollectionUtils.isEmpty(roles)) {
            return new ArrayList<>();
        }
        return roleDmn.listByRolesAndTypes(BeanHelper.copyPropertyToList(roles, String.class, "guid"), withinRoleGuids, roleTypes);
    }

    @Override
    public List<Role> getRolesOfRoleByName(String roleName, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes) {
        return roleDmn.listByNameAndRolesAndTypes(roleName, withinRoleGuids, roleTypes);
    }

    @Override
    public List<User> getUsersOfRoleByGuid(String roleGuid, Collection<String> withinRole, boolean recursive, List<Integer> roleTypes) {
        // the role itself and its member roles
        List<Role> roles = getRolesOfRole(Arrays.asList(roleGuid), false, null);
        if (CollectionUtils.isEmpty(roles)) {
            return new ArrayList<>();
        }
        // The role itself is part of the list from getRolesOfRole, so its own users count when it
        // passes the withinRole and roleTypes filter.
        roles = roleDmn.listByRolesAndTypes(BeanHelper.copyPropertyToList(roles, String.class, "guid"), withinRole, roleTypes);
        return getUsersOfRole(roles, recursive, null);
    }

    @Override
    public List<User> getUsersOfRoleByNameAndOrgByIds(String roleName, Collection<String> withinRoleGuids, boolean recursive,Collection<Integer> orgIds,List<Integer> roleTypes) {
        List<String> userGuids = new ArrayList<>();
        List<String> roleUserGuids = getUserGuidsOfRoleByName(roleName, withinRoleGuids, recursive,roleTypes);
        if(CollectionUtils.isEmpty(roleUserGuids)){
            return new ArrayList<>();
        }
        // The organisation filter applies only when orgIds is non-empty and its first element is
        // non-null. Otherwise every role user is kept.
        if (!CollectionUtils.isEmpty(orgIds) && orgIds.iterator().next()!=null) {
            List<String> orgUserGuids = accountSvc.listUserGuidsByOrgIds(orgIds, 0, true);
            //去重
            LinkedHashSet<String> orgUserSet = new LinkedHashSet<>(orgUserGuids);
            //只保留同时存在于两个集合的用户
            for (String user : orgUserSet) {
                if (roleUserGuids.contains(user)) {
                    userGuids.add(user);
                }
            }
        }else {
            userGuids.addAll(roleUserGuids);
        }
        List<User> users = userDmn.findByBigGuids(userGuids);
        //用户排序
        Collections.sort(users, Comparator.comparing((User user) -> {
            int sortNo = (user == null ? Integer.MIN_VALUE : (user.getSortNo() == null ? Integer.MIN_VALUE : user.getSortNo()));
            return sortNo;
        }).thenComparing(user -> {
            String userName = user == null ? "" : user.getUserName() == null ? "" : user.getUserName();
            return userName;
        }));
        return users;
    }

    /**
     * Compares by guid rather than by User.equals. A user with a null guid in the collection fails
     * on the call to equals.
     */
    boolean containsUser(Collection<User> collection,User user){
        boolean contains = false;
        for(User u:collection){
            if(u.getGuid().equals(user.getGuid())){
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public List<User> getUsersOfRoleByNameAndMemberRoleByName(String roleName, Collection<String> withinRoleGuids, boolean recursive, String memberRoleName,List<Integer> roleTypes) {
        // the named roles with their member roles, of which those named memberRoleName are kept
        List<Role> roles = getRolesOfRole(roleDmn.listByNameAndRolesAndTypes(roleName, withinRoleGuids, roleTypes), recursive, null);
        // Walks backwards so that removing index i does not shift elements still to be checked.
        // Any role with a null name fails on equals.
        for (int i = roles.size() - 1; i > -1; i--) {
            Role role = roles.get(i);
            if(!role.getRoleName().equals(memberRoleName)){
                roles.remove(i);
            }

        }
        // The roles kept are expanded again when recursive is set, so users of their member roles
        // are included too.
        return getUsersOfRole(roles, recursive, null);
    }

    @Override
    public List<Org> getOrgsOfRoleByGuids(Collection<String> roleGuids, boolean recursive, List<Integer> orgTypes) {
        // Copies into a set so that the caller's collection is left alone. The set is then widened
        // with the guids reached, so it holds the given guids even when no role exists for some of
        // them.
        Set<String> roleGuidSet = new HashSet<>(roleGuids);
        List<Role> roles = getRolesOfRole(roleGuidSet, recursive, null);
        roleGuidSet.addAll(BeanHelper.copyPropertyToList(roles, String.class, "guid"));
        List<Org> orgs = accountSvc.listOrgByRoles(roleGuidSet, orgTypes);
        return orgs;
    }

    @Override
    public List<Org> getOrgsOfRoleByGuidsAndUserId(Collection<String> roleGuids, boolean recursive, Integer userId, List<Integer> orgTypes) {
        // Passes [2] as the child role types to the downward walk, so only links of that kind are
        // followed before organisations are looked up for the user.
        List<Role> roles = getRolesOfRole(roleGuids, recursive, Arrays.asList(2));
        return accountSvc.listOrgByRolesAndUserId(BeanHelper.copyPropertyToList(roles, String.class, "guid"), userId, orgTypes);
    }

    @Override
    public List<Org> getOrgsOfRoleByNameAndOrgById(String roleName, Collection<String> withinRoleGuids, Integer orgId, boolean orgRecursive) {
        List<Role> roles = getRolesOfRoleByName(roleName, withinRoleGuids, true, null);
        List<String> roleGuids = BeanHelper.copyPropertyToList(roles, String.class, "guid");
        List<Org> orgsRoles = getOrgsOfRoleByGuids(roleGuids, true, Collections.EMPTY_LIST);
        List<Org> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(orgsRoles)) {
            return result;
        }
        // Passes level 0 to orgSvc.listChildren when orgRecursive is set and 1 otherwise.
        int level = 1;
        if (orgRecursive) {
            level = 0;
        }
        if (orgId != null) {
            List<Org> orgs = orgSvc.listChildren(orgId, level, 2, true);
            if (CollectionUtils.isEmpty(orgs)) {
                return result;
            }
            for (Org orgfromRole : orgsRoles) {
                // The match uses Org.equals, so it depends on how Org defines equality.
                if (orgs.contains(orgfromRole)) {
                    result.add(orgfromRole);
                }
            }
            return result;
        }

        result.addAll(orgsRoles);
        return result;
    }

    @Override
    public List<Org> getOrgsOfRoleByName(List<String> roleNames, boolean recursive, List<Integer> orgTypes) {
        // Roles are looked up by name only, with no realm or type restriction, before the
        // guid-based organisation lookup.
        List<Role> roles = roleDmn.listByNames(roleNames);
        List<String> roleGuids = BeanHelper.copyPropertyToList(roles, String.class, "guid");
        return getOrgsOfRoleByGuids(roleGuids, recursive, orgTypes);
    }

    @Override
    public boolean isUserInRoleByGuid(String roleGuid, String userGuid) {
        return isUserInRoleByGuid(roleGuid, userDmn.loadByGuid(userGuid));
    }

    @Override
    public boolean isUserInRoleByGuid(String roleGuid, User user) {
        boolean in = false;
        List<Role> roles = getRoleOfMemberById(1, user.getId(), true, null);
        if (CollectionUtils.isEmpty(roles)) {
            return in;
        }
        for (Role role : roles) {
            if (StringUtils.equals(roleGuid, role.getGuid())) {
                in = true;
                break;
            }
        }

        return in;
    }

    @Override
    public boolean isUserInRoleByName(String roleName, String userGuid) {
        return isUserInRoleByName(roleName, userDmn.loadByGuid(userGuid));
    }

    @Override
    public boolean isUserInRoleByName(String roleName, User user) {

        boolean in = false;
        List<Role> roles = getRoleOfMemberById(1, user.getId(), true, null);
        if (CollectionUtils.isEmpty(roles)) {
            return in;
        }
        for (Role role : roles) {
            if (StringUtils.equals(roleName, role.getRoleName())) {
                in = true;
                break;
            }
        }
        return in;
    }

    @Override
    public boolean isUserInRoleOrRoleChildrenByRoleNameAndLoginName(String roleName, String loginName) {
        User user = userDmn.loadUserByLoginName(loginName);
        boolean in = false;
        //查询用户所有角色
        List<Role> roles = getRoleOfMemberById(1, user.getId(), true, null);
        //根据角色名查询角色列表
        List<Role> roleList = roleDmn.listByName(roleName);
        if (roleList.size() == 0 || roleList == null) {
            return in;
        }
        // Names are merged over every role that has the given name, since listByName can return
        // several.
        Set<String> roleNames = new HashSet<>();
        //遍历查询子角色
        for (Role role : roleList) {
            List<String> roleNameList = roleDmn.getRoleNamesByParentRole(role);
            roleNames.addAll(roleNameList);
        }
        if (CollectionUtils.isEmpty(roles)) {
            return in;
        }
        for (Role role : roles) {
            if (roleNames.contains(role.getRoleName())) {
                in = true;
                break;
            }
        }
        return in;
    }

    /**
     * Idempotent add. It loads the role, and the member for types 1 and 2, before touching links.
     * Other member types skip the member check because the switch has no default. An existing link
     * is returned unchanged. A new one gets the next sortNo for that role and type. No event is
     * published here, so callers must publish after a batch. A null memberType fails when the
     * switch unboxes it.
     */
    public RoleMemberEntity addRoleMember(String roleGuid, Integer memberType, String memberGuid) {
        roleDmn.loadByGuid(roleGuid);
        switch (memberType) {
            case 1:
                userDmn.loadByGuid(memberGuid);
                break;
            case 2:
                roleDmn.loadByGuid(memberGuid);
                break;
        }
        RoleMemberEntity entity = (RoleMemberEntity) roleMemberDmn.getEntity(roleGuid, memberGuid, memberType);
        if (entity == null) {
            entity = new RoleMemberEntity();
            entity.setMemberGuid(memberGuid);
            entity.setMemberType(memberType);
            entity.setRoleGuid(roleGuid);
            entity.setSortNo(roleMemberDmn.genSortNo(roleGuid, memberType));
            roleMemberDmn.save(entity);
        }
        return entity;
    }

    @Override
    public RoleMemberEntity addMembersToRole(RoleMemberEntity roleMember) {
        // Adds one link, then publishes for that role only.
        RoleMemberEntity entity = this.addRoleMember(roleMember.getRoleGuid(), roleMember.getMemberType(), roleMember.getMemberGuid());
        applicationEventPublisher.publishEvent(new RoleMemberChangedEvent(Arrays.asList(roleMember.getRoleGuid())));
        return entity;
    }

    @Override
    public void addMembersToRole(String roleGuid, Integer memberType, Collection<String> memberGuids) {
        // The role is loaded once before the loop, ahead of any member being added. The single
        // event after the loop covers the whole batch.
        roleDmn.loadByGuid(roleGuid);
        for (String memberGuid : memberGuids) {
            addRoleMember(roleGuid, memberType, memberGuid);
        }
        applicationEventPublisher.publishEvent(new RoleMemberChangedEvent(Arrays.asList(roleGuid)));
    }

    @Override
    public void addRolesToMember(Collection<String> roleGuids, Integer memberType, String memberGuid) {
        for (String roleGuid : roleGuids) {
            addRoleMember(roleGuid, memberType, memberGuid);
        }
        applicationEventPublisher.publishEvent(new RoleMemberChangedEvent(roleGuids));
    }

    @Override
    public List<Role> getRolesOfOrgByIds(Collection<Integer> orgIds, Collection<String> withinRoleGuids, boolean recursive) {
        // A null withinRoleGuids means no restriction. An empty but non-null collection means
        // nothing is allowed, so the method returns early without a query.
        if (withinRoleGuids != null && CollectionUtils.isEmpty(withinRoleGuids)) {
            return new ArrayList<>();
        }
        List<Role> roles = accountSvc.listRoleOfOrgByOrgId(orgIds);
        // Appends the direct member roles of the organisation's roles without a walk. A role that
        // is both linked and a member can therefore appear twice.
        roles.addAll(getRolesOfRole(BeanHelper.copyPropertyToList(roles, String.class, "guid")));
        if (!CollectionUtils.isEmpty(withinRoleGuids)) {
            // Walks backwards so that removals do not skip elements.
            for (int i = roles.size() - 1; i > -1; i--) {
                if (!withinRoleGuids.contains(roles.get(i).getGuid())) {
                    roles.remove(i);
                }
            }
        }
        roles = CollectionUtils.isEmpty(roles) ? new ArrayList<>() : roles;
        return roles;
    }

    @Override
    public List<Role> getRoleOfMemberById(Integer memberType, Object memberId, boolean recursive, List<Integer> roleTypes) {
        Set<Role> allRoles = new HashSet<>();
        List<String> memberGuids = null;
        if (memberType == 1) {
            if (memberId instanceof Integer) {
                User user = userDmn.loadById((Integer) memberId);
                memberGuids = Arrays.asList(user.getGuid());
            } else {
                userDmn.loadByGuid((String) memberId);
                memberGuids = Arrays.asList((String) memberId);
            }
        } else if (memberType == 2) {
            if (memberId instanceof Integer) {
                Role role = roleDmn.loadById((Integer) memberId);
                memberGuids = Arrays.asList(role.getGuid());
            } else {
                roleDmn.loadByGuid((String) memberId);
                memberGuids = Arrays.asList((String) memberId);
            }
        } else {
            throw new BusinessException("[memberType={0}]的类型不存在", memberType);
        }
        List<Integer> recursiveRoleTypes = null;
        // recursiveRoleTypes stays null unless roleTypes contains 4. In that case it is
        // getTypes(null) plus 4, and it is passed to getRoleOfMember as the link filter.
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(roleTypes) && roleTypes.contains(4)) {
            recursiveRoleTypes = new ArrayList<>(roleMemberDmn.getTypes(null));
            recursiveRoleTypes.add(4);
        }
        int count = 0;
        while (true) {
            // The check comes before the query, with count starting at 0, so at most 21 rounds run
            // before the error is logged.
            if (count > 20) {
                logger.error("查询角色递归层数过多，为防止出现死循环已经终止查询");
                break;
            }
            List<Role> roles = roleMemberDmn.getRoleOfMember(memberGuids, recursiveRoleTypes);
            if (CollectionUtils.isEmpty(roles)) {
                break;
            }
            // Drops roles already collected, which relies on Role equals and hashCode. It stops a
            // cycle such as A in B and B in A from looping.
            for (int i = roles.size() - 1; i > -1; i--) {
                if (allRoles.contains(roles.get(i))) {
                    roles.remove(i);
                }
            }
            // Round example: a user in A, with A a member of B. Round 1 gives [A]. Round 2 from
            // [A] gives [B]. Round 3 from [B] returns nothing and breaks, leaving {A, B}.
            if (CollectionUtils.isEmpty(roles)) {
                recursive = false;
            } else {
                allRoles.addAll(roles);
                memberGuids = BeanHelper.copyPropertyToList(roles, String.class, "guid");
            }
            if (recursive == false) {
                break;
            }
            count++;
        }
        // Built from a HashSet, so the order is not defined.
        List<Role> roles = new ArrayList<>(allRoles);
        List<Role> roleForDel = new ArrayList<>();
        if(!CollectionUtils.isEmpty(roles) && roleTypes != null){
            for(Role role : roles){
                if(!roleTypes.contains(role.getRoleType())){
                    roleForDel.add(role);
                }
            }
            roles.removeAll(roleForDel);
            return roles;
        }
        return roles;
    }

    @Override
    public List<Role> getRolesOfMemberById(Integer memberType, Integer memberId, String roleName, List<Integer> roleTypes) {
        List<Role> roles = getRoleOfMemberById(memberType, memberId, true, roleTypes);
        if (CollectionUtils.isEmpty(roles)) {
            return roles;
        }
        for (int i = roles.size() - 1; i > -1; i--) {
            if (StringUtils.isNotBlank(roleName)) {
                if (!StringUtils.equals(roles.get(i).getRoleName(), roleName)) {
                    roles.remove(i);
                }
            }

        }
        return roles;
    }

    @Override
    public List<Role> getRolesOfMemberById(Integer memberType, Integer memberId,
                                           Collection<String> withinRoleGuids, Collection<String> withoutRoleGuids, boolean recursive, List<Integer> roleTypes) {
        List<Role> roles = getRoleOfMemberById(memberType, memberId, recursive, roleTypes);
        for (int i = roles.size() - 1; i > -1; i--) {
            Role role = roles.get(i);
            if (!CollectionUtils.isEmpty(withoutRoleGuids) && withoutRoleGuids.contains(role.getGuid())) {
                roles.remove(i);
                continue;
            }
            if (withinRoleGuids != null) {
                if (CollectionUtils.isEmpty(withinRoleGuids)) {
                    roles.remove(i);
                } else if (!withinRoleGuids.contains(role.getGuid())) {
                    roles.remove(i);
                }
            }
        }
        return roles;
    }

    @Override
    public Page getRoleChildPrepare(Integer pageIndex, Integer pageSize,
                                    String roleGuid, String searchContent, int memberType, List<Integer> roleTypes, String realmGuid) {
        //子节点查询
        List usersOrRoles = null;
        RoleEntity role = roleDmn.loadByGuid(roleGuid);
        // For memberType 2 this value is unboxed into filterRoleMutex's int parameter, so it must
        // be non-null there.
        Integer mutex = role.getMutexType();
        switch (memberType) {
            case 1:
                List<RoleMember> roleMembers = roleMemberDmn.getMutexMembersByType(roleGuid, 1, mutex, realtimeStrategySvc.getSeparationOfPowers());
                if (CollectionUtils.isEmpty(roleMembers)) {
                    // When getMutexMembersByType returns nothing, every user from findNormal is a
                    // candidate. Otherwise the users whose guids it returned are excluded and only
                    // state-1 users are listed.
                    usersOrRoles = userDmn.findNormal();
                } else {
                    usersOrRoles = userDmn.findByGuidNotInAndState(BeanHelper
                            .copyPropertyToList(roleMembers, String.class, "memberGuid"), 1);
                }
                break;
            case 2:
                // Excluding the role and everything below it keeps the candidates out of its own
                // member closure.
                List<Role> childRole = getRolesOfRole(Arrays.asList(roleGuid), true, null);
                List<String> exceptions = new ArrayList<>();
                exceptions.addAll(BeanHelper.copyPropertyToList(childRole, String.class, "guid"));
                usersOrRoles = roleDmn.listRoleChildPrepare(exceptions, roleTypes);
                filterRoleMutex(usersOrRoles, mutex);
                break;
        }
        // The realm filter reads a field named realmGuid reflectively, so it works for both users
        // and roles. An element without a matching value is removed.
        if (realmGuid != null && !CollectionUtil.isEmpty(usersOrRoles)) {
            for (int i = usersOrRoles.size() - 1; i > -1; i--) {
                Object obj = usersOrRoles.get(i);
                Object realm = BeanUtil.getFieldValue(obj, "realmGuid");
                if (!realmGuid.equals(realm)) {
                    usersOrRoles.remove(i);
                }
            }
        }
        //分页
        Page page = null;
        if (CollectionUtil.isNotEmpty(usersOrRoles)) {
            //过滤（搜索）
            if (StringUtils.isNotBlank(searchContent)) {
                for (int i = usersOrRoles.size() - 1; i > -1; i--) {
                    Object userOrRole = usersOrRoles.get(i);
                    if (userOrRole instanceof User) {
                        User user = (User) userOrRole;
                        if (!StringUtils.contains(user.getUserName(), searchContent) &&
                                !StringUtils.contains(user.getLoginName(), searchContent)) {
                            usersOrRoles.remove(i);
                        }
                    } else if (userOrRole instanceof Role) {
                        Role r = (Role) userOrRole;
                        if (!StringUtils.contains(r.getRoleName(), searchContent)) {
                            usersOrRoles.remove(i);
                        }
                    }
                }
            }
            // Public roles are appended after the realm and search filters, so those filters do
            // not apply to them. They are added only when candidates remained.
            if (2 == memberType) {
                usersOrRoles.addAll(roleDmn.listPublicRoles(roleTypes));
            }

            Pageable pageRequest = PageUtil.getPageRequest(pageIndex, pageSize);
            // The total is counted after public roles are appended, so it matches the list being
            // sliced.
            int realSize = usersOrRoles.size();
            // A positive pageSize slices with pageIndex - 1 as the page argument to getSubList.
            // Zero or less returns the whole list as one unpaged page. A null pageSize fails when
            // unboxed.
            if (pageSize > 0) {
                page = new PageImpl(BeanUtil.getSubList(usersOrRoles, pageIndex - 1, pageSize), pageRequest, realSize);
            } else {
                page = new PageImpl(usersOrRoles);
            }

        } else {
            page = new PageImpl(new ArrayList());
        }
        return page;
    }

    /**
     * Acts only with separation of powers on. It then removes, in place, every role whose mutex
     * type differs from mutex.
     */
    void filterRoleMutex(Collection<Role> roles , int mutex){
        if(realtimeStrategySvc.getSeparationOfPowers()){
            Collection<Role> roleForDel = new ArrayList<Role>();
            if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(roles)){

                for(Role role : roles){
                    if(role.getMutexType() != mutex){
                        roleForDel.add(role);
                    }
                }
                roles.removeAll(roleForDel);
            }
        }
    }

    /**
     * Acts only with separation of powers on. It then removes, in place, each user whose guid
     * appears among the users returned for the other mutex types. The lookup runs even when users
     * is empty.
     */
    void filterUserMutex(Collection<User> users , int mutex){

        if(realtimeStrategySvc.getSeparationOfPowers()){
            List<User> userNots = getUserByRoleMutexNot(mutex);
            Collection<User> userForDel = new ArrayList<User>();
            if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(users)){

                for(User user : users){
                    for(User userNot : userNots){
                        if(StringUtils.equals(user.getGuid(),userNot.getGuid())){
                            userForDel.add(user);
                            break;
                        }
                    }
                }
                users.removeAll(userForDel);
            }
        }

    }

    private List<User> getUserByRoleMutexNot(int mutex){
        // Asks for users in roles of the complementary mutex types, per
        // roleMemberDmn.getUserByRoleMutexNot.
        List<Integer> mutexes = getMutexNot(mutex);
        return roleMemberDmn.getUserByRoleMutexNot(mutexes);
    }

    /**
     * Returns the mutex types 1, 2 and 3 without the given one. Example: 2 gives [1, 3], and 0 or
     * 5 gives [1, 2, 3]. The comparison unboxes the Integer, so values are compared rather than
     * references.
     */
    List<Integer> getMutexNot(int mutex){
        List<Integer> mutexes = new ArrayList<>(Arrays.asList(1,2,3));
        for(int i=0 ;i<mutexes.size() ;i++){
            if(mutexes.get(i) == mutex){
                mutexes.remove(i);
                break;
            }
        }
        return mutexes;
    }


    @Override
    public void deleteRoleByGuid(String roleGuid, CurrentAction currentAction) {
        // The DTO is copied before deletion so that the log below can still read the name, guid
        // and realm.
        RoleDTO roleDTO = BeanHelper.copyProperties(roleDmn.getByGuid(roleGuid), RoleDTO.class);
        RoleEntity roleForDelete = roleDmn.getByGuid(roleGuid);
        if (roleForDelete == null) {
            return;
        }

        List<Role> roles = roleDmn.listByParentGuid(roleForDelete.getGuid());
        if (!CollectionUtils.isEmpty(roles)) {
            throw new BusinessException("角色[{0}]存在子级角色，不能删除。", roleForDelete.getRoleName());
        }
        int count = roleMemberDmn.countByRoleGuid(roleGuid);
        if (count > 0) {
            throw new BusinessException("角色[{0}]具有成员，不能删除。", roleForDelete.getRoleName());
        }
        if (roleMemberDmn.existsByMemberGuid(roleGuid)) {
            throw new BusinessException("角色[{0}]具有所属角色，不能删除。", roleForDelete.getRoleName());
        }

        roleDmn.deleteByGuid(roleGuid);

        //生成删除角色日志
        RealmDTO realm = null;
        // A role without a realm guid is logged with the public-role marker. Otherwise the realm
        // name is used.
        if (StringUtils.isNotEmpty(roleDTO.getRealmGuid())) {
            realm = BeanHelper.copyProperties(realmDmn.getByGuid(roleDTO.getRealmGuid()), RealmDTO.class);
        }
        StringBuffer sb = new StringBuffer();
        if (realm == null) {
            sb.append("（公共角色）");
        } else {
            sb.append("域[").append(realm.getName()).append("]");
        }
        sb.append(",角色名称[" + roleDTO.getRoleName() + "]:标识[" + roleDTO.getGuid() + "]");
        currentAction.setResult(sb.toString());
    }

    @Override
    public void deleteRolesByGuids(List<String> roleGuids, CurrentAction currentAction) {
        // An empty or null list leaves currentAction untouched.
        if (CollectionUtils.isEmpty(roleGuids)) {
            return;
        }
        List<String> results = new ArrayList<>();
        for (String guid : roleGuids) {
            // each deletion sets the result anew; a role that is not there sets none
            currentAction.setResult(null);
            this.deleteRoleByGuid(guid, currentAction);
            if (currentAction.getResult() != null) results.add(currentAction.getResult());
        }
        // Results are joined with ";", so two deleted roles give "a;b". Roles that were absent add
        // nothing.
        currentAction.setResult(StringUtils.join(results, ";"));
    }

    //生成角色增加日志
    private void generateRoleAddLog(RoleDTO dto, CurrentAction currentAction) {
        RealmDTO realm = null;
        if (StringUtils.isNotEmpty(dto.getRealmGuid())) {
            realm = BeanHelper.copyProperties(realmDmn.getByGuid(dto.getRealmGuid()), RealmDTO.class);
        }
        StringBuffer sb = new StringBuffer();
        String changes = null;
        String typeAndMutexName = this.getRoleTypeNameAndMutexName(dto);
        try {
            changes = BeanUtil.toChangeString(dto, DICTIONARY_ROLE);
            if (realm == null) {
                sb.append("（公共角色）");
            } else {
                sb.append("域[").append(realm.getName()).append("],");
            }

            sb.append(roleDmn.genBasicMessageOfModify(dto));
            sb.append(",详细信息：[");

            sb.append(changes).append("]").append(typeAndMutexName);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new BusinessException(e);
        }
        currentAction.setResult(sb.toString());
    }

    @Override
    public RoleDTO addRole(RoleDTO dto, CurrentAction currentAction) {
        RoleEntity parent = null;
        if (StringUtils.isNotBlank(dto.getParentGuid())) {
            parent = roleDmn.loadByGuid(dto.getParentGuid());
            dto.setRealmGuid(parent.getRealmGuid());
        }

        fieldValidateDefinitionDmn.validate(dto, roleDmn.getEntityName(), null, Arrays.asList("realmGuid"));
        RoleDTO role = BeanHelper.copyProperties(roleDmn.add(dto), RoleDTO.class);
        //生成角色增加日志
        generateRoleAddLog(role, currentAction);

        return role;
    }

    @Override
    public RoleDTO addRole(RoleDTO dto) {
        RoleEntity parent = null;
        if (StringUtils.isNotBlank(dto.getParentGuid())) {
            parent = roleDmn.loadByGuid(dto.getParentGuid());
            dto.setRealmGuid(parent.getRealmGuid());
        }

        fieldValidateDefinitionDmn.validate(dto, roleDmn.getEntityName(), null, Arrays.asList("realmGuid"));
        return BeanHelper.copyProperties(roleDmn.add(dto), RoleDTO.class);
    }

    //角色类型名称和互斥类型名称
    private String getRoleTypeNameAndMutexName(RoleDTO roleDTO) {
        String typeName = roleDTO.getRoleTypeName();
        String mutexName = roleDTO.getMutexTypeName(roleDTO.getMutexType());
        return ",角色类型:[" + typeName + "],互斥类型:[" + mutexName + "]";
    }

    @Override
    public Role modifyRole(Role dto, CurrentAction currentAction) {
        Role entity = roleDmn.loadByGuid(dto.getGuid());
        // The before snapshot and the old parent-name chain are taken before modify runs, since
        // entity is replaced by the modified role.
        RoleDTO beforeDto = BeanHelper.copyProperties(entity, RoleDTO.class);
        String parentNameChainBefore = roleDmn.getRoleNameChain(entity, false);
        entity = roleDmn.modify(dto);

        // The basic message is built from the input dto, not the stored result.
        StringBuffer sb = new StringBuffer(roleDmn.genBasicMessageOfModify(dto));
        String changes = BeanUtil.toChangeString(beforeDto, entity, DICTIONARY_ROLE);
        boolean changedBasicProps = StringUtils.isNotBlank(changes);

        sb.append("详细信息：[");
        if (changedBasicProps) {
            sb.append(changes);
        }
        // A parent change is logged only when the old parent guid is non-empty and differs.
        // Setting changedBasicProps adds the comma before a following mutex entry.
        if (StringUtils.isNotEmpty(beforeDto.getParentGuid()) && !StringUtils.equals(beforeDto.getParentGuid(), entity.getParentGuid())) {
            String parentNameChainAfter = roleDmn.getRoleNameChain(entity, false);
            if (changedBasicProps) {
                sb.append(",");
            }
            changedBasicProps = true;
            sb.append(String.format("上级角色[%s]%s[%s]", parentNameChainBefore, "修改为", parentNameChainAfter));
        }
        // A mutex change is logged only when the old value is non-null. The result reads like
        // basic + "详细信息：[" + changes + ",上级角色[X]修改为[Y],互斥类型[P]修改为[Q]" + "]".
        if (beforeDto.getMutexType() != null && !beforeDto.getMutexType().equals(entity.getMutexType())) {
            if (changedBasicProps) {
                sb.append(",");
            }
            sb.append(String.format("互斥类型[%s]%s[%s]",
                    RoleDTO.translateMutexName(beforeDto.getMutexType()),
                    "修改为", RoleDTO.translateMutexName(entity.getMutexType())));
        }
        sb.append("]");
        currentAction.setResult(sb.toString());

        return entity;
    }

    @Override
    public Page<Role> prepareBelongings(Integer pageIndex, Integer pageSize, String searchContent, String realmGuid, String memberGuid, List<Integer> roleTypes) {
        List<Role> roleExist = getRolesOfRole(Arrays.asList(memberGuid), true, null);
        List<String> excludeGuids = new ArrayList<>(Arrays.asList(memberGuid));
        excludeGuids.addAll(BeanHelper.copyPropertyToList(roleExist, String.class, "guid"));

        RoleEntity role = roleDmn.getByGuid(memberGuid);
        // Defaults to 0 when memberGuid is not a role or has no mutex type.
        int metuxType = 0;
        if (role != null) {
            metuxType = role.getMutexType() == null ? metuxType : role.getMutexType();
        }
        List<Role> roles = roleDmn.listByRealmGuidAndRoleTypeInAndGuidNotIn(realmGuid, roleTypes, excludeGuids);

        filterByMutexType(roles, metuxType);

        //分页
        Pageable pageable = PageUtil.getPageRequest(pageIndex, pageSize);
        if (StringUtils.isNotBlank(searchContent) && !CollectionUtils.isEmpty(roles)) {
            for (int i = roles.size() - 1; i > -1; i--) {
                if (!StringUtils.contains(roles.get(i).getRoleName(), searchContent)) {
                    roles.remove(i);
                }
            }
        }
        // The total is counted before slicing. The slice uses the Pageable's page number and page
        // size.
        int size = roles.size();
        roles = BeanUtil.getSubList(roles, pageable.getPageNumber(), pageable.getPageSize());
        return new PageImpl(roles, pageable, size);
    }


    /**
     * Keeps roles whose mutex type equals metuxType or is 0, in place, and returns the same list.
     * Example: with metuxType 1, roles with mutex 0 or 1 stay and those with 2 or 3 go. With
     * metuxType 0, only mutex-0 roles stay.
     */
    List<Role> filterByMutexType(List<Role> roles, int metuxType) {
        if (CollectionUtils.isEmpty(roles)) {
            return roles;
        }
        for (int i = roles.size() - 1; i > -1; i--) {
            Role role = roles.get(i);
            if (role.getMutexType() != metuxType && role.getMutexType() != 0) {
                roles.remove(i);
            }
        }
        return roles;
    }

    @Override
    public Page<OrgUserDTO> getRoleStationPrepare(Integer pageIndex, Integer pageSize, String realmGuid, String roleGuid, String searchContent) {

        Pageable pageable = PageUtil.getPageRequest(pageIndex, pageSize);

        Page<OrgUser> orgUsers = accountSvc.prepareStationUserMember(pageable, realmGuid, roleGuid, searchContent);
        if (orgUsers.hasContent()) {
            List<OrgUserDTO> orgUserDtos = BeanHelper.copyProperties(orgUsers.getContent(), OrgUserDTO.class);
            // The page wraps the same DTO instances that are enriched below, so the names show up
            // in the returned page.
            Page PageDto = new PageImpl(orgUserDtos, pageable, orgUsers.getTotalElements());
            List<String> userGuids = new ArrayList<String>();
            for (OrgUser ou : orgUserDtos) {
                userGuids.add(ou.getUserGuid());
            }
            List<User> users = userDmn.findByBigGuids(userGuids);
            for (OrgUserDTO ouDto: orgUserDtos ) {
                User user = BeanUtil.find(users, "guid", ouDto.getUserGuid());
                // A candidate with no matching user or organisation keeps its original fields.
                if(user!=null){
                    ouDto.setUserName(user.getUserName());
                    ouDto.setUserLoginName(user.getLoginName());
                }
            }

            List<Org> orgs = orgDmn.findByBigGuids(BeanHelper.copyPropertyToList(orgUserDtos, String.class, "orgGuid"));

            for (OrgUserDTO ouDto: orgUserDtos ) {
                Org org = BeanUtil.find(orgs, "guid", ouDto.getOrgGuid());
                if(org!=null){
                    ouDto.setOrgName(org.getFullName());
                }
            }
            return PageDto;
        } else {
            PageImpl result = new PageImpl(new ArrayList());
            return result;
        }


    }

    @Override
    public void addUserToStationRole(String roleGuid, List<String> userGuids) {
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(userGuids)) {
            for (String userGuid : userGuids) {
                addRoleMember(roleGuid, 1, userGuid);
            }
        }
        applicationEventPublisher.publishEvent(new RoleMemberChangedEvent(Arrays.asList(roleGuid)));
    }

    @Override
    public void deleteUserFromStationRole(String roleGuid, List<String> userGuids) {
        if (CollectionUtil.isNotEmpty(userGuids)) {
            roleMemberDmn.deleteMembersFromRole(roleGuid, userGuids);
            accountSvc.deleteStationRoles(roleGuid, userGuids);
        }
        applicationEventPublisher.publishEvent(new RoleMemberChangedEvent(Arrays.asList(roleGuid)));
    }

    @Override
    public void deleteRolesFromMember(Collection<String> roleGuids, String memberGuid) {
        roleMemberDmn.deleteRolesFromMember(roleGuids, memberGuid);
        applicationEventPublisher.publishEvent(new RoleMemberChangedEvent(roleGuids));
    }

    @Override
    public void addMembersToRole(String roleGuid, Integer memberType, Collection<String> memberGuids, CurrentAction currentAction) {
        String memberTypeName = 1 == memberType ? "用户成员" : "角色成员";

        RoleDTO role = BeanHelper.copyProperties(roleDmn.loadByGuid(roleGuid), RoleDTO.class);

        //添加成员到新增的角色下并生成成员日志
        String result = this.addRoleMemberDetails(memberGuids, roleGuid, memberType, true);

        currentAction.setResult("将" + memberTypeName + result + "添加到角色[" + role.getRoleName() + "]:标识[" + roleGuid + "]");

        applicationEventPublisher.publishEvent(new RoleMemberChangedEvent(Arrays.asList(roleGuid)));
    }

    /**
     * With memberToRole true, each guid is added as a member of roleGuid. With false, roleGuid is
     * added as a member of each guid, which is a role. Each entry is written as
     * "[name]:标识[guid];", and the last ";" is trimmed. A null memberToRole fails on unboxing.
     */
    private String addRoleMemberDetails(Collection<String> memberGuids, String roleGuid, Integer memberType, Boolean memberToRole) {
        StringBuffer buffer = new StringBuffer();
        UserDTO userDTO;
        RoleDTO roleDTO;
        for (String memberGuid : memberGuids) {
            //memberToRole -> 成员添加到角色  或者 对应关系互换
            if (memberToRole) {
                addRoleMember(roleGuid, memberType, memberGuid);
            } else {
                addRoleMember(memberGuid, memberType, roleGuid);
            }

            // when memberToRole is false the guids iterated are roles
            if (1 == memberType && memberToRole) {
                userDTO = BeanHelper.copyProperties(userDmn.getByGuid(memberGuid), UserDTO.class);

                buffer.append("[" + userDTO.getUserName() + "]:标识[" + memberGuid + "];");
            } else {
                roleDTO = BeanHelper.copyProperties(roleDmn.getByGuid(memberGuid), RoleDTO.class);

                buffer.append("[" + roleDTO.getRoleName() + "]:标识[" + memberGuid + "];");
            }
        }

        String result = buffer.toString();
        return StringUtils.removeEnd(result, ";");
    }

    @Override
    public void addRolesToMember(Collection<String> roleGuids, Integer memberType, String memberGuid, CurrentAction currentAction) {
        String memberTypeName = 1 == memberType ? "用户" : "角色";

        String result = this.addRoleMemberDetails(roleGuids, memberGuid, memberType, false);

        String memberName = 1 == memberType ? userDmn.getByGuid(memberGuid).getUserName() : roleDmn.getByGuid(memberGuid).getRoleName();
        currentAction.setResult("为" + memberTypeName + "[" + memberName + "]:标识["
                + memberGuid + "]添加所属角色" + result);
        applicationEventPublisher.publishEvent(new RoleMemberChangedEvent(roleGuids));
    }

    @Override
    public void deleteRolesFromMember(Collection<String> roleGuids, String memberGuid, CurrentAction currentAction) {
        StringBuffer buffer = new StringBuffer();
        List<RoleDTO> roles = BeanHelper.copyProperties(roleDmn.findByGuids(roleGuids), RoleDTO.class);
        if (CollectionUtil.isNotEmpty(roles)) {
            for (RoleDTO rd : roles) {
                buffer.append("[" + rd.getRoleName() + "]:标识[" + rd.getGuid() + "];");
            }
        }

        roleMemberDmn.deleteRolesFromMember(roleGuids, memberGuid);

        String result = buffer.toString();
        result = StringUtils.removeEnd(result, ";");

        RoleEntity memberRole = roleDmn.getByGuid(memberGuid);
        // a member that is no role is a user
        String member = memberRole != null ? "角色[" + memberRole.getRoleName() : "用户[" + userDmn.getByGuid(memberGuid).getUserName();
        currentAction.setResult("将" + member
                + "]:标识[" + memberGuid + "]的所属角色" + result + "删除");

        applicationEventPublisher.publishEvent(new RoleMemberChangedEvent(roleGuids));
    }

    /**
     * 获取一组角色集过滤指定组织集下用户
     *
     * @param roleGuids     角色集
     * @param roleRecursive 是否递归查询
     * @param roleTypes     需要查询哪些类型的角色子级
     * @param orgIds        组织集
     * @param orgRecursive  是否递归查询子组织
     * @param orgTypes      查询哪些组织类型
     */
    @Override
    public List<User> getUsersOfRolesFilterByOrgIds(Collection<String> roleGuids, boolean roleRecursive, List<Integer> roleTypes,
                                                    Collection<Integer> orgIds, boolean orgRecursive, List<Integer> orgTypes) {
        // Each round of the role walk below adds child roles by parent guid, filtered by
        // roleTypes, and member roles linked by type 2, which are not filtered. It drops roles
        // already known. It stops when nothing new is found or once the round count passes 20.
        BeanUtil.removeDuplicateCollection(roleGuids);
        BeanUtil.removeDuplicateCollection(orgIds);
        List<User> result = new ArrayList<>();
        // The start roles seed allRoles, so their own users are always included.
        List<Role> allRoles = roleDmn.findByGuids(roleGuids);
        if (CollectionUtil.isEmpty(allRoles)) {
            return result;
        }
        //1.获取所有包含父角色
        int roleCount = 0;
        while (roleRecursive) {
            if (roleCount > 20) {
                logger.error("查询角色递归层数过多，为防止出现死循环已经终止查询");
                break;
            }
            List<Role> roles = roleDmn.listByParentGuidInAndRoleTypeIn(roleGuids, roleTypes);
            //获取角色成员
            List<RoleMemberEntity> roleMembers = roleMemberDmn.findByRoleGuidInAndMemberType(roleGuids, 2);
            if (CollectionUtil.isNotEmpty(roleMembers)) {
                for (RoleMemberEntity rm : roleMembers) {
                    Role role = roleDmn.getByGuid(rm.getMemberGuid());
                    if (role == null || roles.contains(role)) {
                        continue;
                    }
                    roles.add(role);
                }
            }
            if (CollectionUtil.isEmpty(roles)) {
                break;
            }
            for (int i = roles.size() - 1; i > -1; i--) {
                if (allRoles.contains(roles.get(i))) {
                    roles.remove(i);
                }
            }
            if (CollectionUtil.isEmpty(roles)) {
                roleRecursive = false;
            } else {
                allRoles.addAll(roles);
                // Only the new roles form the next frontier, which keeps each round to unexplored
                // roles.
                roleGuids = BeanUtil.slimCollection(roles, Role::getGuid);
            }
            roleCount++;
        }
        // Collects the direct users of every role gathered. For member type 1, roleTypes is not
        // used.
        List<User> roleUsers = getMembersOfRoleByType(1, BeanUtil.slimCollection(allRoles, Role::getGuid), roleTypes);
        if (!CollectionUtil.isEmpty(orgIds)) {
            List<Org> allOrgs = orgDmn.findByIds(orgIds);
            int orgCount = 0;
            while (orgRecursive) {
                if (orgCount > 20) {
                    logger.error("查询角色递归层数过多，为防止出现死循环已经终止查询");
                    break;
                }
                // The organisation walk has the same shape: children by parent id and orgTypes,
                // with known organisations dropped and the new ids as the next frontier.
                List<Org> orgs = orgDmn.getByParentIdInAndOrgTypeIn(orgIds, orgTypes);
                if (CollectionUtil.isEmpty(orgs)) {
                    break;
                }
                for (int i = orgs.size() - 1; i > -1; i--) {
                    if (allOrgs.contains(orgs.get(i))) {
                        orgs.remove(i);
                    }
                }
                if (CollectionUtil.isEmpty(orgs)) {
                    orgRecursive = false;
                } else {
                    allOrgs.addAll(orgs);
                    orgIds = BeanUtil.slimCollection(orgs, Org::getId);
                }
                orgCount++;
            }
            List<User> orgUsers = orgUserDmn.listUsersByOrgGuidIn(BeanUtil.slimCollection(allOrgs, Org::getGuid));
            result.addAll(roleUsers);
            // retainAll keeps the role users who appear among the organisation users, using
            // User.equals.
            result.retainAll(orgUsers);
            return result;
        }
        result = roleUsers;
        return result;
    }

    @Override
    public void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids) {
        roleMemberDmn.deleteMembersFromRole(roleGuid, memberGuids);
        applicationEventPublisher.publishEvent(new RoleMemberChangedEvent(Arrays.asList(roleGuid)));
    }

    @Override
    public void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids, CurrentAction currentAction) {
        String memberTypeName = null;//成员类型名称
        Boolean memberUser = null;//成员是否是用户,true-用户，false-角色

        //记录详细变更日志
        StringBuffer buffer = new StringBuffer();

        //获取成员信息
        Collection<RoleMember> byMemberGuidIn = roleMemberDmn.getByMemberGuidIn(memberGuids);

        //处理成员类型，成员名称
        if (CollectionUtil.isNotEmpty(byMemberGuidIn)) {
            // The member type comes from the first link found for these guids in any role, not
            // only roleGuid, and it is applied to every guid in the batch.
            for (RoleMember rm : byMemberGuidIn) {
                memberTypeName = 1 == rm.getMemberType() ? "用户" : "角色";
                memberUser = 1 == rm.getMemberType() ? true : false;
                break;
            }
        }
        // none of them is a member of a role, so there is nothing to delete
        if (memberUser == null) {
            return;
        }

        //删除角色成员
        roleMemberDmn.deleteMembersFromRole(roleGuid, memberGuids);

        if (memberUser) {
            // Names are looked up only for the type found, so the log lists users or roles, never
            // both.
            List<UserDTO> users = BeanHelper.copyProperties(userDmn.getUserByGuids(memberGuids), UserDTO.class);
            if (CollectionUtil.isNotEmpty(users)) {
                for (UserDTO ud : users) {
                    buffer.append("[" + ud.getUserName() + "]:标识[" + ud.getGuid() + "];");
                }
            }

        } else {
            List<RoleDTO> roles = BeanHelper.copyProperties(roleDmn.findByGuids(memberGuids), RoleDTO.class);
            if (CollectionUtil.isNotEmpty(roles)) {
                for (RoleDTO rd : roles) {
                    buffer.append("[" + rd.getRoleName() + "]：标识[" + rd.getGuid() + "];");
                }
            }
        }

        String result = buffer.toString();
        result = result.substring(0, result.lastIndexOf(";"));
        currentAction.setResult("将角色[" + roleDmn.getByGuid(roleGuid).getRoleName()
                + "]:标识[" + roleGuid + "]的" + memberTypeName + "成员" + result + "移除");

        applicationEventPublisher.publishEvent(new RoleMemberChangedEvent(Arrays.asList(roleGuid)));
    }

    @Override
    public Role duplicate(String roleGuid, boolean memberSystem, boolean memberStation, boolean ifDupUser, boolean ifDupAuth, boolean allowCrossRealm, String newRealmGuid) {
        Role srcRole = roleDmn.loadByGuid(roleGuid);
        List<RoleMember> childRoles = roleMemberDmn.getMembersByType(roleGuid, 2);
        List<Role> roles = roleDmn.findByGuids(BeanHelper.copyPropertyToList(childRoles, String.class, "memberGuid"));
        List<RoleMemberEntity> childrenRoleMembers = new ArrayList<>();
        Role duplicatedRole = roleDmn.duplicate(srcRole, newRealmGuid);
        for (Role role : roles) {
            if (1 == role.getRoleType() && memberSystem) {
                Role child = roleDmn.duplicate(role, newRealmGuid);
                RoleMember rm = BeanUtil.find(childRoles, "memberGuid", role.getGuid());
                childrenRoleMembers.add(geneNewRoleMember(child.getGuid(), duplicatedRole.getGuid(), 2, rm));
            }
            if (2 == role.getRoleType() && memberStation) {
                Role child = roleDmn.duplicate(role, newRealmGuid);
                RoleMember rm = BeanUtil.find(childRoles, "memberGuid", role.getGuid());
                childrenRoleMembers.add(geneNewRoleMember(child.getGuid(), duplicatedRole.getGuid(), 2, rm));
            }
        }
        if (!CollectionUtils.isEmpty(childrenRoleMembers)) {
            // All child links are saved in one batch once the copies exist.
            roleMemberDmn.save(childrenRoleMembers);
        }
        if (ifDupUser) {
            // get member users
            List<RoleMember> memberUsers = roleMemberDmn.getMembersByType(roleGuid, 1);
            // Users in another realm than the new role are skipped unless allowCrossRealm is set.
            copyUserMembers(duplicatedRole, memberUsers, allowCrossRealm);
        }
        if (ifDupAuth) {
            duplicateDirectSubjectAce(roleGuid, duplicatedRole.getGuid());
        }
        return duplicatedRole;
    }

    @Override
    public Role duplicate(String roleGuid, List<Integer> dupRoleTypes, boolean ifCreateNewMember, boolean ifDupUser, boolean ifDupAuth) {
        // 1、复制 一个全新的角色，和目标角色在同一个父角色下;
        // 2、复制 目标角色内的下级角色
        if (ifCreateNewMember) {
            boolean ifDupSysRole = CollectionUtil.isNotEmpty(dupRoleTypes) && dupRoleTypes.contains(1);
            boolean ifDupStationRole = CollectionUtil.isNotEmpty(dupRoleTypes) && dupRoleTypes.contains(2);
            return duplicate(roleGuid, ifDupSysRole, ifDupStationRole, ifDupUser, ifDupAuth, true, null);
        } else {
            Role srcRole = roleDmn.loadByGuid(roleGuid);
            Role duplicatedRole = roleDmn.duplicate(srcRole, srcRole.getRealmGuid());
            List<RoleMember> rms = roleMemberDmn.getMembers(roleGuid);
            if (CollectionUtil.isNotEmpty(rms)) {
                List<Role> childRoles = roleDmn.findByGuids(BeanHelper.copyPropertyToList(BeanUtil.filter(rms, "memberType", 2), String.class, "memberGuid"));
                List<RoleMemberEntity> replicaMembers = new ArrayList<>();
                for (RoleMember roleMember : rms) {
                    boolean needAssociate = false;
                    Role childRole = BeanUtil.find(childRoles, "guid", roleMember.getMemberGuid());
                    // A member-role link is carried over only when its role exists and its role
                    // type is in dupRoleTypes. User links are carried over only when ifDupUser is
                    // set.
                    if (childRole != null && roleMember.getMemberType() == 2 && CollectionUtil.isNotEmpty(dupRoleTypes) && dupRoleTypes.contains(childRole.getRoleType())) {
                        needAssociate = true;
                    }
                    if (roleMember.getMemberType() == 1 && ifDupUser) {
                        needAssociate = true;
                    }
                    if (needAssociate) {
                        replicaMembers.add(associateNewRoleMember(roleMember, duplicatedRole.getGuid()));
                    }
                }
                if (CollectionUtil.isNotEmpty(replicaMembers)) {
                    roleMemberDmn.save(replicaMembers);
                }
            }

            if (ifDupAuth) {
                duplicateDirectSubjectAce(roleGuid, duplicatedRole.getGuid());
            }

            return duplicatedRole;
        }
    }

    @Override
    public void changeRoleMemberSortUp(String roleGuid, String memberGuid) {
        RoleMemberEntity rm = roleMemberDmn.loadByRoleGuidAndMemberGuid(roleGuid,memberGuid);
        SortUtil.up(rm.getGuid(), (SortModifier) roleMemberDmn);
    }

    @Override
    public void changeRoleMemberSortDown(String roleGuid, String memberGuid) {
        RoleMemberEntity rm = roleMemberDmn.loadByRoleGuidAndMemberGuid(roleGuid, memberGuid);
        SortUtil.down(rm.getGuid(), (SortModifier) roleMemberDmn);
    }

    /**
     * Copies only the ACEs whose subject is exactly subjectGuid. Each copy gets a new random guid,
     * a cleared id and the new subject, and the copies are saved together.
     */
    void duplicateDirectSubjectAce(String subjectGuid, String newSubjectGuid) {
        List<Ace> aces = aceDmn.getBySubjectGuids(Arrays.asList(subjectGuid));
        List<AceEntity> replicaAces = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(aces)) {
            for (Ace ace : aces) {
                AceEntity replicaAce = BeanHelper.copyProperties(ace, AceEntity.class);
                replicaAce.setGuid(UUID.randomUUID().toString());
                replicaAce.setId(null);
                replicaAce.setSubjectGuid(newSubjectGuid);
                replicaAces.add(replicaAce);
            }
            aceDmn.save(replicaAces);
        }
    }

    /**
     * 关联一条已存在的roleMember到新的role
     */
    RoleMemberEntity associateNewRoleMember(RoleMember roleMember, String newRoleGuid) {
        // Keeps the member, type and sortNo and changes only the owning role, so the same member
        // also belongs to the copy.
        RoleMemberEntity replicaMember = new RoleMemberEntity();
        replicaMember.setMemberGuid(roleMember.getMemberGuid());
        replicaMember.setMemberType(roleMember.getMemberType());
        replicaMember.setSortNo(roleMember.getSortNo());
        replicaMember.setRoleGuid(newRoleGuid);
        return replicaMember;
    }

    /**
     * Loads users from the distinct member guids and builds one new link per user, taking the
     * sortNo of the matching old link. The save runs even when every user was skipped.
     */
    private void copyUserMembers(Role newRole, List<RoleMember> memberUsers, boolean allowCrossRealm) {
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(memberUsers)) {
            Set userGuids = new HashSet<String>(BeanHelper.copyPropertyToList(memberUsers, String.class, "memberGuid"));
            List<User> users = userDmn.findByGuids(userGuids);
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(users)) {
                List<RoleMemberEntity> newMemberUsers = new ArrayList<>();
                for (User user : users) {
                    if (!StringUtils.equals(user.getRealmGuid(), newRole.getRealmGuid()) && !allowCrossRealm) {
                        continue;
                    }
                    RoleMember rm = BeanUtil.find(memberUsers, "memberGuid", user.getGuid());
                    RoleMemberEntity newRm = geneNewRoleMember(null, newRole.getGuid(), 1, rm);
                    newMemberUsers.add(newRm);
                }
                roleMemberDmn.save(newMemberUsers);
            }
        }
    }

    /**
     * A blank memberGuid falls back to the old link's member. Each result gets a fresh random guid
     * and the old sortNo, so oldMember must be non-null.
     */
    RoleMemberEntity geneNewRoleMember(String memberGuid, String roleGuid, Integer memberType, RoleMember oldMember) {
        RoleMemberEntity newRm = new RoleMemberEntity();
        if (StringUtils.isNotBlank(memberGuid)) {
            newRm.setMemberGuid(memberGuid);
        } else {
            newRm.setMemberGuid(oldMember.getMemberGuid());
        }
        if (StringUtils.isNotBlank(roleGuid)) {
            newRm.setRoleGuid(roleGuid);
        } else {
            newRm.setRoleGuid(oldMember.getRoleGuid());
        }
        newRm.setRoleGuid(roleGuid);
        newRm.setMemberType(memberType);
        newRm.setSortNo(oldMember.getSortNo());
        newRm.setGuid(UUID.randomUUID().toString());
        return newRm;
    }


}
