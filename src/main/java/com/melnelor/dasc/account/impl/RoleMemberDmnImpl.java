/*
 * Provides the role-member domain service over RoleMemberRepo. Most collection-taking queries
 * return a new empty list for empty input before calling the repository, and wrap results in a new
 * ArrayList typed to the API interfaces. getRepository hands the same repository to the
 * GenericDmnImpl base, whose loadByGuid the sorting code uses. As the SortModifier, it scopes a
 * member to all rows with its role guid and member type, ordered by sortNo. It also reads and
 * writes sortNo and matches rows by guid.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.SortModifier;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.impl.jpa.RoleMemberEntity;
import com.melnelor.dasc.account.impl.jpa.RoleMemberRepo;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Also the SortModifier of role members: the scope is the members of the same role and member type, by sortNo.
 */
@Component
public class RoleMemberDmnImpl extends GenericDmnImpl<RoleMemberEntity, Integer> implements RoleMemberDmn, SortModifier<RoleMemberEntity> {
    /**
     * Injected by Spring; getRepository returns it so the base class's generic CRUD works on this
     * same repository.
     */
    @Autowired
    RoleMemberRepo roleMemberRepo;

    @Override
    public String getEntityName() {
        return "角色成员";
    }

    @Override
    public GuidCrudRepository<RoleMemberEntity, Integer> getRepository() {
        return roleMemberRepo;
    }

    @Override
    public List<Integer> getTypes(Collection<Integer> roleTypes) {
        // A null roleTypes means the default types 1, 2 and 3. An empty collection stays empty,
        // and callers then return an empty list. The result is always a new mutable list.
        return roleTypes == null ? new ArrayList<>(Arrays.asList(1, 2, 3)) : new ArrayList<>(roleTypes);
    }

    @Override
    public List<Role> getRoleOfMember(List<String> memberGuids, List<Integer> roleTypes) {
        List<Integer> types = getTypes(roleTypes);
        // Skips the query when nothing can match; for example, roleTypes = [] gives types = [] and
        // an empty result.
        if (CollectionUtils.isEmpty(memberGuids) || types.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(roleMemberRepo.findRolesOfMembers(memberGuids, types));
    }

    @Override
    public List<RoleMember> getMembersByType(Collection<String> roleGuids, Integer memberType, Collection<Integer> roleTypes) {
        if (CollectionUtils.isEmpty(roleGuids)) {
            return new ArrayList<>();
        }
        // Member type 2 is resolved by findRoleMembers, filtered by role types. Any other value,
        // null included, falls through to the plain role-and-type lookup ordered by sortNo.
        if (Integer.valueOf(2).equals(memberType)) {
            List<Integer> types = getTypes(roleTypes);
            return types.isEmpty() ? new ArrayList<>() : new ArrayList<>(roleMemberRepo.findRoleMembers(roleGuids, types));
        }
        return new ArrayList<>(roleMemberRepo.findByRoleGuidInAndMemberTypeOrderBySortNo(roleGuids, memberType));
    }

    @Override
    public List<RoleMember> getMembersByType(String roleGuid, Integer memberType) {
        // Wraps the single guid in a list to reuse the IN-based finder; unlike the collection
        // overload, this one has no empty check.
        return new ArrayList<>(roleMemberRepo.findByRoleGuidInAndMemberTypeOrderBySortNo(Collections.singletonList(roleGuid), memberType));
    }

    @Override
    public List<RoleMember> getMembers(String roleGuid) {
        return new ArrayList<>(roleMemberRepo.findByRoleGuidOrderBySortNo(roleGuid));
    }

    @Override
    public List<User> findUsersByRoleGuidIn(Collection<String> roleGuids) {
        if (CollectionUtils.isEmpty(roleGuids)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(roleMemberRepo.findMemberUsers(roleGuids));
    }

    @Override
    public List<Role> findMemberRolesByRoleGuidInAndRoleTypeIn(Collection<String> roleGuids, Collection<Integer> roleTypes) {
        // Unlike getRoleOfMember, a null roleTypes here yields an empty result rather than the
        // default types.
        if (CollectionUtils.isEmpty(roleGuids) || CollectionUtils.isEmpty(roleTypes)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(roleMemberRepo.findMemberRoles(roleGuids, roleTypes));
    }

    @Override
    public RoleMember getEntity(String roleGuid, String memberGuid, Integer memberType) {
        // Returns whatever the repository finds, possibly null; nothing is thrown here.
        return roleMemberRepo.findByRoleGuidAndMemberGuidAndMemberType(roleGuid, memberGuid, memberType);
    }

    @Override
    public Integer genSortNo(String roleGuid, Integer memberType) {
        // The next sortNo is one above the highest among the role's members, or 1 when the role
        // has none. With existing sortNos 1, 4 and 7, the result is 8.
        Integer max = roleMemberRepo.findMaxSortNoByRoleGuid(roleGuid);
        return max == null ? 1 : max + 1;
    }

    @Override
    public List<RoleMember> getMutexMembersByType(String roleGuid, Integer memberType, Integer mutexType, boolean separationOfPowers) {
        List<RoleMember> members = getMembersByType(roleGuid, memberType);
        // Members of conflicting roles are appended after the role's own members, but only when
        // separation of powers is on and mutexType is set and non-zero.
        if (separationOfPowers && mutexType != null && mutexType != 0) {
            members.addAll(roleMemberRepo.findMembersOfConflictingRoles(memberType, mutexType));
        }
        return members;
    }

    @Override
    public List<User> getUserByRoleMutexNot(List<Integer> mutexTypes) {
        // With no mutex types given, the result is empty without a query.
        if (CollectionUtils.isEmpty(mutexTypes)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(roleMemberRepo.findUsersOfRolesByMutexTypeIn(mutexTypes));
    }

    @Override
    public int countByRoleGuid(String roleGuid) {
        return roleMemberRepo.countByRoleGuid(roleGuid);
    }

    @Override
    public boolean existsByMemberGuid(String memberGuid) {
        return roleMemberRepo.existsByMemberGuid(memberGuid);
    }

    @Override
    public void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids) {
        // An empty or null guid collection deletes nothing and makes no repository call.
        if (CollectionUtils.isNotEmpty(memberGuids)) {
            roleMemberRepo.deleteByRoleGuidAndMemberGuidIn(roleGuid, memberGuids);
        }
    }

    @Override
    public void deleteRolesFromMember(Collection<String> roleGuids, String memberGuid) {
        // An empty or null role guid collection deletes nothing and makes no repository call.
        if (CollectionUtils.isNotEmpty(roleGuids)) {
            roleMemberRepo.deleteByRoleGuidInAndMemberGuid(roleGuids, memberGuid);
        }
    }

    @Override
    public List<RoleMemberEntity> findByRoleGuidInAndMemberType(Collection<String> roleGuids, Integer memberType) {
        if (CollectionUtils.isEmpty(roleGuids)) {
            return new ArrayList<>();
        }
        // Returns the repository's list as is, since callers here want the entity type rather than
        // the API interface.
        return roleMemberRepo.findByRoleGuidInAndMemberTypeOrderBySortNo(roleGuids, memberType);
    }

    @Override
    public List<RoleMember> getByMemberGuidIn(Collection<String> memberGuids) {
        if (CollectionUtils.isEmpty(memberGuids)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(roleMemberRepo.findByMemberGuidIn(memberGuids));
    }

    @Override
    public RoleMemberEntity loadByRoleGuidAndMemberGuid(String roleGuid, String memberGuid) {
        RoleMemberEntity entity = roleMemberRepo.findByRoleGuidAndMemberGuid(roleGuid, memberGuid);
        // Unlike getEntity, a missing row is an error here; the message's {0} and {1} are filled
        // with roleGuid and memberGuid.
        if (entity == null) {
            throw new BusinessException("角色成员[roleGuid={0},memberGuid={1}]不存在。", roleGuid, memberGuid);
        }
        return entity;
    }

    @Override
    public List<RoleMemberEntity> getEntityInScope(String identity) {
        // The identity is the row's guid. The scope is every member with the same role guid and
        // member type, ordered by sortNo, including the row itself.
        RoleMemberEntity member = loadByGuid(identity);
        return roleMemberRepo.findByRoleGuidInAndMemberTypeOrderBySortNo(Collections.singletonList(member.getRoleGuid()), member.getMemberType());
    }

    @Override
    public boolean equal(RoleMemberEntity entity, String identity) {
        // StringUtils.equals is null-safe, so a null guid matches only a null identity.
        return StringUtils.equals(entity.getGuid(), identity);
    }

    @Override
    public Integer getSortValue(RoleMemberEntity entity) {
        // sortNo is the value the SortModifier reorders within the scope.
        return entity.getSortNo();
    }

    @Override
    public void setSortValue(RoleMemberEntity entity, Integer newSortNo) {
        // Only the entity field is changed here.
        entity.setSortNo(newSortNo);
    }
}
