/*
 * Declares the authorization service: it reads ACEs for users and roles, grants and revokes them,
 * and resolves which functions, resources, realms, orgs and users a user or role reaches. Several
 * resource queries come in two forms, with and without a trailing Boolean readOnly. The user-based
 * queries are keyed by a User, a user guid or a login name.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Ace;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.Operation;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.api.authorization.Resource;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;

/**
 * 授权服务
 */
public interface AceSvc {

    List<Ace> getByLoginName(String loginName);

    List<Ace> getByUserGuidAndResourceGuid(String userGuid, String resGuid);

    List<Ace> getByRoleGuidAndResourceType(String roleGuid, int resType);

    List<Ace> getByUserNameAndResourceType(String loginName, int resourceType);

    Set<Function> getPermissionsByLoginName(String loginName);

    Set<String> getUrlPermissionsOfUserByLoginName(String loginName);

    /**
     * Grants by operation guid; the overload below takes a realm guid in front and no operation
     * guid.
     */
    Ace add(int subjectType, String subjectGuid, String resourceGuid, int resourceType, String operationGuid);

    Ace add(String realmGuid, int subjectType, String subjectGuid, String resourceGuid, int resourceType);

    /**
     * Gives one subject many authz guids of one resource type; the overload below gives one
     * resource to many subjects.
     */
    List<Ace> authorize(CurrentAction currentAction, String appGuid, String realmGuid, int subjectType, String subjectGuid, int resourceType, List<String> authzGuids);

    /**
     * subjectGuids must be mutable.
     */
    List<Ace> authorize(CurrentAction currentAction, String realmGuid, int subjectType, List<String> subjectGuids, int resourceType, String resourceGuid);

    Ace delete(String subjectGuid, String resourceGuid);

    List<Realm> getRealmsByLoginName(String loginName);

    /**
     * Three ways to name the user: the entity, its guid or its login name; each has a readOnly
     * overload further down.
     */
    Set<Resource> getResourcesOfUser(User user, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid);

    Set<Resource> getResourcesOfUserByGuid(String userGuid, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid);

    Set<Resource> getResourcesOfUserByLoginName(String loginName, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid);

    /**
     * Returns a raw Set, so its elements come back as Object and callers must cast them.
     */
    Set getResourcesOfRole(String roleGuid, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid);

    List<Operation> getOperationsOfUserResource(String userGuid, String resrouceGuid);

    List<AuthzDTO> listAuthzBySubjectGuid(String appGuid, String subjectGuid, int resourceType);

    List<Org> getOrgsByRealm(String realmGuid);

    List<OrgDTO> getOrgsOfRealmOfUserByGuid(String userGuid);

    List<User> listUsersOfRealmByGuid(String realmGuid);

    Page<User> pageUsersOfRealmByGuid(int pageIndex, int pageSize, String realmGuid);

    void deleteBySubject(String subjectGuid);

    List<TreeNodeDTO> getSubjectByAuth(String userGuid, String functionGuid);

    List<SimpleUserDTO> getAuthorizedAppUser(String appGuid);

    /**
     * readOnly is a boxed Boolean, so callers may pass null.
     */
    Set<Resource> getResourcesOfUserByLoginName(String loginName, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid, Boolean readOnly);

    Set getResourcesOfUserByGuid(String userGuid, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid, Boolean readOnly);

    /**
     * Returns a raw List, unlike the List of AuthzDTO from the three-argument overload.
     */
    List listAuthzBySubjectGuid(String appGuid, String subjectGuid, int resourceType, Boolean readOnly);

    Set<Resource> getResourcesOfUser(User user, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid, Boolean readOnly);

    Set getResourcesOfRole(String roleGuid, int resourceType, List<Integer> internalTypes, String parentResourceGuid, int level, boolean hasSelf, String appGuid, Boolean readOnly);

    Set<Resource> getUserResources(String currentUserLoginName);

    List<FunctionDTO> getFunctionsOfUserByGuid(String userGuid, String appGuid);

    List<FunctionDTO> getFunctionsOfUserByGuid(String userGuid, String appGuid, Boolean readOnly);

    /**
     * Lists the authz entries of one resource for subjects of one type within a realm.
     */
    List<AuthzDTO> listAuthzByResource(String realmGuid, String resourceGuid, int resourceType, int subjectType);
}
