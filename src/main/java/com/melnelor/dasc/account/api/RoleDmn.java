/*
 * Declares the role domain over the generic CRUD for RoleEntity. Roles are created, modified and
 * copied under a rule that a name is unique within its realm, where a null realm guid stands for
 * the public roles. It also builds audit text and parent-name chains, and offers many list queries
 * filtering by realm, parent, name, guid and role type. The two prepare methods assemble the
 * option lists and values that role forms need.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;

/**
 * 角色。角色列表均按sortNo排序；角色类型列表为null（或空）时不按类型过滤，除非另有说明。
 */
public interface RoleDmn extends GenericDmn<RoleEntity, Integer> {

    /**
     * 新增角色；同一域（realmGuid为null即公共角色）内角色名称不能重复
     */
    RoleEntity add(Role role);

    /**
     * 修改角色的名称、类型、互斥类型、上级、排序号和备注；同一域内角色名称不能重复
     */
    RoleEntity modify(Role role);

    /**
     * 审计文字前缀：角色[name]:标识[guid]
     */
    String genBasicMessageOfModify(Role role);

    /**
     * Loads the role by guid, then builds the same text as the Role overload.
     */
    String genBasicMessageOfModify(String roleGuid);

    /**
     * 自顶向下的上级角色名称，以"/"连接；includeSelf时末尾加上角色自身的名称
     */
    String getRoleNameChain(Role role, boolean includeSelf);

    /**
     * 角色自身及其所有下级角色（按parentGuid）的名称
     */
    List<String> getRoleNamesByParentRole(Role role);

    /**
     * 复制角色：新guid，同一上级，放在realmGuid域（为null时为源角色的域），名称为该域中尚未使用的"名称_副本[n]"
     */
    RoleEntity duplicate(Role source, String realmGuid);

    /**
     * Number of roles stored under this realm guid.
     */
    int countByRealmGuid(String realmGuid);

    /**
     * Roles of these types; no types gives every role.
     */
    List<Role> listByTypes(List<Integer> roleTypes);

    /**
     * Only the roles whose parentGuid is exactly this guid, one level down.
     */
    List<Role> listDirectChildren(String parentGuid, List<Integer> roleTypes);

    /**
     * 域内的角色；realmGuid为null或"null"时为公共角色
     */
    List<Role> listByReamAndRoleTypes(String realmGuid, List<Integer> roleTypes);

    /**
     * pageIndex从1开始
     */
    Page<RoleEntity> pageByTypes(Integer pageIndex, Integer pageSize, List<Integer> roleTypes);

    /**
     * Roles of these realms with no type filter and no public roles, as RoleDTO copies.
     */
    List<RoleDTO> listByRealmGuids(List<String> realmGuids);

    /**
     * Realm roles first, then the public roles appended when includePublic is set; each part is
     * sorted on its own.
     */
    List<Role> listByRealmsAndTypes(List<String> realmGuids, List<Integer> roleTypes, boolean includePublic);

    /**
     * Roles whose realm guid is null.
     */
    List<Role> listPublicRoles(List<Integer> roleTypes);

    /**
     * withinRoleGuids为null时不限制，为空时结果为空
     */
    List<Role> listByNameAndRolesAndTypes(String roleName, Collection<String> withinRoleGuids, List<Integer> roleTypes);

    /**
     * withinRoleGuids为null时不限制，为空时结果为空
     */
    List<Role> listByRolesAndTypes(List<String> roleGuids, Collection<String> withinRoleGuids, List<Integer> roleTypes);

    /**
     * Names may repeat across realms, so one name can match several roles.
     */
    List<Role> listByNames(List<String> roleNames);

    /**
     * Every role with this name, whatever its realm.
     */
    List<Role> listByName(String roleName);

    /**
     * 可作为成员的域角色（不含公共角色），排除excludeGuids
     */
    List<Role> listRoleChildPrepare(List<String> excludeGuids, List<Integer> roleTypes);

    /**
     * Direct children of any type.
     */
    List<Role> listByParentGuid(String parentGuid);

    /**
     * Realm roles of these types, minus excludeGuids; null excludeGuids removes nothing.
     */
    List<Role> listByRealmGuidAndRoleTypeInAndGuidNotIn(String realmGuid, List<Integer> roleTypes, List<String> excludeGuids);

    /**
     * Direct children of any of the parents; no parents give an empty list.
     */
    List<Role> listByParentGuidInAndRoleTypeIn(Collection<String> parentGuids, List<Integer> roleTypes);

    /**
     * 机构所关联域的角色及公共角色
     */
    List<Role> listAvailableRolesByOrg(String orgGuid);

    /**
     * 新建角色表单数据：parents、roleTypes、mutexTypes、defaults
     */
    Map<String, Object> prepareAdd(String realmGuid, String parentGuid, List<Integer> roleTypes);

    /**
     * 修改角色表单数据：parents（不含角色自身及其下级）、roleTypes、mutexTypes、role
     */
    Map<String, Object> prepareModify(String guid);
}
