/*
 * Implements the role domain over RoleRepo. Writes keep a role name unique within its realm, with
 * the public realm written as a null guid; a delete publishes a RoleDeletedEvent once the row is
 * gone. Hierarchy work follows parentGuid links: upward with a depth cap and cycle check for name
 * chains, and downward level by level for descendants. List queries pick a repository method by
 * whether a type filter is given and return new lists. prepareAdd and prepareModify build ordered
 * maps for the role forms.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dasc.account.impl.jpa.RoleRepo;
import com.melnelor.dcc.security.api.account.RoleDeletedEvent;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

/**
 * Role lists are ordered by sortNo; an empty or null type list means no type filter.
 */
@Component
public class RoleDmnImpl extends GenericDmnImpl<RoleEntity, Integer> implements RoleDmn {
    /**
     * Role types 1, 2 and 3, used for the forms' parent choices when no types are given; the list
     * is fixed-size.
     */
    private static final List<Integer> DEFAULT_TYPES = Arrays.asList(1, 2, 3);

    @Autowired
    RoleRepo roleRepo;

    @Autowired
    ApplicationEventPublisher applicationEventPublisher;

    @Override
    public String getEntityName() {
        return "角色";
    }

    @Override
    public GuidCrudRepository<RoleEntity, Integer> getRepository() {
        return roleRepo;
    }

    @Override
    public RoleEntity add(Role role) {
        // StringUtils.defaultString turns a null guid into an empty string, so the query always
        // gets a non-null value for the guid to exclude.
        if (roleRepo.existsByRealmGuidAndRoleNameAndGuidNot(role.getRealmGuid(), role.getRoleName(), StringUtils.defaultString(role.getGuid()))) {
            // The {0} placeholder receives the rejected role name in the message.
            throw new BusinessException("角色名称[{0}]已经存在，不能重复添加。", role.getRoleName());
        }
        RoleEntity entity = BeanHelper.copyProperties(role, RoleEntity.class);
        // The id copied from the incoming role is cleared, so it is not kept on the new entity.
        entity.setId(null);
        return save(entity);
    }

    @Override
    public RoleEntity modify(Role role) {
        // loadByGuid supplies the stored role. The name check uses that role's realm and guid, not
        // the incoming ones, so keeping the role's current name passes.
        RoleEntity entity = loadByGuid(role.getGuid());
        if (roleRepo.existsByRealmGuidAndRoleNameAndGuidNot(entity.getRealmGuid(), role.getRoleName(), entity.getGuid())) {
            throw new BusinessException("角色名称[{0}]已经存在，不能重复添加。", role.getRoleName());
        }
        BeanHelper.copyProperties(role, entity, "roleName", "roleType", "mutexType", "parentGuid", "sortNo", "remark");
        // The entity loaded above is saved with the incoming values copied onto it.
        return save(entity);
    }

    /**
     * Publishes RoleDeletedEvent so that the role's ACEs go too.
     */
    @Override
    public void deleteByGuid(String guid) {
        // The event is published only after the delete returns, so a failing delete publishes
        // nothing.
        super.deleteByGuid(guid);
        applicationEventPublisher.publishEvent(new RoleDeletedEvent(guid));
    }

    @Override
    public String genBasicMessageOfModify(Role role) {
        // For a role named Auditor with guid g1 this gives 角色[Auditor]:标识[g1].
        return "角色[" + role.getRoleName() + "]:标识[" + role.getGuid() + "]";
    }

    @Override
    public String genBasicMessageOfModify(String roleGuid) {
        // The role is loaded first, so the text shows the stored name.
        return genBasicMessageOfModify(loadByGuid(roleGuid));
    }

    @Override
    public String getRoleNameChain(Role role, boolean includeSelf) {
        LinkedList<String> names = new LinkedList<>();
        // The role's own guid is seeded so that a parent chain looping back to the role stops
        // there.
        Set<String> seen = new HashSet<>(Collections.singleton(role.getGuid()));
        String parentGuid = role.getParentGuid();
        // At most 20 levels; a repeated guid means a cycle.
        for (int i = 0; i < 20 && StringUtils.isNotBlank(parentGuid); i++) {
            // A parent that cannot be found ends the chain with the names found so far.
            RoleEntity parent = getByGuid(parentGuid);
            if (parent == null || !seen.add(parent.getGuid())) {
                break;
            }
            // Names are prepended because the walk goes upward: for C under B under A this yields
            // A/B, and A/B/C with includeSelf.
            names.addFirst(parent.getRoleName());
            parentGuid = parent.getParentGuid();
        }
        if (includeSelf) {
            names.add(role.getRoleName());
        }
        // With no parents and no includeSelf the result is an empty string.
        return String.join("/", names);
    }

    @Override
    public List<String> getRoleNamesByParentRole(Role role) {
        // The list starts with the role's own name, followed by names level by level, each level
        // in the order of its query.
        return BeanHelper.copyPropertyToList(withDescendants(role), String.class, "roleName");
    }

    /**
     * The role and every role below it by parentGuid; each guid is visited once.
     */
    private List<Role> withDescendants(Role role) {
        List<Role> all = new ArrayList<>(Collections.singletonList(role));
        Set<String> seen = new HashSet<>(Collections.singleton(role.getGuid()));
        // frontier holds the guids of the last level found; each pass issues one query for all of
        // them together.
        List<String> frontier = Collections.singletonList(role.getGuid());
        while (!frontier.isEmpty()) {
            List<String> next = new ArrayList<>();
            for (RoleEntity child : roleRepo.findByParentGuidInOrderBySortNo(frontier)) {
                // seen.add fails for a guid met before, so a role reached twice, or through a
                // cycle, is added once and not expanded again.
                if (seen.add(child.getGuid())) {
                    all.add(child);
                    next.add(child.getGuid());
                }
            }
            // The loop ends when a level brings no new roles.
            frontier = next;
        }
        return all;
    }

    @Override
    public RoleEntity duplicate(Role source, String realmGuid) {
        // A null realmGuid keeps the source's realm, which is itself null for a public role.
        String realm = realmGuid != null ? realmGuid : source.getRealmGuid();
        String base = source.getRoleName() + "_副本";
        String name = base;
        // Tries Name_副本, then Name_副本2, Name_副本3 and so on; if Admin_副本 and Admin_副本2 exist, the
        // copy becomes Admin_副本3.
        for (int i = 2; roleRepo.existsByRealmGuidAndRoleNameAndGuidNot(realm, name, ""); i++) {
            name = base + i;
        }
        // Everything else, including parentGuid, comes from the source, so the copy sits under the
        // same parent.
        RoleEntity copy = BeanHelper.copyProperties(source, RoleEntity.class);
        copy.setId(null);
        // A fresh random guid keeps the copy distinct from the source.
        copy.setGuid(UUID.randomUUID().toString());
        copy.setRealmGuid(realm);
        copy.setRoleName(name);
        return save(copy);
    }

    @Override
    public int countByRealmGuid(String realmGuid) {
        return roleRepo.countByRealmGuid(realmGuid);
    }

    @Override
    public List<Role> listByTypes(List<Integer> roleTypes) {
        if (CollectionUtils.isEmpty(roleTypes)) {
            // With no types, every role comes from the generic findAll, sorted by sortNo.
            return new ArrayList<>(findAll(PageUtil.getSort("sortNo")));
        }
        return new ArrayList<>(roleRepo.findByRoleTypeInOrderBySortNo(roleTypes));
    }

    @Override
    public List<Role> listDirectChildren(String parentGuid, List<Integer> roleTypes) {
        // A null parentGuid is passed on as a one-element list holding null, so it is not caught
        // by the empty check.
        return listByParentGuidInAndRoleTypeIn(Collections.singletonList(parentGuid), roleTypes);
    }

    @Override
    public List<Role> listByParentGuid(String parentGuid) {
        // Null types means no type filter here.
        return listByParentGuidInAndRoleTypeIn(Collections.singletonList(parentGuid), null);
    }

    @Override
    public List<Role> listByParentGuidInAndRoleTypeIn(Collection<String> parentGuids, List<Integer> roleTypes) {
        if (CollectionUtils.isEmpty(parentGuids)) {
            return new ArrayList<>();
        }
        if (CollectionUtils.isEmpty(roleTypes)) {
            return new ArrayList<>(roleRepo.findByParentGuidInOrderBySortNo(parentGuids));
        }
        return new ArrayList<>(roleRepo.findByParentGuidInAndRoleTypeInOrderBySortNo(parentGuids, roleTypes));
    }

    @Override
    public List<Role> listByReamAndRoleTypes(String realmGuid, List<Integer> roleTypes) {
        // The controllers write the public realm as the text "null".
        String realm = "null".equals(realmGuid) ? null : realmGuid;
        // The public realm is queried with a null realm guid, so "null" and null give the same
        // roles.
        if (CollectionUtils.isEmpty(roleTypes)) {
            return new ArrayList<>(roleRepo.findByRealmGuidOrderBySortNo(realm));
        }
        return new ArrayList<>(roleRepo.findByRealmGuidAndRoleTypeInOrderBySortNo(realm, roleTypes));
    }

    @Override
    public List<Role> listPublicRoles(List<Integer> roleTypes) {
        return listByReamAndRoleTypes(null, roleTypes);
    }

    @Override
    public List<Role> listByRealmGuidAndRoleTypeInAndGuidNotIn(String realmGuid, List<Integer> roleTypes, List<String> excludeGuids) {
        List<Role> roles = listByReamAndRoleTypes(realmGuid, roleTypes);
        // Null excludeGuids removes nothing; each role is checked by a scan of the exclusion list.
        if (excludeGuids != null) {
            roles.removeIf(r -> excludeGuids.contains(r.getGuid()));
        }
        return roles;
    }

    @Override
    public Page<RoleEntity> pageByTypes(Integer pageIndex, Integer pageSize, List<Integer> roleTypes) {
        // pageIndex counts from 1 and is clamped, so 1 and 0 both give the first page. Sorting by
        // id after sortNo gives a fixed order between roles with equal sortNo.
        PageRequest pageable = PageRequest.of(Math.max(pageIndex - 1, 0), pageSize, PageUtil.getSort("sortNo", "id"));
        if (CollectionUtils.isEmpty(roleTypes)) {
            return roleRepo.findAll(pageable);
        }
        return roleRepo.findByRoleTypeIn(roleTypes, pageable);
    }

    @Override
    public List<RoleDTO> listByRealmGuids(List<String> realmGuids) {
        // No type filter and no public roles; each Role is copied into a RoleDTO.
        return BeanHelper.copyProperties(listByRealmsAndTypes(realmGuids, null, false), RoleDTO.class);
    }

    @Override
    public List<Role> listByRealmsAndTypes(List<String> realmGuids, List<Integer> roleTypes, boolean includePublic) {
        List<Role> roles = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(realmGuids)) {
            // Empty realmGuids skip this part, so with includePublic the result holds only public
            // roles.
            roles.addAll(CollectionUtils.isEmpty(roleTypes) ? roleRepo.findByRealmGuidInOrderBySortNo(realmGuids)
                    : roleRepo.findByRealmGuidInAndRoleTypeInOrderBySortNo(realmGuids, roleTypes));
        }
        if (includePublic) {
            // Public roles go after all realm roles, so the combined list is not sorted as a
            // whole.
            roles.addAll(listPublicRoles(roleTypes));
        }
        return roles;
    }

    @Override
    public List<Role> listByNameAndRolesAndTypes(String roleName, Collection<String> withinRoleGuids, List<Integer> roleTypes) {
        // A name can match roles in several realms; restrict then narrows them.
        return restrict(roleRepo.findByRoleNameOrderBySortNo(roleName), withinRoleGuids, roleTypes);
    }

    @Override
    public List<Role> listByRolesAndTypes(List<String> roleGuids, Collection<String> withinRoleGuids, List<Integer> roleTypes) {
        // Empty roleGuids return at once without querying.
        if (CollectionUtils.isEmpty(roleGuids)) {
            return new ArrayList<>();
        }
        return restrict(roleRepo.findByGuidInOrderBySortNo(roleGuids), withinRoleGuids, roleTypes);
    }

    /**
     * Keeps the roles within withinRoleGuids (null: all, empty: none) and of the types (empty: all).
     */
    private List<Role> restrict(List<RoleEntity> roles, Collection<String> withinRoleGuids, List<Integer> roleTypes) {
        List<Role> result = new ArrayList<>();
        for (RoleEntity role : roles) {
            // Null withinRoleGuids passes every role, but an empty set passes none; with within
            // {g1} and types [2], only g1 is kept, and only when its type is 2.
            if ((withinRoleGuids == null || withinRoleGuids.contains(role.getGuid()))
                    && (CollectionUtils.isEmpty(roleTypes) || roleTypes.contains(role.getRoleType()))) {
                result.add(role);
            }
        }
        return result;
    }

    @Override
    public List<Role> listByNames(List<String> roleNames) {
        if (CollectionUtils.isEmpty(roleNames)) {
            return new ArrayList<>();
        }
        // Roles matching any of the names, possibly several per name.
        return new ArrayList<>(roleRepo.findByRoleNameInOrderBySortNo(roleNames));
    }

    @Override
    public List<Role> listByName(String roleName) {
        return new ArrayList<>(roleRepo.findByRoleNameOrderBySortNo(roleName));
    }

    @Override
    public List<Role> listRoleChildPrepare(List<String> excludeGuids, List<Integer> roleTypes) {
        // Only roles with a non-null realm guid are candidates, which leaves out the public roles.
        List<Role> roles = new ArrayList<>(CollectionUtils.isEmpty(roleTypes) ? roleRepo.findByRealmGuidNotNullOrderBySortNo()
                : roleRepo.findByRealmGuidNotNullAndRoleTypeInOrderBySortNo(roleTypes));
        if (excludeGuids != null) {
            roles.removeIf(r -> excludeGuids.contains(r.getGuid()));
        }
        return roles;
    }

    @Override
    public List<Role> listAvailableRolesByOrg(String orgGuid) {
        // Copied into a new list so callers may modify it.
        return new ArrayList<>(roleRepo.findAvailableByOrgGuid(orgGuid));
    }

    @Override
    public Map<String, Object> prepareAdd(String realmGuid, String parentGuid, List<Integer> roleTypes) {
        // The text "null" from the request means the public realm, as in listByReamAndRoleTypes.
        String realm = "null".equals(realmGuid) ? null : realmGuid;
        Map<String, Object> form = typeOptions();
        // A null roleTypes falls back to types 1 to 3, while an empty list reaches
        // listByReamAndRoleTypes and means no filter.
        form.put("parents", BeanHelper.copyProperties(listByReamAndRoleTypes(realm, roleTypes == null ? DEFAULT_TYPES : roleTypes), RoleDTO.class));
        // The defaults keep insertion order: realmGuid, parentGuid, roleType 1 and mutexType 0.
        Map<String, Object> defaults = new LinkedHashMap<>();
        defaults.put("realmGuid", realm);
        defaults.put("parentGuid", parentGuid);
        defaults.put("roleType", 1);
        defaults.put("mutexType", 0);
        form.put("defaults", defaults);
        return form;
    }

    @Override
    public Map<String, Object> prepareModify(String guid) {
        RoleEntity role = loadByGuid(guid);
        // The role and all its descendants are excluded from the parent choices, since picking one
        // of them would create a cycle.
        Set<String> excluded = new HashSet<>(BeanHelper.copyPropertyToList(withDescendants(role), String.class, "guid"));
        // Parents come from the role's own realm and types 1 to 3, whatever the role's own type.
        List<Role> parents = listByReamAndRoleTypes(role.getRealmGuid(), DEFAULT_TYPES);
        parents.removeIf(r -> excluded.contains(r.getGuid()));
        Map<String, Object> form = typeOptions();
        // The parents and the role are both handed out as RoleDTO copies rather than entities.
        form.put("parents", BeanHelper.copyProperties(parents, RoleDTO.class));
        form.put("role", BeanHelper.copyProperties(role, RoleDTO.class));
        return form;
    }

    /**
     * The role types 1..3 and mutex types 0..3 with their names.
     */
    private Map<String, Object> typeOptions() {
        List<Map<String, Object>> roleTypes = new ArrayList<>();
        // ROLE_TYPE_NAMES is read at index i - 1, so role type 1 takes the first name.
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("roleType", i);
            option.put("label", RoleDTO.ROLE_TYPE_NAMES[i - 1]);
            roleTypes.add(option);
        }
        List<Map<String, Object>> mutexTypes = new ArrayList<>();
        // Mutex types start at 0, so MUTEX_TYPE_NAMES is read at index i directly.
        for (int i = 0; i <= 3; i++) {
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("mutexType", i);
            option.put("label", RoleDTO.MUTEX_TYPE_NAMES[i]);
            mutexTypes.add(option);
        }
        // The LinkedHashMap keeps roleTypes before mutexTypes, and the prepare methods add their
        // own keys after these.
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("roleTypes", roleTypes);
        form.put("mutexTypes", mutexTypes);
        return form;
    }
}
