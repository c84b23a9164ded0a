/*
 * Manages access control entries that link a subject (type 1 a role, type 2 a user) to a resource
 * (type 1 a function), and answers which functions, operations and subjects such entries grant.
 * Reads turn a user into a list of subject guids: the user, one fixed extra guid, the roles the
 * user holds and the roles reachable from them. ACEs are then fetched for that list and
 * intersected with the function tree. The two authorize methods replace every entry for one
 * subject or one resource, then diff name lists taken before and after to write a summary into
 * CurrentAction and publish a user or role authorization event. Spring event listeners drop
 * entries when a role, user or resource goes away, and getSubjectByAuth builds and prunes a tree
 * showing where a user's right to one function comes from.
 */
package com.melnelor.dasc.authorization.impl;

import com.alibaba.fastjson.JSON;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RealmManagerDmn;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.authorization.api.AceDmn;
import com.melnelor.dasc.authorization.api.AceSvc;
import com.melnelor.dasc.authorization.api.AppManagerDmn;
import com.melnelor.dasc.authorization.api.AuthroizationService;
import com.melnelor.dasc.authorization.api.AuthzDTO;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.api.FunctionSvc;
import com.melnelor.dasc.authorization.api.OperationDmn;
import com.melnelor.dasc.authorization.api.RoleSvc;
import com.melnelor.dasc.authorization.api.UserShortcutSvc;
import com.melnelor.dasc.authorization.impl.jpa.AceEntity;
import com.melnelor.dasc.authorization.impl.jpa.FunctionEntity;
import com.melnelor.dasc.dto.DascTreeNodeDTO;
import com.melnelor.dasc.ldap.LdapHelper;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dasc.util.TreeNodeDTOHelper;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.RoleDeletedEvent;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserLeftEvent;
import com.melnelor.dcc.security.api.authorization.Ace;
import com.melnelor.dcc.security.api.authorization.AuthorizableResourceDeletedEvent;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.Operation;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.api.authorization.Resource;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleAuthorizationChangedEvent;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.api.authorization.UserAuthorizationChangedEvent;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

/**
 * Spring singleton whose only state is injected collaborators and one constant, so no call leaves
 * data behind in fields.
 */
@Component
public class AceSvcImpl implements AceSvc {

    @Autowired
    UserDmn userDmn;

    @Autowired
    RoleMemberDmn roleMemberDmn;


    @Autowired
    AceDmn aceDmn;

    @Autowired
    RealmDmn realmDmn;

    @Autowired
    FunctionDmn functionDmn;

    @Autowired
    FunctionSvc functionSvc;

    @Autowired
    AuthroizationService authroizationService;


    @Autowired
    OperationDmn operationDmn;

    @Autowired
    RoleDmn roleDmn;

    @Autowired
    RealmOrgDmn realmOrgDmn;

    @Autowired
    RoleSvc roleSvc;

    @Autowired
    OrgDmn orgDmn;

    @Autowired
    OrgSvc orgSvc;

    @Autowired
    AccountSvc accountSvc;

    @Autowired
    AppManagerDmn appManagerDmn;

    @Autowired
    RealmManagerDmn realmManagerDmn;

    @Autowired
    GenericDao genericDao;

    @Autowired
    RealtimeStrategySvc realtimeStrategySvc;

    @Autowired
    ApplicationEventPublisher applicationEventPublisher;

    @Autowired
    UserShortcutSvc userShortcutSvc;

    /**
     * Application guid that getUserResources passes as the app filter when it reads the function
     * tree.
     */
    final static String DASC_APP_GUID = "43972DD7-CF57-46AF-9D60-CED094C9E738";

    /**
     * The event source is taken as the role guid through toString, and every ACE naming that role
     * as subject is deleted.
     */
    @EventListener
    void onRoleDeleted(RoleDeletedEvent event) {
        String roleGuid = event.getSource().toString();

        this.deleteBySubject(roleGuid);
    }

    /**
     * A departing user's ACEs are deleted only when the realtime strategy switch asks for it;
     * otherwise they stay in place.
     */
    @EventListener
    void onUserLeft(UserLeftEvent event) {

        if (realtimeStrategySvc.getDeleteRelationsWhenUserDimission()) {
            User user = (User) event.getSource();
            this.deleteBySubject(user.getGuid());
        }

    }

    /**
     * Removes every ACE that points at the deleted resource, whatever subject holds it.
     */
    @EventListener
    void onResourceDeleted(AuthorizableResourceDeletedEvent event) {
        this.deleteByResource(event.getSource().toString());
    }

    /**
     * Resolves the login name to a user and returns ACEs for the user's full expanded subject
     * list, not only entries granted to the user directly.
     */
    @Override
    public List<Ace> getByLoginName(String loginName) {
        User user = userDmn.loadUserByLoginName(loginName);
        return getByUserGuid(user.getGuid());
    }

    /**
     * Builds the list of subject guids whose ACEs apply to a user. For example, user U with extra
     * guid X, holding roles R1 (type 1) and R3 (type 3), where R1 leads to R2 through
     * getRolesOfRole, gives [U, X, R1, R3, R2]. The list is deduplicated in place before it is
     * returned.
     */
    List<String> getUserReletedSubjectGuid(String userGuid, String... additionalGuid) {
        List<String> subjectGuids = new ArrayList(Arrays.asList(userGuid));
        if (!ArrayUtil.isEmpty(additionalGuid))
            subjectGuids.addAll(Arrays.asList(additionalGuid));

        userDmn.loadByGuid(userGuid);

        //查询关联角色
        List<Role> roles = roleMemberDmn.getRoleOfMember(subjectGuids, roleMemberDmn.getTypes(null));

        //去除企业职务角色
        List<Role> sysAndstationRole = new ArrayList<Role>();
        // Roles of type 3 still count as subjects in their own right, but only roles of other
        // types are expanded through getRolesOfRole.
        if (CollectionUtils.isNotEmpty(roles)) {
            for (Role role : roles) {
                if(role.getRoleType().intValue()!=3)
                {
                    sysAndstationRole.add(role);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(sysAndstationRole)) {
            // Roles reached through the held roles are appended to the same roles list, so their
            // guids join the subject list on the next step.
            roles.addAll(roleSvc.getRolesOfRole(BeanHelper.copyPropertyToList(sysAndstationRole, String.class, "guid"), true, roleMemberDmn.getTypes(null)));
        }

        subjectGuids.addAll(BeanHelper.copyPropertyToList(roles, String.class, "guid"));

        // A role can be reached both directly and through another role, so duplicates are removed
        // to keep the later ACE query free of repeated guids.
        BeanUtil.removeDuplicate(subjectGuids);
        return subjectGuids;
    }

    /**
     * The fixed guid added here is the same value generateAuthenticatiedUsers gives its tree node,
     * so ACEs granted to that subject apply to every user looked up this way.
     */
    public List<Ace> getByUserGuid(String userGuid) {
        return aceDmn.getBySubjectGuids(this.getUserReletedSubjectGuid(userGuid, "C1752055-CA52-48D3-B858-9639BDE13B20"));
    }

    @Override
    public List<Ace> getByUserGuidAndResourceGuid(String userGuid, String resGuid) {
        return aceDmn.getBySubjectGuidsAndResourceGuid(this.getUserReletedSubjectGuid(userGuid, "C1752055-CA52-48D3-B858-9639BDE13B20"), resGuid);

    }


    /**
     * Uses only the role's own guid; unlike the user lookups, nested roles are not expanded here.
     */
    @Override
    public List<Ace> getByRoleGuidAndResourceType(String roleGuid, int resType) {
        return aceDmn.getBySubjectGuidsAndResourceType(Arrays.asList(roleGuid), resType);
    }

    public List<Ace> getByUserGuidAndResourceType(String userGuid, int resourceType) {
        return aceDmn.getBySubjectGuidsAndResourceType(this.getUserReletedSubjectGuid(userGuid, "C1752055-CA52-48D3-B858-9639BDE13B20"), resourceType);
    }


    @Override
    public List<Ace> getByUserNameAndResourceType(String loginName, int resourceType) {
        User user = userDmn.loadUserByLoginName(loginName);
        return getByUserGuidAndResourceType(user.getGuid(), resourceType);
    }


    /**
     * Maps the resource guid of every ACE the user holds to functions, whatever the ACE's resource
     * type, and returns them as a set.
     */
    @Override
    public Set<Function> getPermissionsByLoginName(String loginName) {

        List<Ace> aces = this.getByLoginName(loginName);
        return new HashSet(functionDmn.findByGuids(BeanHelper.copyPropertyToList(aces, String.class, "resourceGuid")));
    }

    /**
     * Collects the url of each function the user can reach; two functions sharing a url collapse
     * into one entry.
     */
    @Override
    public Set<String> getUrlPermissionsOfUserByLoginName(String loginName) {
        List<Ace> aces = this.getByLoginName(loginName);
        List<String> guids = BeanHelper.copyPropertyToList(aces, String.class, "resourceGuid");
        List<Function> functions = functionDmn.findByGuids(guids);
        return new HashSet(BeanHelper.copyPropertyToList(functions, String.class, "url"));
    }

    /**
     * Ensures the ACE exists, then ORs in the operation's mask and saves again. For example, a
     * stored mask of 0b0101 plus an operation mask of 0b0010 becomes 0b0111; granting an operation
     * twice leaves the mask unchanged.
     */
    @Override
    public Ace add(int subjectType, String subjectGuid, String resourceGuid, int resourceType, String operationGuid) {
        Ace ace = add(null, subjectType, subjectGuid, resourceGuid, resourceType);
        ace.setOperationMasks(ace.getOperationMasks() | operationDmn.loadByGuid(operationGuid).getMask());
        aceDmn.save((AceEntity) ace);
        return ace;
    }

    /**
     * Returns the existing permission type 2 ACE for the subject and resource if there is one,
     * otherwise creates and saves a new one with an empty operation mask. An existing entry is
     * returned unchanged, so its manage realm is not updated by a later call.
     */
    @Override
    public Ace add(String realmGuid, int subjectType, String subjectGuid, String resourceGuid, int resourceType) {

        String manageRealmGuid = null;

        // The managing realm defaults to the subject's own realm; for any subject type other than
        // 1 or 2 it stays null unless realmGuid is given.
        switch (subjectType) {
            case 1:
                RoleEntity role = roleDmn.loadByGuid(subjectGuid);
                manageRealmGuid = role.getRealmGuid();
                break;
            case 2:
                UserEntity user = userDmn.loadByGuid(subjectGuid);
                manageRealmGuid = user.getRealmGuid();
                break;
        }

        // A non-blank realmGuid from the caller overrides the realm read from the subject.
        if (!StringUtils.isBlank(realmGuid)) {
            manageRealmGuid = realmGuid;
        }

        //确认功能资源存在
        switch (resourceType) {
            case 1:
                functionDmn.loadByGuid(resourceGuid);
                break;
        }

        // The final argument 2 is the permission type; the same value is stored on new entries
        // below, so lookup and creation stay paired.
        Ace ace = aceDmn.getBySubjectGuidAndResourceGuid(subjectGuid, resourceGuid, 2);
        if (ace == null) {
            ace = new AceEntity();
            ace.setManageRealmGuid(manageRealmGuid);
            ace.setPermissionType(2);
            ace.setResourceGuid(resourceGuid);
            ace.setResourceType(resourceType);
            ace.setSubjectGuid(subjectGuid);
            ace.setSubjectType(subjectType);
            ace.setOperationMasks(0l);
            aceDmn.save((AceEntity) ace);
        }
        return ace;
    }

    /**
     * Replaces all ACEs of one subject for a resource type within an app. The steps run in a fixed
     * order: function names are read, existing entries are deleted, one entry is added per
     * resource guid, names are read again, and the difference is logged. For example, before [A,
     * B] and after [B, C] record A as deleted and C as added.
     */
    @Override
    public List<Ace> authorize(CurrentAction currentAction, String appGuid, String realmGuid, int subjectType, String subjectGuid, int resourceType, List<String> authzGuids) {
        //获取赋权之前对应主体的功能名称
        List beforeFunctions = getSubjectFunctionNames(appGuid, subjectType, subjectGuid);

        //获取当前角色或者用户
        String subject = null;

        // The subject text for the log comes from the role's modify message, or from the user name
        // for any other subject type.
        if (subjectType == 1) {
            subject = roleDmn.genBasicMessageOfModify(subjectGuid);
        } else {
            User user = userDmn.loadByGuid(subjectGuid);
            subject = String.format("用户【%s】", user.getUserName());
        }

        //清空权限，在对数据进行添加
        aceDmn.deleteBySubjectGuidAndResourceType(subjectGuid, resourceType, appGuid);

        // Each resource guid goes through add, so a guid listed twice yields the same ACE twice in
        // the returned list.
        List<Ace> aces = new ArrayList();
        if (!CollectionUtils.isEmpty(authzGuids)) {
            for (String resourceGuid : authzGuids) {
                Ace ace = add(realmGuid, subjectType, subjectGuid, resourceGuid, resourceType);
                aces.add(ace);
            }
        }

        //获取授权后对应主体的功能名称
        List afterFunctions = getSubjectFunctionNames(appGuid, subjectType, subjectGuid);

        // Set differences in both directions give what this call removed and what it added, by
        // function name.
        Collection deletedFunctions = CollectionUtil.subtract(beforeFunctions, afterFunctions);
        Collection addedFunctions = CollectionUtil.subtract(afterFunctions, beforeFunctions);

        StringBuffer sb = new StringBuffer(String.format("设置了%s的权限", subject));
        if (CollectionUtil.isNotEmpty(deletedFunctions)) {
            sb.append(String.format("，删除了%s权限。", deletedFunctions));
        }

        if (CollectionUtil.isNotEmpty(addedFunctions)) {
            sb.append(String.format("，新增了%s权限。", JSON.toJSONString(addedFunctions)));
        }
        currentAction.setResult(sb.toString());


        // A user subject raises one user event; any other subject type is reported as a role event
        // carrying a single-element list.
        if (subjectType == 2) {

            applicationEventPublisher.publishEvent(new UserAuthorizationChangedEvent(subjectGuid));

        } else {
            applicationEventPublisher.publishEvent(new RoleAuthorizationChangedEvent(Arrays.asList(subjectGuid)));
        }

        return aces;
    }

    /**
     * Replaces the ACEs one resource has for a subject type within a realm, and logs and publishes
     * the change. The resource name is loaded from the function store, so resourceGuid must be an
     * existing function for this method to proceed.
     */
    @Override
    public List<Ace> authorize(CurrentAction currentAction, String realmGuid
            , int subjectType, List<String> subjectGuids, int resourceType, String resourceGuid) {

        List<String> beforeSubjectName = listSubjectNamesOfResource(resourceGuid, subjectType, realmGuid);

        /**
         * 受影响的资源名称
         */
        StringBuffer resource = new StringBuffer(functionDmn.loadByGuid(resourceGuid).getName());

        /**
         * 追加企业职务
         */
        if (1 == subjectType) {
            // Type 3 roles that already hold the resource are appended to the caller's
            // subjectGuids list, so the delete below does not take their grants away; they are
            // re-added along with the chosen subjects.
            List<Ace> aces = aceDmn.listByResourceGuidAndSubjectType(resourceGuid, 1);
            List<String> resourceSubjectGuids = BeanHelper.copyPropertyToList(aces, String.class, "subjectGuid");
            for (String resourceSubjectGuid : resourceSubjectGuids) {
                RoleEntity roleEntity = roleDmn.loadByGuid(resourceSubjectGuid);

                if (3 == roleEntity.getRoleType()) {
                    //加入受影响的角色ID
                    subjectGuids.add(resourceSubjectGuid);
                }

            }
        }

        // The delete is limited by resource type, subject type and realm, so entries of the other
        // subject type on the same resource remain.
        aceDmn.deleteByResourceGuidAndResourceType(resourceGuid, resourceType, subjectType, realmGuid);

        List<Ace> aces = new ArrayList();
        if (CollectionUtils.isNotEmpty(subjectGuids)) {
            for (String subjectGuid : subjectGuids) {
                Ace ace = add(realmGuid, subjectType, subjectGuid, resourceGuid, resourceType);
                aces.add(ace);
            }
        }

        // Names are read after the change with the same realm and subject type as before, so the
        // two lists compare like with like.
        List<String> afterSbujectName = listSubjectNamesOfResource(resourceGuid, subjectType, realmGuid);

        Collection deleteSubjects = CollectionUtil.subtract(beforeSubjectName, afterSbujectName);
        Collection addedSubjects = CollectionUtil.subtract(afterSbujectName, beforeSubjectName);
        StringBuffer sb = new StringBuffer(String.format("%s设置了权限", addedSubjects));
        if (CollectionUtil.isNotEmpty(deleteSubjects)) {
            sb.append(String.format("，%s删除了", JSON.toJSONString(deleteSubjects)));
            sb.append(String.format("%s的权限。", JSON.toJSONString(resource)));
        }

        if (CollectionUtil.isNotEmpty(addedSubjects)) {
            sb.append(String.format("，%s新增了", JSON.toJSONString(addedSubjects)));
            sb.append(String.format("%s的权限。", JSON.toJSONString(resource)));
        }

        currentAction.setResult(sb.toString());


        // Users are notified one event per guid; roles share one event whose list includes any
        // type 3 roles appended above.
        if (subjectType == 2) {
            for (String userGuid : subjectGuids) {
                applicationEventPublisher.publishEvent(new UserAuthorizationChangedEvent(userGuid));
            }
        } else {
            applicationEventPublisher.publishEvent(new RoleAuthorizationChangedEvent(subjectGuids));
        }
        return aces;
    }

    /**
     * Lists the names of subjects in the realm that hold an ACE on the resource. Roles are matched
     * by guid and named by roleName; users come from the realm's user list and are named by
     * userName.
     */
    List<String> listSubjectNamesOfResource(String resourceGuid, int subjectType, String realmGuid) {

        List<String> subjectNames;
        if (1 == subjectType) {
            //获取所有角色
            List<RoleDTO> roleDTOS = roleDmn.listByRealmGuids(Arrays.asList(realmGuid));
            List<AuthzDTO> authzDTOs = BeanHelper.copyProperties(roleDTOS, AuthzDTO.class);

            //根据资源类型获取该资源ID的角色
            List<Ace> aces = aceDmn.listByResourceGuidAndSubjectType(resourceGuid, 1);
            List<String> aceGuids = BeanHelper.copyPropertyToList(aces, String.class, "subjectGuid");

            //过滤角色
            filterAuthz(aceGuids, authzDTOs);

            subjectNames = BeanHelper.copyPropertyToList(authzDTOs, String.class, "roleName");
        } else {
            List<User> users = userDmn.listUsersOfRealms(realmGuid);
            List<AuthzDTO> authzDTOs = BeanHelper.copyProperties(users, AuthzDTO.class);

            List<Ace> aces = aceDmn.listByResourceGuidAndSubjectType(resourceGuid, 2);
            List<String> aceGuids = BeanHelper.copyPropertyToList(aces, String.class, "subjectGuid");

            filterAuthz(aceGuids, authzDTOs);

            subjectNames = BeanHelper.copyPropertyToList(authzDTOs, String.class, "userName");
        }
        return subjectNames;
    }


    /**
     * Keeps only entries whose guid appears among the ACE subject guids. It walks backwards so
     * that removing by index does not skip the element that shifts into the freed slot.
     */
    void filterAuthz(List<String> aceGuids, List<AuthzDTO> authz) {
        for (int i = authz.size() - 1; i > -1; i--) {
            if (!aceGuids.contains(authz.get(i).getGuid())) {
                authz.remove(i);
            }
        }
    }

    /**
     * Returns the names of top-level functions of internal types 1 and 2 in the app that the
     * subject holds. The empty parent guid, level 0 and hasSelf false select the top level; for
     * users the expanded subject list applies, for roles only the role's own entries.
     */
    List getSubjectFunctionNames(String appGuid, int subjectType, String subjectGuid) {
        List functionNames = new ArrayList();
        Collection<Resource> authz;
        if (subjectType == 1) {
            //大家都是顶层
            authz = this.getResourcesOfRole(subjectGuid, 1, Arrays.asList(1, 2), "", 0, false, appGuid);
        } else {
            //大家都是顶层
            authz = this.getResourcesOfUserByGuid(subjectGuid, 1, Arrays.asList(1, 2), "", 0, false, appGuid);
        }

        if (CollectionUtils.isNotEmpty(authz)) {
            Iterator<Resource> i = authz.iterator();
            while (i.hasNext()) {
                // The cast holds because resource type 1, the only type requested above, makes
                // getResChildren return functions.
                Function res = (Function) i.next();
                functionNames.add(res.getName());
            }
        } else {
            return functionNames;
        }
        return functionNames;
    }


    /**
     * Deletes the permission type 2 ACE for the pair and returns the entry as it was read before
     * the delete.
     */
    @Override
    public Ace delete(String subjectGuid, String resourceGuid) {
        Ace ace = aceDmn.getBySubjectGuidAndResourceGuid(subjectGuid, resourceGuid, 2);
        aceDmn.deleteByGuid(ace.getGuid());
        return ace;
    }


    /**
     * Returns the realms the user is registered as a manager of, found through the realm manager
     * records.
     */
    @Override
    public List<Realm> getRealmsByLoginName(String loginName) {
        User user = userDmn.loadUserByLoginName(loginName);
        return realmManagerDmn.getRealmsOfUser(user.getGuid());
    }


    /**
     * Intersects the user's ACEs of the given type with the function subtree chosen by the
     * remaining arguments. Either side empty gives an empty set; otherwise the result is a
     * LinkedHashSet, so the tree order from getResChildren is kept.
     */
    @Override
    public Set<Resource> getResourcesOfUser(User user, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid) {


        List<Ace> aces = this.getByUserGuidAndResourceType(user.getGuid(), resourceType);


        List<Resource> resources = getResChildren(resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);
        if (CollectionUtils.isEmpty(resources) || CollectionUtils.isEmpty(aces)) {
            return new HashSet<>();
        }

        List<String> aceResGuids = BeanHelper.copyPropertyToList(aces, String.class, "resourceGuid");
        filterResource(aceResGuids, resources);
        return new LinkedHashSet<Resource>(resources);
    }

    @Override
    public Set<Resource> getResourcesOfUserByGuid(String userGuid, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid) {
        // Loads the user by guid first, then applies the same intersection as getResourcesOfUser.
        return this.getResourcesOfUser(userDmn.loadByGuid(userGuid)
                , resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);
    }

    @Override
    public Set<Resource> getResourcesOfUserByLoginName(String loginName, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid) {
        // Resolves the user by login name, then applies the same intersection as
        // getResourcesOfUser.
        return this.getResourcesOfUser(userDmn.getUserByLoginName(loginName)
                , resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);
    }


    /**
     * Only resource type 1 yields anything: the function subtree, narrowed to the listed internal
     * types when internalTypes is not null. The list from functionSvc is pruned in place from the
     * end, and any other type or an empty result gives a new empty list.
     */
    private List<Resource> getResChildren(int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid) {
        List<Resource> resources = null;
        if (resourceType == 1) {
            List<Function> functions = this.functionSvc.getChildren(parentResourceGuid, level, hasSelf, appGuid);

            if (internalTypes != null) {
                for (int i = functions.size() - 1; i > -1; i--) {
                    if (!internalTypes.contains(functions.get(i).getInternalType())) {
                        functions.remove(i);
                    }
                }
            }
            resources = new ArrayList<>(functions);
        }


        if (CollectionUtils.isEmpty(resources)) {
            return new ArrayList<>();
        }
        return resources;
    }


    /**
     * Checks the function subtree before querying the role's ACEs, so an empty subtree skips the
     * ACE lookup and returns an empty set.
     */
    @Override
    public Set getResourcesOfRole(String roleGuid, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid) {
        List<Resource> resources = getResChildren(resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);
        if (CollectionUtils.isEmpty(resources)) {
            return new HashSet();
        }
        List<Ace> aces = this.getByRoleGuidAndResourceType(roleGuid, resourceType);
        List<String> aceResGuids = BeanHelper.copyPropertyToList(aces, String.class, "resourceGuid");
        this.filterResource(aceResGuids, resources);
        return new LinkedHashSet<Resource>(resources);
    }

    /**
     * Removes, in place and walking backwards, every resource whose guid no ACE points at, and
     * returns the same list object it was given.
     */
    List filterResource(List<String> aceRes, List<Resource> resources) {

        for (int i = resources.size() - 1; i > -1; i--) {
            if (!aceRes.contains(resources.get(i).getGuid())) {
                resources.remove(i);
            }
        }
        return resources;
    }

    /**
     * Returns the operations a user holds on one resource. An operation counts as granted when all
     * of its mask bits are set in some ACE's mask: with mask 0b0110, an ACE mask of 0b0111 gives
     * 0b0110 and grants it, while 0b0101 gives 0b0100 and does not.
     */
    @Override
    public List<Operation> getOperationsOfUserResource(String userGuid, String resrouceGuid) {

        List<Operation> opers = new ArrayList<Operation>();
        List<Ace> aces = this.getByUserGuidAndResourceGuid(userGuid, resrouceGuid);
        if (CollectionUtils.isEmpty(aces)) return new ArrayList<>();

        // The resource type is taken from the first ACE; every ACE here shares the same resource
        // guid.
        int resType = aces.get(0).getResourceType();

        List<Operation> allOper = operationDmn.getByResourceType(resType);
        List<String> operationGuidSet = new ArrayList<>();
        for (Ace ace : aces) {
            // Masks are checked only for function resources; for other types no operation is
            // collected.
            if (resType == 1) {
                for (Operation oper : allOper) {
                    if (operationGuidSet.contains(oper.getGuid())) continue;
                    else if ((oper.getMask() & ace.getOperationMasks()) == oper.getMask())
                        operationGuidSet.add(oper.getGuid());
                }
            }
        }

        // The second pass builds the result in the order of allOper rather than the order in which
        // matches were found.
        for (Operation oper : allOper) {
            if (operationGuidSet.contains(oper.getGuid()))
                opers.add(oper);
        }
        return opers;
    }


    /**
     * Lists the functions that can be offered for an app: those belonging to the app plus those
     * with no app, filtered by mutex type. Resource types other than 1 give an empty list.
     */
    List<Resource> getAppAuthZ(String appGuid, int resourceType, int mutex) {

        List<Resource> resources;

        if (resourceType == 1) {
            List<Function> funs = new ArrayList<Function>();
            //从原有的应用中心应用中获取
            funs.addAll(functionDmn.getByAppGuidIn(Arrays.asList(appGuid)));

            //从公共应用中获取
            funs.addAll(functionDmn.getFunctionWithoutApp());

            filterMutexFunction(funs, mutex);
            resources = new ArrayList<Resource>(funs);
        } else {
            resources = new ArrayList<Resource>();
        }

        return resources;
    }

    /**
     * With separation of powers switched on, drops functions whose mutex type is neither the given
     * value nor 0. For example, with mutex 1, types 0 and 1 stay and 2 goes; with the switch off,
     * nothing is removed.
     */
    void filterMutexFunction(Collection<Function> functions, int mutex) {
        if (realtimeStrategySvc.getSeparationOfPowers()) {
            Collection<Function> forDel = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(functions)) {
                for (Function function : functions) {
                    if (function.getMutexType() != mutex && function.getMutexType() != 0)
                        forDel.add(function);
                }
                functions.removeAll(forDel);
            }
        }
    }

    /**
     * Flags each entry as selected when some ACE's resource guid equals its guid, and stops
     * scanning ACEs at the first match.
     */
    Collection<AuthzDTO> markResourceAuthz(Collection<AuthzDTO> authzes, Collection<Ace> aces) {

        for (AuthzDTO authz : authzes) {
            for (Ace ace : aces) {
                if (StringUtils.equals(ace.getResourceGuid(), authz.getGuid())) {
                    authz.setSelected(true);
                    break;
                }
            }
        }
        return authzes;

    }

    /**
     * Same as markResourceAuthz, but matches on the ACE's subject guid, for lists of roles or
     * users.
     */
    Collection<AuthzDTO> markSubjectAuthz(Collection<AuthzDTO> authzes, Collection<Ace> aces) {
        for (AuthzDTO authz : authzes) {
            for (Ace ace : aces) {
                if (StringUtils.equals(ace.getSubjectGuid(), authz.getGuid())) {
                    authz.setSelected(true);
                    break;
                }
            }
        }
        return authzes;

    }

    /**
     * Lists the app's assignable resources for a subject and flags the ones it already holds. The
     * mutex type comes from the role when subjectGuid is a role; otherwise it stays 0, which under
     * separation of powers leaves only functions of mutex type 0.
     */
    @Override
    public List<AuthzDTO> listAuthzBySubjectGuid(String appGuid, String subjectGuid, int resourceType) {

        int mutex = 0;
        RoleEntity role = roleDmn.getByGuid(subjectGuid);
        if (role != null) mutex = role.getMutexType() == null ? mutex : role.getMutexType();
        List<Resource> resources = this.getAppAuthZ(appGuid, resourceType, mutex);
        List<AuthzDTO> authzes = null;
        if (!CollectionUtils.isEmpty(resources)) {
            authzes = BeanHelper.copyProperties(resources, AuthzDTO.class);
            // The subject's ACEs are read with resource type 1, whatever resourceType was passed.
            List<Ace> aces = aceDmn.getBySubjectGuidsAndResourceType(Arrays.asList(subjectGuid), 1);
            this.markResourceAuthz(authzes, aces);

        } else {
            authzes = new ArrayList<AuthzDTO>();
        }

        return authzes;

    }

    /**
     * Returns the realm's organisations flattened from its tree, sorted by ascending sortNo with a
     * missing sortNo treated as 0. A blank realm guid gives an empty list without any lookup.
     */
    @Override
    public List<Org> getOrgsByRealm(String realmGuid) {

        List<Org> orgOfRealms = new ArrayList<Org>();
        if (StringUtil.isBlank(realmGuid)) {
            return orgOfRealms;
        }

        orgOfRealms = orgSvc.treeByRealmGuid(realmGuid).toDatas();

        Collections.sort(orgOfRealms, new Comparator<Org>() {
            @Override
            public int compare(Org o1, Org o2) {
                int numO1 = o1.getSortNo() == null ? 0 : o1.getSortNo();
                int num02 = o2.getSortNo() == null ? 0 : o2.getSortNo();
                return numO1 - num02;
            }
        });
        return orgOfRealms;
    }


    /**
     * Concatenates the organisations of every realm the user manages, then copies them into OrgDTO
     * objects.
     */
    @Override
    public List<OrgDTO> getOrgsOfRealmOfUserByGuid(String userGuid) {

        List<Realm> realms = realmManagerDmn.getRealmsOfUser(userGuid);

        List<Org> orgs = new ArrayList<>();
        for (Realm realm : realms) {
            orgs.addAll(this.getOrgsByRealm(realm.getGuid()));
        }
        return BeanHelper.copyProperties(orgs, OrgDTO.class);
    }

    /**
     * Collects the organisation guids of the realm and lists the users belonging to those
     * organisations.
     */
    @Override
    public List<User> listUsersOfRealmByGuid(String realmGuid) {
        List<Org> orgs = this.getOrgsByRealm(realmGuid);
        return accountSvc.listUsersByOrgGuids(BeanHelper.copyPropertyToList(orgs, String.class, "guid"));
    }

    /**
     * Paged form of listUsersOfRealmByGuid, resolving the same organisation guids.
     */
    @Override
    public Page<User> pageUsersOfRealmByGuid(int pageIndex, int pageSize, String realmGuid) {

        List<Org> orgs = this.getOrgsByRealm(realmGuid);
        return accountSvc.pageUsersByOrgGuids(pageIndex, pageSize, BeanHelper.copyPropertyToList(orgs, String.class, "guid"));
    }


    /**
     * Deletes every ACE where the guid is the subject, whatever resource it covers.
     */
    @Override
    public void deleteBySubject(String subjectGuid) {
        aceDmn.deleteBySubjectGuid(subjectGuid);
    }

    private void deleteByResource(String resourceGuid) {
        aceDmn.deleteByResourceGuid(resourceGuid);
    }

    /**
     * Builds the sources of a user's right to one function: a direct node for the user, the fixed
     * authenticated-users node, and the chains of roles the user belongs to. Nodes whose guid, or
     * whose original guid before concatenation, holds an ACE on the function are selected, and
     * filterAuthSrcTree then drops branches that lead to no selected node.
     */
    @Override
    public List<TreeNodeDTO> getSubjectByAuth(String userGuid, String functionGuid) {

        List<TreeNodeDTO> treeNodes = new ArrayList<>();

        User user = userDmn.loadByGuid(userGuid);

        TreeNodeDTO userSelf = TreeNodeDTOHelper.transformToTreeNode(user, null);
        userSelf.setName("直接权限");

        treeNodes.add(userSelf);

        TreeNodeDTO authenticatiedUsers = this.generateAuthenticatiedUsers();

        treeNodes.add(authenticatiedUsers);

        /**
         * key为组合之后的Guid,
         * 值为原始TreeNodeDTO的Guid
         */
        Map<String, String> guidMap = new HashMap<>();
        // Fills guidMap while building the role nodes; it has to be filled before the selection
        // loop below reads it.
        treeNodes.addAll(this.getMemberListByUserGuid(userGuid, guidMap));

        Collection<String> subjectGuids = aceDmn.getSubjectGuidsByResourceGuid(functionGuid);

        if (CollectionUtils.isNotEmpty(subjectGuids)) {
            for (TreeNodeDTO treeNodeDTO : treeNodes) {
                if (subjectGuids.contains(treeNodeDTO.getGuid())) treeNodeDTO.setSelected(true);
                else {
                    // Nested role nodes carry composite guids, so a node that fails the first test
                    // is checked again under the role guid it was built from.
                    String oldGuid = guidMap.get(treeNodeDTO.getGuid());
                    if (subjectGuids.contains(oldGuid)) treeNodeDTO.setSelected(true);
                }
            }
        }

        this.filterAuthSrcTree(treeNodes);
        return treeNodes;
    }


    /**
     * Builds a flattened tree of the roles of types 1 and 2 the user holds, each followed by its
     * nested member roles. A user with no such roles gets an empty list, and guidMap is left
     * untouched.
     */
    List<TreeNodeDTO> getMemberListByUserGuid(String userGuid, Map<String, String> guidMap) {

        List<TreeNodeDTO> treeNodes = new ArrayList<>();

        List<Role> roles = roleMemberDmn.getRoleOfMember(Arrays.asList(userGuid), Arrays.asList(1, 2));
        List<DascTreeNodeDTO> simpleTree = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(roles)) {
            for (Role role : roles) {
                DascTreeNodeDTO root = BeanHelper.copyProperties(TreeNodeDTOHelper.transformToTreeNode(role, ""), DascTreeNodeDTO.class);
                simpleTree.add(root);
                simpleTree.addAll(this.getMemberListByRole(role.getGuid(), root));
            }
        } else {
            return treeNodes;
        }
        // The guids are rewritten after the whole list is built, since concatNode walks the
        // children lists that getMemberListByRole filled in.
        concatSimpleTreeGuid(simpleTree, guidMap);
        treeNodes.addAll(BeanHelper.copyProperties(simpleTree, TreeNodeDTO.class));
        return treeNodes;
    }

    /**
     * Treats nodes with a blank parent guid as roots and rewrites the guids beneath each one. For
     * root R, child C and grandchild G, C becomes concatKey(R, C) and G becomes
     * concatKey(concatKey(R, C), G), so one role reached through two parents ends up with two
     * distinct node guids.
     */
    public static void concatSimpleTreeGuid(List<DascTreeNodeDTO> simpleTree, Map<String, String> guidMap) {

        List<DascTreeNodeDTO> firstLevel = new ArrayList<>();

        if (CollectionUtil.isNotEmpty(simpleTree)) {
            for (DascTreeNodeDTO node : simpleTree) {
                if (StringUtils.isBlank(node.getParentGuid())) firstLevel.add(node);
            }
        }

        if (CollectionUtil.isNotEmpty(firstLevel)) {
            for (DascTreeNodeDTO node : firstLevel) {
                concatNode(node, 1, guidMap);
            }
        } else {
            return;
        }
    }

    /**
     * Gives a node with a parent the parent's current guid as its parentGuid and a composite guid
     * of its own, recording composite to original in guidMap. The parent is rewritten before its
     * children, so each child's key builds on the parent's composite guid. The counter grows
     * before every child visited and stops the walk once it passes 20.
     */
    private static void concatNode(DascTreeNodeDTO node, int recursionIndex, Map<String, String> guidMap) {
        if (recursionIndex > 20) {
            return;
        } else {
            if (node != null) {
                DascTreeNodeDTO parent = node.getParent();
                if (parent != null) {
                    node.setParentGuid(parent.getGuid());

                    String newGuid = LdapHelper.concatKey(node.getParentGuid(), node.getGuid());

                    guidMap.put(newGuid, node.getGuid());

                    node.setGuid(newGuid);
                }
                List<DascTreeNodeDTO> children = node.getChildren();
                if (CollectionUtil.isNotEmpty(children)) {
                    for (DascTreeNodeDTO child : children) {
                        recursionIndex += 1;
                        concatNode(child, recursionIndex, guidMap);
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }

    }

    /**
     * Returns the nested member roles of a role, in depth-first pre-order, and wires each child
     * into its parent's children list. The root list for the user is built from these parent links
     * rather than from the returned order.
     */
    List<DascTreeNodeDTO> getMemberListByRole(String roleGuid, DascTreeNodeDTO parent) {

        List<DascTreeNodeDTO> treeNodes = new ArrayList<>();

        // Only members of type 2 are fetched, so each level of nesting holds roles.
        List<Role> dirChildren = roleSvc.getMembersOfRoleByType(2, Arrays.asList(roleGuid), null);

        if (CollectionUtil.isNotEmpty(dirChildren)) {
            for (Role role : dirChildren) {
                DascTreeNodeDTO child = BeanHelper.copyProperties(TreeNodeDTOHelper.transformToTreeNode(role, roleGuid), DascTreeNodeDTO.class);
                if (parent != null) {
                    child.setParent(parent);
                    parent.getChildren().add(child);
                }
                treeNodes.add(child);

                String childRoleGuid = role.getGuid();

                // Recursion into a child role is skipped when its GUID is already on the chain of
                // its ancestors, which stops role cycles from looping forever.
                List<DascTreeNodeDTO> ancestors = new ArrayList<>();
                for (DascTreeNodeDTO a = parent; a != null; a = a.getParent()) ancestors.add(a);
                if (!TreeNodeDTOHelper.exist(ancestors, childRoleGuid)) {
                    List<DascTreeNodeDTO> recursiveChild = this.getMemberListByRole(childRoleGuid, child);
                    treeNodes.addAll(recursiveChild);
                }
            }
        } else {
            return treeNodes;
        }
        return treeNodes;
    }

    /**
     * Keeps the selected nodes and every unselected node that is an ancestor of one of them,
     * deleting the rest. When nothing is selected the list is cleared, so the caller gets an empty
     * tree.
     */
    void filterAuthSrcTree(List<TreeNodeDTO> treeNodes) {

        if (CollectionUtil.isEmpty(treeNodes)) return;

        //筛选正真的权限来源
        Collection<String> realSubjectGuids = new ArrayList<>();
        for (TreeNodeDTO treeNodeDTO : treeNodes) {
            if (treeNodeDTO.getSelected()) realSubjectGuids.add(treeNodeDTO.getGuid());
        }

        if (CollectionUtil.isEmpty(realSubjectGuids)) {
            treeNodes.clear();
            return;
        }

        int i;
        List<TreeNodeDTO> forDelete = new ArrayList<>();
        // Nodes to delete are collected first and removed afterwards, so the ancestor checks
        // always see the complete list.
        for (i = treeNodes.size() - 1; i > -1; i--) {
            TreeNodeDTO current = treeNodes.get(i);
            if (!current.getSelected()) {

                boolean isParentOfReleatedSubject = false;
                for (String subjectGuid : realSubjectGuids) {
                    isParentOfReleatedSubject = parentOfSubject(current, subjectGuid, treeNodes);
                    if (isParentOfReleatedSubject) {
                        break;
                    }
                }

                if (!isParentOfReleatedSubject) {
                    forDelete.add(current);
                }
            }
        }

        if (CollectionUtil.isNotEmpty(forDelete)) {
            for (TreeNodeDTO index : forDelete) {
                treeNodes.remove(index);
            }
        } else {
            return;
        }
    }

    /**
     * Finds the node with the given guid, then follows parentGuid links up the list and reports
     * whether current is one of its ancestors. The walk ends at a node with no parent or after 21
     * steps, so a cycle in the links cannot hang it.
     */
    Boolean parentOfSubject(TreeNodeDTO current, String guid, List<TreeNodeDTO> tree) {
        boolean is = false;
        if (CollectionUtil.isNotEmpty(tree) && current != null) {
            TreeNodeDTO preChild = null;
            for (TreeNodeDTO dto : tree) {
                if (StringUtils.equals(guid, dto.getGuid())) {
                    preChild = dto;
                    break;
                }
            }
            if (preChild != null) {
                TreeNodeDTO parent = null;
                int loopCount = 0;
                do {
                    loopCount += 1;
                    parent = getParent(preChild, tree);
                    if (parent != null) {
                        is = StringUtils.equals(current.getGuid(), parent.getGuid());
                        if (is) {
                            break;
                        }
                        preChild = parent;
                    }
                }
                while (parent != null && loopCount <= 20);
            }

        }
        return is;
    }

    /**
     * Returns the first node whose guid equals the child's parentGuid, or null when the child is
     * null, has a blank parentGuid or has no match in the list.
     */
    TreeNodeDTO getParent(TreeNodeDTO child, List<TreeNodeDTO> tree) {

        TreeNodeDTO parent = null;
        if (child == null) {
            return parent;
        } else {
            if (StringUtils.isNotBlank(child.getParentGuid()) && CollectionUtil.isNotEmpty(tree)) {
                for (TreeNodeDTO dto : tree) {
                    if (StringUtils.equals(child.getParentGuid(), dto.getGuid())) {
                        parent = dto;
                        break;
                    }
                }
            } else {
                return parent;
            }
        }
        return parent;
    }


    /**
     * Builds the node that represents the subject added to every user lookup; it has no parent, so
     * filterAuthSrcTree keeps it only when it is selected.
     */
    TreeNodeDTO generateAuthenticatiedUsers() {
        TreeNodeDTO authenticatiedUsers = new TreeNodeDTO();
        authenticatiedUsers.setGuid("C1752055-CA52-48D3-B858-9639BDE13B20");
        authenticatiedUsers.setName("已认证用户");
        return authenticatiedUsers;
    }


    /**
     * Returns, once each, the users named as subject of some ACE whose resource is a function of
     * the app. Users who reach the app only through a role are not matched, since the join is on
     * the ACE's subject guid. A null appGuid raises a BusinessException.
     */
    @Override
    public List<SimpleUserDTO> getAuthorizedAppUser(String appGuid) {

        if (appGuid == null) throw new BusinessException("appGuid的值为空");

        String jpql = "SELECT DISTINCT u FROM UserEntity u,FunctionEntity f,AceEntity ace WHERE u.guid =  ace.subjectGuid AND ace.resourceGuid = f.guid and f.appGuid = ?1 ";

        List<UserEntity> users = genericDao.query(UserEntity.class, jpql, new Object[]{appGuid});

        return BeanHelper.copyProperties(users, SimpleUserDTO.class);
    }


    /**
     * Adds the user's shortcut functions to the resource set, giving each a fresh random guid
     * before it is added, then applies the read-only filter to the combined set.
     */
    @Override
    public Set<Resource> getResourcesOfUserByLoginName(String loginName, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid, Boolean readOnly) {
        Set<Resource> resources = this.getResourcesOfUserByLoginName(loginName
                , resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);


        List<Function> userShortcuts = userShortcutSvc.getuserShortcutRes(userDmn.loadUserByLoginName(loginName).getGuid(), readOnly);

        List<Resource> userShortcutRes = new ArrayList<>(userShortcuts);
        for (Resource res : userShortcutRes) {
            UUID uuid = UUID.randomUUID();
            res.setGuid(uuid.toString());
            resources.add(res);
        }
        return checkResourcesAccessType(resources, readOnly);
    }

    /**
     * With readOnly true, returns a new ordered set holding only resources flagged read-only; with
     * false, returns the set it was given as it is.
     */
    private Set<Resource> checkResourcesAccessType(Set<Resource> resources, Boolean readOnly) {

        Set<Resource> result = new LinkedHashSet<>();

        if (readOnly == true) {
            if (CollectionUtil.isNotEmpty(resources)) {
                for (Resource r : resources) {
                    if (r.getReadOnly()) result.add(r);
                }
            } else {
                return result;
            }
        } else {
            result = resources;
        }

        return result;
    }


    /**
     * Same lookup as the form without readOnly, followed by the read-only filter.
     */
    @Override
    public Set getResourcesOfUserByGuid(String userGuid, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid, Boolean readOnly) {
        Set<Resource> resources = this.getResourcesOfUserByGuid(userGuid
                , resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);
        return checkResourcesAccessType(resources, readOnly);
    }


    /**
     * Passes the AuthzDTO list through the same read-only filter by treating each entry as a
     * Resource, and returns the result as a list in the original order.
     */
    @Override
    public List listAuthzBySubjectGuid(String appGuid, String subjectGuid, int resourceType, Boolean readOnly) {
        List<AuthzDTO> authzDTOS = this.listAuthzBySubjectGuid(appGuid, subjectGuid, resourceType);

        Set<Resource> resources = checkResourcesAccessType(new LinkedHashSet<>(authzDTOS), readOnly);

        return new ArrayList<>(resources);
    }


    /**
     * Same lookup as the form without readOnly, followed by the read-only filter.
     */
    @Override
    public Set<Resource> getResourcesOfUser(User user, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid, Boolean readOnly) {
        Set<Resource> resources = this.getResourcesOfUser(user
                , resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);
        return checkResourcesAccessType(resources, readOnly);
    }

    /**
     * Same lookup as the form without readOnly, followed by the read-only filter.
     */
    @Override
    public Set getResourcesOfRole(String roleGuid, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid, Boolean readOnly) {
        Set resources = this.getResourcesOfRole(roleGuid
                , resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);
        return checkResourcesAccessType(resources, readOnly);
    }

    /**
     * Returns the top-level functions of every internal type that the user can reach in the
     * application fixed by DASC_APP_GUID.
     */
    @Override
    public Set<Resource> getUserResources(String currentUserLoginName) {
        User user = userDmn.loadUserByLoginName(currentUserLoginName);
        return this.getResourcesOfUserByGuid(user.getGuid(), 1, null, "", 0, false, DASC_APP_GUID);
    }


    /**
     * Lists, as DTOs, the functions in the app that the user's expanded ACEs point at. Entries
     * with a blank own guid or blank resource guid are skipped, and a user with no function ACEs
     * gets an empty list without a function query.
     */
    @Override
    public List<FunctionDTO> getFunctionsOfUserByGuid(String userGuid, String appGuid) {

        List<Ace> functionAces = getByUserGuidAndResourceType(userGuid, 1);

        List<String> guids = new ArrayList<>();

        if (!CollectionUtils.isEmpty(functionAces)) {

            for (Ace ace : functionAces) {
                if (StringUtils.isNotBlank(ace.getGuid())
                        && StringUtils.isNotBlank(ace.getResourceGuid())) {
                    guids.add(ace.getResourceGuid());
                }
            }

            return BeanHelper.copyProperties(functionDmn.getByGuidInAndAppGuid(guids, appGuid), FunctionDTO.class);

        } else {
            return new ArrayList<>();
        }
    }


    /**
     * Filters the function list the same way checkResourcesAccessType filters resources: read-only
     * entries only when readOnly is true, otherwise the list unchanged.
     */
    @Override
    public List<FunctionDTO> getFunctionsOfUserByGuid(String userGuid, String appGuid, Boolean readOnly) {

        List<FunctionDTO> result = new ArrayList<>();
        List<FunctionDTO> functionDTOS = this.getFunctionsOfUserByGuid(userGuid, appGuid);

        if (readOnly == true) {
            if (CollectionUtil.isNotEmpty(functionDTOS)) {
                for (FunctionDTO f : functionDTOS) {
                    if (f.getReadOnly()) result.add(f);
                }
            } else {
                return result;
            }
        } else {
            result = functionDTOS;
        }
        return result;
    }


    /**
     * Lists the candidate subjects for one resource and flags those that already hold it. Roles
     * are restricted to types 1 and 2 and filtered by the function's mutex type; users are all
     * users of the realm, with no mutex filtering.
     */
    @Override
    public List<AuthzDTO> listAuthzByResource(String realmGuid, String resourceGuid, int resourceType, int subjectType) {

        Integer mutexType = 0;

        if (1 == resourceType) {
            FunctionEntity function = functionDmn.loadByGuid(resourceGuid);
            mutexType = function.getMutexType() == null ? mutexType : function.getMutexType();
        }

        List subjects;
        List<Ace> aces;

        if (1 == subjectType) {

            // The literal string "null" selects the public roles in place of a realm's roles.
            if (!"null".equals(realmGuid)) {
                subjects = BeanHelper.copyProperties(roleDmn.listByRealmsAndTypes(Arrays.asList(realmGuid), Arrays.asList(1, 2), false), RoleDTO.class);
            } else {
                //获取公共站点角色
                subjects = BeanHelper.copyProperties(roleDmn.listPublicRoles(Arrays.asList(1, 2)), RoleDTO.class);
            }

            filterMutexRole(subjects, mutexType);
            aces = aceDmn.listByResourceGuidAndSubjectType(resourceGuid, 1);
        } else {
            subjects = userDmn.listUsersOfRealms(realmGuid);
            aces = aceDmn.listByResourceGuidAndSubjectType(resourceGuid, 2);

        }

        List<AuthzDTO> authzs;
        if (CollectionUtil.isNotEmpty(subjects)) {
            authzs = BeanHelper.copyProperties(subjects, AuthzDTO.class);
            markSubjectAuthz(authzs, aces);
        } else {
            authzs = new ArrayList<>();
        }

        return authzs;
    }

    /**
     * With separation of powers switched on, removes roles whose mutex type differs from the
     * function's and is not 0. For example, with mutexType 2, roles of type 0 and 2 stay and type
     * 1 goes.
     */
    void filterMutexRole(List<RoleDTO> roles, Integer mutexType) {
        if (realtimeStrategySvc.getSeparationOfPowers()) {
            Collection<RoleDTO> forDel = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(roles)) {
                for (RoleDTO role : roles) {
                    if (!mutexType.equals(role.getMutexType()) && role.getMutexType() != 0)
                        forDel.add(role);
                }
                roles.removeAll(forDel);
            }
        }
    }

}
