/*
 * Serves the HTTP API for authorization administration: roles and their members, grants of
 * functions to roles or users, realms and their managers, operations, functions, applications and
 * their managers, and each user's shortcut menu. Each handler turns request parameters into the
 * form the services take, fills in a few defaults, calls one injected bean, and wraps that bean's
 * return value with the inherited success helper. A recurring step is parsing an optional
 * comma-separated string of role type codes into an Integer list. Handlers that take a
 * CurrentAction pass the caller's login name, app identity or read-only flag on to the service.
 * The controller keeps no state of its own beyond the injected beans.
 */
package com.melnelor.dasc.authorization.restapi;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.result.Result;
import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RealmManagerDmn;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.authorization.api.AceSvc;
import com.melnelor.dasc.authorization.api.App;
import com.melnelor.dasc.authorization.api.AppDTO;
import com.melnelor.dasc.authorization.api.AppDmn;
import com.melnelor.dasc.authorization.api.AppManagerDmn;
import com.melnelor.dasc.authorization.api.AuthroizationService;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.api.OperationDmn;
import com.melnelor.dasc.authorization.api.RoleSvc;
import com.melnelor.dasc.authorization.api.UserShortcutDTO;
import com.melnelor.dasc.authorization.api.UserShortcutDmn;
import com.melnelor.dasc.authorization.api.UserShortcutSvc;
import com.melnelor.dasc.authorization.impl.jpa.AppEntity;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.OperationDTO;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;
import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "授权管理接口")
@Transactional
public class AuthorizationController extends BaseController {

    /**
     * Writes to roles and their members go through roleSvc, while plain role lookups and the
     * add/modify preparation data come from roleDmn below.
     */
    @Resource
    RoleSvc roleSvc;

    @Resource
    RoleDmn roleDmn;

    @Autowired
    UserDmn userDmn;

    @Resource
    RoleMemberDmn roleMemberDmn;

    @Autowired
    FunctionDmn functionDmn;

    @Autowired
    OperationDmn operationDmn;

    @Autowired
    RealmDmn realmDmn;

    @Autowired
    RealmOrgDmn realmOrgDmn;

    /**
     * Saving and deleting realms, operations, functions and apps, and the realm-to-org lookup, go
     * through this service rather than through the matching domain beans.
     */
    @Autowired
    AuthroizationService authroizationService;

    /**
     * Every grant read or write in this controller goes through aceSvc, as do the per-user menu,
     * function and resource queries.
     */
    @Autowired
    AceSvc aceSvc;

    @Autowired
    OrgDmn orgDmn;

    @Autowired
    AppDmn appDmn;

    /**
     * realmManagerDmn and appManagerDmn below are used the same way: list current managers, page
     * candidate users, add and delete, keyed by a realm guid or an app guid.
     */
    @Autowired
    RealmManagerDmn realmManagerDmn;

    @Autowired
    AppManagerDmn appManagerDmn;

    @Autowired
    AccountSvc accountSvc;

    /**
     * userShortcutDmn serves the per-shortcut operations keyed by a shortcut guid (sort, modify,
     * modify preparation), while userShortcutSvc serves the operations scoped to the calling user.
     */
    @Autowired
    UserShortcutDmn userShortcutDmn;
    
    @Autowired
    UserShortcutSvc userShortcutSvc;

    /**
     * Lists roles filtered by role type codes, with the same types handling as the group-children
     * listing below.
     */
    @ApiOperation(value = "角色查询，按类型查询", response = Result.class)
    @RequestMapping(value = "/roles/list", method = RequestMethod.GET)
    public String getRolesByType(@ApiParam("非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。") @RequestParam(required = false) String types) {
        // A null or empty types string is forwarded as null rather than as an empty list;
        // otherwise comma-separated codes such as "1,3" are parsed into an Integer list.
        if(StringUtil.isEmpty(types)){
            return success(roleDmn.listByTypes(null));
        }else {
            List<Integer> roleTypes = CollectionUtil.string2IntegerList(types);
            return success(roleDmn.listByTypes(roleTypes));
        }
    }

    /**
     * Lists the direct children of the group identified by guid, optionally narrowed to the given
     * role types.
     */
    @ApiOperation(value = "角色查询，按组查询", response = RoleDTO.class)
    @RequestMapping(value = "/roles/listChildren", method = RequestMethod.GET)
    public String getRoleOfGroup(@ApiParam("组的guid。")@RequestParam String guid,@ApiParam("非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。")@RequestParam(required = false)String types) {
        if(StringUtil.isEmpty(types)){
            return success(roleDmn.listDirectChildren(guid,null));
        }else {
            List<Integer> roleTypes = CollectionUtil.string2IntegerList(types);
            return success(roleDmn.listDirectChildren(guid,roleTypes));

        }
    }

    /**
     * Lists the roles of one realm, narrowed by role type.
     */
    @ApiOperation(value = "通过域查询角色", response = RoleDTO.class)
    @RequestMapping(value = "/realmRoles/listRoles", method = RequestMethod.GET)
    public String listByReamAndRoleTypes(@ApiParam("域的Guid") @RequestParam String realmGuid,@ApiParam("非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。")@RequestParam(required = false)String types) {
        // Unlike the other role listings, a missing or empty types value is not sent as null: it
        // is replaced by "1,2,3", so listByReamAndRoleTypes always receives a three-element list
        // unless the caller supplies its own.
        if(StringUtil.isEmpty(types)){
            types="1,2,3";
        }
        List<Integer> roleTypes = CollectionUtil.string2IntegerList(types);
            return success(roleDmn.listByReamAndRoleTypes(realmGuid,roleTypes));
    }

   /**
    * Builds the data for a role add form in a realm; realmGuid and parentGuid are forwarded
    * unchanged.
    */
   @ApiOperation(value = "准备角色新建数据，包括可选父角色、角色类型、互斥类型、默认值", response = Result.class)
   @RequestMapping(value = "/realmRoles/prepareAdd", method = RequestMethod.GET)
   public String prepareRoleAdd(@ApiParam("域的Guid") @RequestParam(name = "realmGuid") String realmGuid,
                                @ApiParam("默认角色的父级角色guid") @RequestParam(required = false) String parentGuid,
                                @ApiParam("当前角色的Guid") @RequestParam(required = false) String guid,
                                @ApiParam("非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。") @RequestParam(required = false) String roleTypes) {
       // Only a null roleTypes is mapped to null, so a supplied value of any kind, empty included,
       // goes through the parser.
       return success(roleDmn.prepareAdd(realmGuid,parentGuid,roleTypes==null? null : CollectionUtil.string2IntegerList(roleTypes)));
   }

    /**
     * Builds the data for a role edit form; the role guid alone is enough to find its realm and
     * current values.
     */
    @ApiOperation(value = "准备角色修改数据，包括可选父角色、角色类型、互斥类型、默认值", response = Result.class)
    @RequestMapping(value = "/realmRoles/prepareModify", method = RequestMethod.GET)
    public String prepareRoleModify(@ApiParam("当前角色的Guid") @RequestParam String guid) {

        return success(roleDmn.prepareModify(guid));
    }

    /**
     * The {classifid} path segment is matched but not bound to any parameter, so every value of it
     * reaches this same handler; the delete and modify endpoints below work the same way.
     */
    @ApiOperation(value = "角色按域添加",response= RoleDTO.class)
    @RequestMapping(value = "/realmRoles/add{classifid}Role", method = RequestMethod.POST)
    public String AddRoleWithRealm(@ApiParam("域的Guid") @RequestParam(required = false) String realmGuid,
                                   @ApiParam("被添加的角色组对象") @RequestBody RoleDTO dto,CurrentAction currentAction) {
        // The body's realmGuid is overwritten only when the parameter is present and is not the
        // literal text "null"; in both of those cases the realm carried in the body is kept.
        if(realmGuid != null && !"null".equals(realmGuid)) {
            dto.setRealmGuid(realmGuid);
        }
        return success(roleSvc.addRole(dto,currentAction));
    }

    /**
     * Deletes every role whose guid is in the body list; the caller's CurrentAction is handed to
     * the service along with the guids.
     */
    @ApiOperation(value = "批量删除角色。")
    @RequestMapping(value = "/roles/delete{classifid}", method = RequestMethod.POST)
    public String deleteRoles(@ApiParam("角色guid数组") @RequestBody List<String> roleGuids,CurrentAction currentAction) {
        roleSvc.deleteRolesByGuids(roleGuids,currentAction);
        return success();
    }

    /**
     * Saves changes from the RoleDTO body; the role to change is identified from the body itself.
     */
    @ApiOperation(value = "角色修改")
    @RequestMapping(value = "/roles/modify{classifid}" , method = RequestMethod.POST)
    public String modifyRole(@ApiParam("被修改角色的对象") @RequestBody RoleDTO dto,CurrentAction currentAction) {
        return success(roleSvc.modifyRole(dto,currentAction));
    }

    /**
     * The role returned by roleDmn is copied into a RoleDTO before it is returned.
     */
    @ApiOperation(value = "通过角色Guid获取角色",response= Result.class)
    @RequestMapping(value = "/roles/get", method = RequestMethod.GET)
    public String getRole(@ApiParam("角色Guid")@RequestParam String guid) {
        return success(BeanHelper.copyProperties(roleDmn.getByGuid(guid), RoleDTO.class));
    }

    /**
     * Pages all roles or only those of the given types, and converts each page element to RoleDTO
     * with PageUtil.convertPage.
     */
    @ApiOperation(value = "分页查询角色",response= Result.class)
    @RequestMapping(value = "/roles/page", method = RequestMethod.GET)
    public String pageRolesByType(@ApiParam("页码，从1开始。")@RequestParam Integer pageIndex,
                                @ApiParam("查询页面中记录条数")@RequestParam Integer pageSize,
                                @ApiParam("非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。")@RequestParam(required = false)String types) {
        // Only null selects pageAll here, so an empty types string takes the typed branch.
        if(types==null){
            return success(PageUtil.convertPage(roleDmn.pageAll(pageIndex,pageSize),RoleDTO.class));
        }else{
            return success(PageUtil.convertPage(roleDmn.pageByTypes(pageIndex,pageSize, CollectionUtil.string2IntegerList(types)),RoleDTO.class));
        }
    }

    /**
     * Pages the users (memberType 1) or roles (memberType 2) that can still be added as members of
     * roleGuid, filtered by the optional search text.
     */
    @ApiOperation(value = "获取添加角色成员准备数据",response = Result.class)
    @RequestMapping(value = "/roleMembers/memberPrepare",method = RequestMethod.GET)
    public String getRoleChildPrepare( @ApiParam("页码") @RequestParam Integer pageIndex,
                                       @ApiParam("页面大小") @RequestParam Integer pageSize,
                                       @ApiParam("角色的Guid") @RequestParam String roleGuid,
                                       @ApiParam("所属域") @RequestParam(required = false) String realmGuid,
                                       @ApiParam("查询内容") @RequestParam(required = false)String searchContent,
                                       @ApiParam("成员的类型，memberType=1代表获取用户；memberType=2代表获取角色；") @RequestParam int memberType,
                                       @ApiParam("非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。在角色成员添加时只能是系统角色type=1")@RequestParam(required = false) String types) {
       // An empty types string becomes null, and realmGuid is moved to the last argument of the
       // service call.
       Page result=roleSvc.getRoleChildPrepare(pageIndex,pageSize,roleGuid,searchContent,memberType, StringUtil.isEmpty(types) ? null:CollectionUtil.string2IntegerList(types),realmGuid);
        return success(result);
    }


    /**
     * Moves one member up in its role's sort order; the member is identified by the pair of role
     * guid and member guid.
     */
    @ApiOperation(value = "修改角色成员的排序号，上调")
    @RequestMapping(value = "roleMembers/changeSortUp", method = RequestMethod.POST)
    public String changeRoleMemberSortUp(@ApiParam("角色Guid") @RequestParam String roleGuid,
                                         @ApiParam("成员Guid") @RequestParam String memberGuid) {
        roleSvc.changeRoleMemberSortUp(roleGuid, memberGuid);
        return success();
    }

    /**
     * The downward counterpart of changeSortUp, keyed by the same role guid and member guid pair.
     */
    @ApiOperation(value = "修改角色成员的排序号，下调")
    @RequestMapping(value = "roleMembers/changeSortDown", method = RequestMethod.POST)
    public String changeRoleMemberSortDown(@ApiParam("角色Guid") @RequestParam String roleGuid,
                                           @ApiParam("成员Guid") @RequestParam String memberGuid) {
        roleSvc.changeRoleMemberSortDown(roleGuid, memberGuid);
        return success();
    }

    /**
     * Lists the user members of a single role.
     */
    @ApiOperation(value = "获取角色成员，用户：角色", response = Result.class)
    @RequestMapping(value = "/roleMembers/listMemberUsers", method = RequestMethod.GET)
    public String listUserMembersOfRole(@ApiParam("角色的guid") @RequestParam(name = "roleGuid") String roleGuid) {
        // 1 is the user member type, matching the memberType codes documented on the add endpoint;
        // the single guid is wrapped in a list, and null is passed for the type filter.
        return success(roleSvc.getMembersOfRoleByType(1,Arrays.asList(roleGuid),null));
    }

    /**
     * Lists the role members of a role, using member type 2.
     */
    @ApiOperation(value = "获取角色成员，用户：角色", response = Result.class)
    @RequestMapping(value = "/roleMembers/listMemberRoles", method = RequestMethod.GET)
    public String listRoleMembersOfRole(@ApiParam("角色的guid") @RequestParam(name = "roleGuid") String roleGuid,
                                        @ApiParam("如果查询的是角色，可以通过该参数控制角色类型")@RequestParam(name = "types",required = false) String types) {
        // types is handed to the parser even when the parameter is absent, so the null case is
        // left to CollectionUtil.
        return success(roleSvc.getMembersOfRoleByType(2,Arrays.asList(roleGuid), CollectionUtil.string2IntegerList(types)));
    }

    /**
     * Adds users (memberType 1) or roles (memberType 2), given by guid in the body, to one role.
     */
    @ApiOperation(value = "添加角色成员")
    @RequestMapping(value = "/roleMembers/add{classifid}Members", method = RequestMethod.POST)
    public String addMembersToRole(@ApiParam("角色的guid") @RequestParam String roleGuid,
                                      @ApiParam("成员的类型，memberType=1用户；memberType=2角色") @RequestParam Integer memberType,
                                      @ApiParam("成员的guid，user的guid或者role的guid") @RequestBody Collection<String> memberGuids,
									  CurrentAction currentAction) {
        roleSvc.addMembersToRole(roleGuid, memberType, memberGuids,currentAction);
        return success();
    }

    /**
     * Removes members, users or roles, from one role; no member type is needed because the guids
     * identify them.
     */
    @ApiOperation(value = "删除角色成员", response = Result.class)
    @RequestMapping(value = "/roleMembers/delete{classifid}Members", method = RequestMethod.POST)
    public String deleteMembersFromRole(@ApiParam("角色的guid") @RequestParam String roleGuid,
                                           @ApiParam("角色或者用户的guid") @RequestBody Collection<String> memberGuids,
										   CurrentAction currentAction) {


        // The CurrentAction overload is used only when a login name is present; otherwise the
        // overload without caller information is used.
        if(StringUtil.isNotEmpty(currentAction.getCurrentUserLoginName())){
            roleSvc.deleteMembersFromRole(roleGuid, memberGuids,currentAction);
        }else {
            roleSvc.deleteMembersFromRole(roleGuid, memberGuids);
        }
        return success();
    }

    /**
     * Lists the roles a user or role belongs to, with no role type filter, each copied into a
     * RoleDTO.
     */
    @ApiOperation(value = "获取成员的所属角色")
    @RequestMapping(value = "/roleMembers/listRolesByMember", method = RequestMethod.GET)
    public String listBelongingOfRole(@ApiParam("成员的Guid，可以是用户的guid，也可以是角色的Guid") @RequestParam String memberGuid) {
        return success(BeanHelper.copyProperties(roleMemberDmn.getRoleOfMember(Arrays.asList(memberGuid),null),RoleDTO.class));
    }

    /**
     * Adds one member to several roles; the service takes the role guids first and the member guid
     * last, the reverse of the request order.
     */
    @ApiOperation(value = "添加成员的所属角色")
    @RequestMapping(value = "/roleMembers/addBelongingRoles", method = RequestMethod.POST)
    public String addRolesToMember(@ApiParam("成员的Guid，可以是用户的guid，也可以是角色的Guid") @RequestParam String memberGuid,
                                      @ApiParam("成员的类型，memberType=1用户；memberType=2角色") @RequestParam Integer memberType,
                                      @ApiParam("成员的guid，user的guid或者role的guid") @RequestBody Collection<String> roleGuids,
									  CurrentAction currentAction) {
        roleSvc.addRolesToMember(roleGuids,memberType,memberGuid,currentAction);
        return success();
    }

    /**
     * Removes one member from each of the roles listed in the body.
     */
    @ApiOperation(value = "删除角色成员", response = Result.class)
    @RequestMapping(value = "/roleMembers/deleteBelongingRoles", method = RequestMethod.POST)
    public String deleteRolesFromMember(@ApiParam("成员人员/角色的guid") @RequestParam String memberGuid,
                                        @ApiParam("角色或者用户的guid") @RequestBody Collection<String> roleGuids,
										CurrentAction currentAction) {

        roleSvc.deleteRolesFromMember(roleGuids,memberGuid,currentAction);
        return success();
    }

    /**
     * Pages the roles of a realm that a member could be added to, filtered by type and search
     * text.
     */
    @ApiOperation(value = "获取成员的所属角色")
    @RequestMapping(value = "/roleMembers/prepareBelongingRoles", method = RequestMethod.GET)
    public String getBelongingsPrepare(@ApiParam(value = "页码，从1开始。",required = true)@RequestParam Integer pageIndex,
                                     @ApiParam(value = "页面大小",required = true)@RequestParam Integer pageSize,
                                     @ApiParam("成员的Guid，可以是用户的guid，也可以是角色的Guid")@RequestParam String memberGuid,
                                     @ApiParam("域的Guid")@RequestParam String realmGuid,
                                     @ApiParam("非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。") @RequestParam(required = false) String roleTypes,
                                       @ApiParam(value = "查询内容",required = false)@RequestParam(required = false)String searchContent) {
        // A missing roleTypes becomes an empty list here, not null as in the other type filters,
        // so the service always receives a list.
        return success(roleSvc.prepareBelongings(pageIndex,pageSize,searchContent,realmGuid,memberGuid,
                roleTypes==null? Collections.EMPTY_LIST:CollectionUtil.string2IntegerList(roleTypes)));
    }

	/**
	 * Pages users, excluding organizations, that can be added to a station role within a realm,
	 * optionally filtered by search text.
	 */
	@ApiOperation(value = "添加岗位角色的用户成员的时，列举出可添加的用户，不包括机构",response = OrgUserDTO.class)
	@RequestMapping(value = "/roleMembers/prepareStationsUser",method = RequestMethod.GET)
	public String getRoleStationPrepare(@ApiParam("页码，从1开始。")@RequestParam Integer pageIndex,
										@ApiParam("页面大小")@RequestParam Integer pageSize,
										@ApiParam("域的Guid")@RequestParam String realmGuid,
										@ApiParam("角色Guid")@RequestParam String roleGuid,
										@ApiParam("查询内容")@RequestParam(required = false) String searchContent) {

		return success(roleSvc.getRoleStationPrepare( pageIndex,pageSize,realmGuid,roleGuid,  searchContent ));
	}

    /**
     * Adds users to a station role; unlike addMembersToRole there is no member type and no
     * CurrentAction, since every guid in the body is a user.
     */
    @ApiParam("将人添加到岗位角色中")
    @RequestMapping(value = "/roleMembers/addStationUser", method = RequestMethod.POST)
    public String addUserToStationRole(@ApiParam("角色的guid") @RequestParam String roleGuid,
                                    @ApiParam("用户的Guid")@RequestBody List<String> userGuids) {

        roleSvc.addUserToStationRole(roleGuid, userGuids);
        return success();
    }
    /**
     * Removes entries from a station role, taking the guids from the body.
     */
    @ApiParam("将人添从岗位角色中删除")
    @RequestMapping(value = "/roleMembers/deleteStationUser", method = RequestMethod.POST)
    public String deleteUserofStationRole(@ApiParam("角色的guid") @RequestParam String roleGuid,
                                    @ApiParam("用户机构（岗位）的Guid")@RequestBody List<String> userGuids) {

        roleSvc.deleteUserFromStationRole(roleGuid, userGuids);
        return success();
    }

	/**
	 * Lists the roles linked to one organization.
	 */
	@ApiOperation(value = "获取Org对应关联的角色")
	@RequestMapping(value = "/roles/available",method = RequestMethod.GET)
	public String getAvailableRolesByOrg(@RequestParam String orgGuid){
		return success(roleDmn.listAvailableRolesByOrg(orgGuid));
	}



    /**
     * Returns the calling user's menus, looked up by the login name in CurrentAction.
     */
    @RequestMapping(value = "/u/menus",method = RequestMethod.GET)
    @ApiOperation("用户获取自身的可用菜单")
    public String getAvailableMenusOfUser(CurrentAction currentAction,
										  @ApiParam("应用的Guid，可选，当同一个前端需要获取多个应用菜单的特殊情况时使用，如果不传则默认使用当前应用的guid") @RequestParam(required = false) String appGuid) {

        // When appGuid is omitted the app identity carried by CurrentAction is used, so a frontend
        // normally gets its own app's menus; the remaining constant arguments match the by-guid
        // variant below.
        return success(aceSvc.getResourcesOfUserByLoginName(currentAction.getCurrentUserLoginName(),1,
				Arrays.asList(1),"",0,false,
				appGuid==null?currentAction.getAppIdentity():appGuid, currentAction.getReadOnly()));
    }

    /**
     * Same query as the one above, but the user is chosen by guid and the app guid is required.
     */
    @RequestMapping(value = "/userFuntions/getAvailableMenus",method = RequestMethod.GET)
    @ApiOperation("获取用户的可用菜单")
    public String getAvailableMenusOfUser( @ApiParam("用户的Guid") @RequestParam String userGuid,
										   @ApiParam("应用的Guid") @RequestParam String appGuid,  CurrentAction currentAction) {

        return success(aceSvc.getResourcesOfUserByGuid(userGuid,1,
				Arrays.asList(1),"",0,false,
                appGuid, currentAction.getReadOnly()));
    }


	/**
	 * Differs from getAvailableMenus only in passing null instead of the one-element list, which
	 * by its operation description widens the result from menus to functions and menus.
	 */
	@RequestMapping(method = RequestMethod.GET,value = "/userFuntions/getAvailableFuntions")
	@ApiOperation("获取用户的所有可用功能，包含功能和菜单")
	public String getAvailableFunctionsOfUser(@ApiParam("用户的Guid") @RequestParam String userGuid,
										@ApiParam("应用的Guid") @RequestParam String appGuid,  CurrentAction currentAction) {

        return success(aceSvc.getResourcesOfUserByGuid(userGuid,1,null,"",0,false,appGuid, currentAction.getReadOnly()));
    }

    /**
     * Lists the users who have been granted any function of the given app.
     */
    @RequestMapping(method = RequestMethod.GET,value = "/appUsers/getAssociatedUsers")
    @ApiOperation("通过应用Guid获取对应应用的功能被授予权限的人员")
    public String getUsersAssociatedWithApp( @ApiParam("应用Guid") @RequestParam String appGuid){
        return success(aceSvc.getAuthorizedAppUser (appGuid));
    }

	/**
	 * Lists the roles a user belongs to, restricted to the given role types; types is required
	 * here.
	 */
	@RequestMapping(value = "/userroles/roles/list", method = RequestMethod.GET)
	@ApiOperation("获取用户的所属角色")
	public String listRolesByUserGuid(@ApiParam("用户Guid") @RequestParam String userGuid,
                                      @ApiParam("角色类型") @RequestParam(name = "types") String types) {
        // 1 is the user member type; the type string is parsed to an array and wrapped in a list,
        // and the boolean argument is fixed to false.
        return success(BeanHelper.copyProperties(roleSvc.getRoleOfMemberById(1,
                userGuid,false, Arrays.asList(ArrayUtil.string2IntegerArray(types))),
				RoleDTO.class));
	}

	/**
	 * Lists an app's functions for a role with a selected flag on those already granted; the
	 * caller's read-only flag is forwarded.
	 */
	@RequestMapping(value = "/ace/listRoleAuthz",method = RequestMethod.GET)
	@ApiOperation("通过应用的Guid和角色的Guid获取功能列表，如果角色已经对该功能有权限了，那么就会有一个select被设置为True")
	public String listAuthzOfRole(@ApiParam("应用的Guid") @RequestParam String appGuid,
								   @ApiParam("角色的Guid")@RequestParam String roleGuid, CurrentAction currentAction) {

		return success(aceSvc.listAuthzBySubjectGuid(appGuid,roleGuid,1, currentAction.getReadOnly()));
	}

	/**
	 * Same call shape as listRoleAuthz, with the user guid in the subject position.
	 */
	@RequestMapping(value = "/ace/listUserAuthz",method = RequestMethod.GET)
	@ApiOperation("通过应用的Guid和角色的Guid获取功能列表，如果角色已经对该功能有权限了，那么就会有一个select被设置为True")
	public String listAuthzOfUser(@ApiParam("应用的Guid") @RequestParam String appGuid,
								   @ApiParam("用户的Guid")@RequestParam String userGuid, CurrentAction currentAction) {

		return success(aceSvc.listAuthzBySubjectGuid(appGuid,userGuid,1, currentAction.getReadOnly()));
	}


	/**
	 * For one resource in a realm, lists the subjects of the given type that can be granted it,
	 * marking those already granted.
	 */
	@RequestMapping(value = "/ace/listResourceAuthz",method = RequestMethod.GET)
	@ApiOperation("通过功能获取查询可以授权的对象，那么就会有一个select被设置为True")
	public String listAuthzOfResource(@ApiParam("受管域Guid") @RequestParam String realmGuid,
									  @ApiParam("资源的guid")@RequestParam String resourceGuid,
									  @ApiParam("资源的类型")@RequestParam int resourceType,
									  @ApiParam("授权对象的类型")@RequestParam int subjectType) {
		return success(aceSvc.listAuthzByResource(realmGuid,resourceGuid,resourceType,subjectType));
	}

	/**
	 * Returns, as a tree of users and roles, where a user's permission for one function comes
	 * from.
	 */
	@RequestMapping(value = "/ace/getSubjectByUserFunction",method = RequestMethod.GET)
	@ApiOperation("根据用户获取权限来源，查询的数据是用户和角色的树形结构")
	public String getSubjectByAuth(@ApiParam("用户guid")@RequestParam String userGuid,
								 @ApiParam("功能guid")@RequestParam String functionGuid) {
		return success(aceSvc.getSubjectByAuth(userGuid,functionGuid));
	}

	/**
	 * Sets a role's grants within one app to the resource guids in the body; realmGuid is
	 * optional.
	 */
	@RequestMapping(value = "/ace/authorizeResourcesToRole",method = RequestMethod.POST)
	@ApiOperation("设置角色的功能权限")
	public String authorizeResourcesToRole(CurrentAction currentAction,
										   @ApiParam(required = true,value = "应用的Guid") @RequestParam String appGuid,
										   @ApiParam(required = true,value = "角色的Guid")@RequestParam String roleGuid,
										   @ApiParam(required = true,value = "请求资源类型")@RequestParam int resourceType,
										   @RequestBody @ApiParam(required = true,value = "资源的Guids") List<String> resourceGuids,
                                           @ApiParam("受管域Guid") @RequestParam(required = false) String realmGuid) {
		// Subject type 1 marks the subject as a role, and 2 marks a user in the next handler; both
		// use the overload that takes one subject and many resources.
		return success(aceSvc.authorize(currentAction, appGuid, realmGuid, 1, roleGuid,resourceType,resourceGuids));
	}

	@RequestMapping(value = "/ace/authorizeResourcesToUser",method = RequestMethod.POST)
	@ApiOperation("设置用户的功能权限")
	public String authorizeResourcesToUser(CurrentAction currentAction,
										   @ApiParam(required = true,value = "应用的Guid") @RequestParam String appGuid,
										   @ApiParam(required = true,value = "角色的Guid")@RequestParam String userGuid,
										   @ApiParam(required = true,value = "请求资源类型")@RequestParam int resourceType,
										   @RequestBody @ApiParam(required = true,value = "资源的Guids") List<String> resourceGuids,
                                           @ApiParam("受管域Guid") @RequestParam(required = false) String realmGuid) {
		// Subject type 2 sends the guid to the same authorize overload as a user.
		return success(aceSvc.authorize(currentAction,appGuid,realmGuid, 2, userGuid,resourceType,resourceGuids));
	}

	/**
	 * The reverse direction: grants one resource to many roles, using the authorize overload that
	 * takes a subject list and a single resource guid.
	 */
	@RequestMapping(value = "/ace/authorizeResourceToRoles",method = RequestMethod.POST)
	@ApiOperation("给多个角色设置权限")
	public String authorizeResourceToRoles(CurrentAction currentAction,
										   @ApiParam("受管域Guid") @RequestParam String realmGuid,
										   @ApiParam(required = true,value = "资源的Guid") @RequestParam String resourceGuid,
										   @ApiParam(required = true,value = "请求资源类型")@RequestParam int resourceType,
										   @RequestBody @ApiParam(required = true,value = "授权对象的Guids") List<String> subjectGuids) {
		// 1 is the role subject type here as well.
		return success(aceSvc.authorize(currentAction, realmGuid, 1,subjectGuids,resourceType,resourceGuid));
	}

	@RequestMapping(value = "/ace/authorizeResourceToUsers",method = RequestMethod.POST)
	@ApiOperation("给多个用户设置权限")
	public String authorizeResourceToUsers(CurrentAction currentAction,
										   @ApiParam("受管域Guid") @RequestParam String realmGuid,
										   @ApiParam(required = true,value = "资源的Guid") @RequestParam String resourceGuid,
										   @ApiParam(required = true,value = "请求资源类型")@RequestParam int resourceType,
										   @RequestBody @ApiParam(required = true,value = "授权对象的Guids") List<String> subjectGuids) {
		// 2 is the user subject type, as in authorizeResourcesToUser.
		return success(aceSvc.authorize(currentAction, realmGuid, 2,subjectGuids,resourceType,resourceGuid));
	}

	/**
	 * Returns the organization and user tree of a realm; the second argument is fixed to null and
	 * the third to 1.
	 */
	@RequestMapping(value = "/ace/listUsers",method = RequestMethod.GET)
	@ApiOperation(value = "用户机构树",response = TreeNodeDTO.class)
	public String listOrgUserTree(@ApiParam("域Guid") @RequestParam String realmGuid) {
		return success(accountSvc.listExtOrgTree(realmGuid,null,1));
	}

	@ApiOperation(value = "根据用户的Guid获取用户的可用权限", response = FunctionDTO.class)
	@RequestMapping(value ="/ace/listUserFunctions", method = RequestMethod.GET)
	public String listFunctionsOfUserByGuid(@ApiParam(value = "用户的Guid")@RequestParam String userGuid,
											@ApiParam(value = "应用的Guid")@RequestParam String appGuid) {
        // Uses the seven-argument overload, which takes no read-only flag, and passes the
        // two-element list, unlike the menu and function queries above.
        return success(aceSvc.getResourcesOfUserByGuid(userGuid,1,Arrays.asList(1,2),"",0,false,appGuid));
    }


	/**
	 * Returns every realm ordered by the sortNo property.
	 */
	@RequestMapping(value = "/realms/list", method = RequestMethod.GET)
	@ApiOperation("获取所有的域")
	public String listRealms() {
        return success(realmDmn.findAll(PageUtil.getSort("sortNo")));
    }

	/**
	 * Deletes realms by guid through the authorization service, passing the caller's CurrentAction
	 * along.
	 */
	@RequestMapping(value = "/realms/delete", method = RequestMethod.POST)
	@ApiOperation("批量删除的域")
	public String deleteRealms( @RequestBody List<String> realmGuids,CurrentAction currentAction) {

        authroizationService.deleteRealmByGuid(realmGuids,currentAction);
        return success();
    }

	/**
	 * Add and modify both call saveRealm with the same arguments; the two endpoints differ only in
	 * their URL.
	 */
	@RequestMapping(value = "/realms/add", method = RequestMethod.POST)
	@ApiOperation("添加的域")
	public String addRealm( @RequestBody RealmDTO realmDTO, CurrentAction currentAction) {

        return success(authroizationService.saveRealm(realmDTO,currentAction));
    }

	/**
	 * Same call as /realms/add; the body is passed through unchanged.
	 */
	@RequestMapping(value = "/realms/modify", method = RequestMethod.POST)
	@ApiOperation("修改域")
	public String modifyRealm( @RequestBody RealmDTO realmDTO,CurrentAction currentAction) {

        return success(authroizationService.saveRealm(realmDTO,currentAction));
    }

	/**
	 * Returns the realm as realmDmn gives it, without copying into a DTO.
	 */
	@RequestMapping(value = "/realms/get", method = RequestMethod.GET)
	@ApiOperation("获取域")
	public String getRealm( @ApiParam("域的Guid")@RequestParam String guid) {

        return success(realmDmn.getByGuid(guid));
    }

	/**
	 * Returns the page from realmDmn directly, with no PageUtil conversion, unlike the role and
	 * function pages.
	 */
	@RequestMapping(value = "/realms/page", method = RequestMethod.GET)
	@ApiOperation(value = "分页查询域",response= RealmDTO.class)
	public String getRealmByPage(@ApiParam("页码，从1开始。")@RequestParam Integer pageIndex,
			@ApiParam("查询页面中记录条数")@RequestParam Integer pageSize) {
        return success(realmDmn.pageAll(pageIndex, pageSize));
    }

    /**
     * The fixed 1 passed with the realm guid selects the kind of organization returned, which this
     * operation's description says are units.
     */
    @RequestMapping(value = "/realmOrgs/listUnits", method = RequestMethod.GET)
    @ApiOperation(value = "查询域的所属机构，现在查询出来的结果是单位",response= RealmDTO.class)
    public String listOrgsByRealm(@ApiParam("域的Guid")@RequestParam String realmGuid) {

        return success(authroizationService.getOrgsByRealm( realmGuid,1));
    }

    @RequestMapping(value = "/realmManagers/listUsers", method = RequestMethod.GET)
    @ApiOperation(value = "查询域的已有管理员，现在查询出来的结果是用户",response= UserDTO.class)
    public String listRealmManager(@ApiParam("域的Guid")@RequestParam(name = "realmGuid") String realmGuid) {
        // Lists the users already managing the realm.
        return success(realmManagerDmn.getRealmManagers(realmGuid));
    }

    @RequestMapping(value = "/realmManagers/prepareUsers", method = RequestMethod.GET)
    @ApiOperation(value = "查询域可以被设置为域管理员的用户，现在查询出来的结果是用户",response= UserDTO.class)
    public String getRealmManagerPrepare( @ApiParam("页码") @RequestParam Integer pageIndex,
                                         @ApiParam("页面大小") @RequestParam Integer pageSize,
                                         @ApiParam("用户搜索关键字")@RequestParam(required = false)String searchContent,
                                         @ApiParam("域的Guid")@RequestParam String realmGuid) {
        // Pages users who could become managers of the realm; the service takes realmGuid before
        // searchContent, the reverse of the request order.
        return success(realmManagerDmn.getRealmManagerPrepare( pageIndex, pageSize,realmGuid,searchContent));
    }

    /**
     * Adds each user in the body as a manager of the realm.
     */
    @RequestMapping(value = "/realmManagers/add", method = RequestMethod.POST)
    @ApiOperation(value = "添加域管理员")
    public String addRealmManager(@ApiParam("域的guid") @RequestParam String realmGuid,
                                 @ApiParam("用户标识数组")@RequestBody List<String> userGuids) {

	    realmManagerDmn.add(realmGuid,userGuids);
        return success();
    }

    /**
     * Removes each user in the body from the realm's managers.
     */
    @RequestMapping(value = "/realmManagers/delete", method = RequestMethod.POST)
    @ApiOperation(value = "删除域的管理员")
    public String deleteRealmManager(@ApiParam("域的guid") @RequestParam String realmGuid,
                                  @ApiParam("用户标识数组")@RequestBody List<String> userGuids) {

	    realmManagerDmn.delete(realmGuid,userGuids);
        return success();
    }

    /**
     * Lists the apps the calling user can manage; userSubjectGuid is optional and is forwarded
     * unchanged, null included.
     */
    @RequestMapping(value = "/u/apps", method = RequestMethod.GET)
    @ApiOperation(value = "查询用户能够管理的应用", response = App.class)
    public String getUserApp( CurrentAction currentAction,
							  @ApiParam("被授权对象，一般是不需要的，但是在用户授权的时候要区分是否为用户，如果是机构则不许授权。") @RequestParam(required = false)String userSubjectGuid) {
        return success(appManagerDmn.getAppByUserLoginName(currentAction.getCurrentUserLoginName(),userSubjectGuid));
    }

	/**
	 * Returns the metadata a realm add or edit form needs.
	 */
	@RequestMapping(value = "/realms/prepare", method = RequestMethod.GET)
	@ApiOperation("添加、修改域的元数据获取")
	public String prepareRealm() {

        return success(realmDmn.prepare());
    }

    /**
     * The operation endpoints are keyed by HTTP method on /operations and /operations/{guid}
     * instead of separate verb paths.
     */
    @RequestMapping(value = "/operations", method = RequestMethod.GET)
	@ApiOperation("获取公共操作")
	public String getOperations() {

        return success(operationDmn.findAll());
    }

    /**
     * Creates an operation from the body through the authorization service's saveOperation.
     */
    @RequestMapping(value = "/operations", method = RequestMethod.POST)
	@ApiOperation("添加的操作")
	public String addOperation( @RequestBody OperationDTO operationDTO) {

        return success(authroizationService.saveOperation(operationDTO));
    }

    /**
     * Updates an operation, identified by the path guid, through the same saveOperation used for
     * creation.
     */
    @RequestMapping(value = "/operations/{guid}", method = RequestMethod.PUT)
	@ApiOperation("修改操作")
	public String modifyOperation(@PathVariable String guid, @RequestBody OperationDTO operationDTO) {

        // The path guid overwrites any guid in the body, so the URL decides which operation is
        // saved.
        operationDTO.setGuid(guid);
        return success(authroizationService.saveOperation(operationDTO));
    }

    @RequestMapping(value = "/operations/{guid}", method = RequestMethod.GET)
	@ApiOperation("获取操作")
	public String getOperation(@PathVariable String guid) {

        return success(operationDmn.getByGuid(guid));
    }

    /**
     * Deletes a single operation by its path guid.
     */
    @RequestMapping(value = "/operations/{guid}", method = RequestMethod.DELETE)
	@ApiOperation("删除操作")
	public String deleteOperation(@PathVariable String guid) {

        operationDmn.deleteByGuid(guid);
        return success();
    }

    /**
     * Returns the page from operationDmn directly.
     */
    @RequestMapping(value = "/operations/page", method = RequestMethod.GET)
	@ApiOperation(value = "分页查询操作")
	public String getOperationByPage(@ApiParam("页码，从1开始。")@RequestParam Integer pageIndex,
			@ApiParam("查询页面中记录条数")@RequestParam Integer pageSize) {

        return success(operationDmn.pageAll( pageIndex, pageSize));
    }

    @RequestMapping(value = "/operations/prepare", method = RequestMethod.GET)
	@ApiOperation("添加、修改操作的元数据获取")
	public String prepareOperation() {

        // Uses the two-argument success overload, as prepareFunction does.
        return success(operationDmn.prepare(),true);
    }

    /**
     * Returns functions that belong to no app, copied into FunctionDTOs.
     */
    @RequestMapping(value = "/functions", method = RequestMethod.GET)
	@ApiOperation("获取公共的功能")
	public String getFunctions() {
        return success(BeanHelper.copyProperties(functionDmn.getFunctionWithoutApp(),FunctionDTO.class));
    }

	/**
	 * Returns the functions of one app, each copied into a FunctionDTO.
	 */
	@RequestMapping(value = "/functions/list", method = RequestMethod.GET)
	@ApiOperation("通过App获取功能")
	public String listFunctionsByRealm(@RequestParam @ApiParam("应用的Guid") String appGuid) {
		return success(BeanHelper.copyProperties(functionDmn.getByAppGuid(appGuid),FunctionDTO.class));
	}

    /**
     * Creates a function through the authorization service.
     */
    @RequestMapping(value = "/functions/add", method = RequestMethod.POST)
	@ApiOperation("添加的功能")
	public String addFunctionWithRealm(@ApiParam("app的Guid") @RequestParam(required = false)String appGuid, @RequestBody FunctionDTO functionDTO) {
		// A non-blank appGuid parameter overwrites the body's app guid; a missing, empty or
		// whitespace-only value leaves the body's own value.
		if(StringUtils.isNotBlank(appGuid)){
			functionDTO.setAppGuid( appGuid);
		}
        return success(authroizationService.addFunction(functionDTO));
    }

    /**
     * Saves changes to a function and copies the service's result into a FunctionDTO.
     */
    @RequestMapping(value = "/functions/modify", method = RequestMethod.POST)
	@ApiOperation("修改功能")
	public String modifyFunction( @RequestBody FunctionDTO functionDTO) {

        return success(BeanHelper.copyProperties(authroizationService.modifyFunction(functionDTO),FunctionDTO.class));
    }

    /**
     * Deletes every function whose guid is in the body list.
     */
    @RequestMapping(value = "/functions/delete", method = RequestMethod.POST)
	@ApiOperation("删除功能")
	public String deleteFunction(@ApiParam("功能标识数组") @RequestBody List<String> functionGuids) {

	    functionDmn.delete(functionGuids);
        return success();
    }

    /**
     * Returns the descendants of parentGuid down to childrenLevel levels, including the parent
     * itself when containSelf is true; the fourth argument is fixed to null.
     */
    @RequestMapping(value = "/functions/listChildren", method = RequestMethod.GET)
	@ApiOperation("获取功能children")
	public String functionChildren(@RequestParam(required = false) @ApiParam("功能父级GUid") String parentGuid,
								   @RequestParam @ApiParam("查询下级的级别") int childrenLevel,
								   @RequestParam @ApiParam("是否包含本身") Boolean containSelf) {

        return success(authroizationService.getFunctionChildren(parentGuid,childrenLevel,containSelf,null));
    }

    /**
     * Returns the function as functionDmn gives it, without DTO copying.
     */
    @RequestMapping(value = "/functions/get", method = RequestMethod.GET)
	@ApiOperation("获取功能")
	public String getFunction(@ApiParam("功能Guid") @RequestParam String guid) {

        return success(functionDmn.getByGuid(guid));
    }

    @RequestMapping(value = "/functions/page", method = RequestMethod.GET)
	@ApiOperation("分页查询功能")
	public String getFunctionByPage(@ApiParam("页码，从1开始。")@RequestParam Integer pageIndex,
			@ApiParam("查询页面中记录条数")@RequestParam Integer pageSize) {

        // Each page element is converted to FunctionDTO.
        return success(PageUtil.convertPage(functionDmn.pageAll( pageIndex, pageSize),FunctionDTO.class));
    }

    /**
     * Builds the metadata for a function form; all three guids are optional and forwarded as
     * given.
     */
    @RequestMapping(value = "/functions/prepare", method = RequestMethod.GET)
	@ApiOperation("添加、修改功能的元数据获取")
	public String prepareFunction(@ApiParam("应用Guid") @RequestParam(required = false)String appGuid,
								  @ApiParam("非必须，如果为空代表获取所有的功能元数据，如果传入了一个FunctionGuid，代表获取非对应的功能下面的其余Function") @RequestParam(required = false) String functionGuid,
								  @ApiParam("应用默认的父级功能的Guid") @RequestParam(required = false) String parentGuid
	) {
        return success(authroizationService.prepareFunction(appGuid,functionGuid,parentGuid),true);
    }

	/**
	 * The request body is bound straight to the JPA AppEntity type rather than to a DTO, and the
	 * caller's CurrentAction is passed with it.
	 */
	@ApiOperation("应用添加")
	@RequestMapping(value = "/apps/add", method = RequestMethod.POST)
	public String addApp(@ApiParam("应用的添加对象序列化字符串") @RequestBody AppEntity app, CurrentAction currentAction) {
		return success(appDmn.add(app,currentAction));
	}

	/**
	 * Same body binding as add; appDmn.modify receives the entity and the caller's CurrentAction.
	 */
	@ApiOperation(value = "应用修改",response= Result.class)
	@RequestMapping(value = "/apps/modify", method = RequestMethod.POST)
	public String updateApp(@ApiParam("应用的修改对象序列化字符串") @RequestBody AppEntity app,CurrentAction currentAction) {

		return success(appDmn.modify(app,currentAction));
	}

	/**
	 * Deletes apps through the authorization service rather than appDmn.
	 */
	@ApiOperation(value = "应用删除",response= Result.class)
	@RequestMapping(value = "/apps/delete", method = RequestMethod.POST)
	public String deleteApp( @ApiParam("guid")@RequestBody List<String> guids,CurrentAction currentAction) {
		authroizationService.deleteAppByGuids(guids,currentAction);
		return success();
	}

	@ApiOperation("查询应用信息")
	@RequestMapping(value = "/apps/get", method = RequestMethod.GET)
	public String getAppInfo(@ApiParam("应用的guid")@RequestParam String guid) {

		// Returns the app loaded by guid.
		return success(appDmn.loadByGuid(guid));
	}

	@ApiOperation("获取应用列表")
	@RequestMapping(value = "/apps/list", method = RequestMethod.GET)
	public String listAllApps() {

		// Returns all apps, copied into AppDTOs.
		return success(BeanHelper.copyProperties(appDmn.findAll(),AppDTO.class));
	}

	/**
	 * Returns an empty string as its result.
	 */
	@ApiOperation("获取应用列表")
	@RequestMapping(value = "/apps/prepare", method = RequestMethod.GET)
	public String prepareApps() {

		return success("");
	}

    @RequestMapping(value = "/appManagers/list", method = RequestMethod.GET)
    @ApiOperation(value = "查询应用的已有管理员，现在查询出来的结果是用户",response= UserDTO.class)
    public String listAppManager(@RequestParam String appGuid) {
        // Lists the users already managing the app.
        return success(appManagerDmn.getAppManagers(appGuid));
    }

    @RequestMapping(value = "/appManagers/prepare", method = RequestMethod.GET)
    @ApiOperation(value = "查询应用可以被设置为应用管理员的用户，现在查询出来的结果是用户",response= UserDTO.class)
    public String getAppManagerPrepare( @ApiParam("页码") @RequestParam Integer pageIndex,
                                           @ApiParam("页面大小") @RequestParam Integer pageSize,
                                           @ApiParam("用户搜索关键字")@RequestParam(required = false)String searchContent,
                                           @ApiParam("应用Guid")@RequestParam String appGuid) {
        // Pages users who could become managers of the app, with appGuid passed before
        // searchContent.
        return success(appManagerDmn.getAppManagerPrepare(pageIndex, pageSize,appGuid,searchContent));
    }

    /**
     * Adds each user in the body as a manager of the app.
     */
    @RequestMapping(value = "/appManagers/add", method = RequestMethod.POST)
    @ApiOperation(value = "添加应用管理员")
    public String addAppManager(@ApiParam("应用的guid") @RequestParam String appGuid,
                                   @ApiParam("用户标识数组")@RequestBody List<String> userGuids) {

	    appManagerDmn.add(appGuid,userGuids);
        return success();
    }

    /**
     * Removes each user in the body from the app's managers.
     */
    @RequestMapping(value = "/appManagers/delete", method = RequestMethod.POST)
    @ApiOperation(value = "删除应用的管理员")
    public String deleteAppManager(@ApiParam("应用的guid") @RequestParam String appGuid,
                                  @ApiParam("用户标识数组")@RequestBody List<String> userGuids) {

	    appManagerDmn.delete(appGuid,userGuids);
        return success();
    }


	/**
	 * Returns every resource available to the calling user, looked up by login name.
	 */
	@RequestMapping(value="/u/pagePermissions",method=RequestMethod.GET)
	@ApiOperation("获取当前登录用户的所有资源信息")
	public String getUserResources( CurrentAction currentAction){
		return success(aceSvc.getUserResources(currentAction.getCurrentUserLoginName()));
	}

	/**
	 * Adds the functions in the body to the calling user's shortcuts; the whole CurrentAction is
	 * passed, not just the login name.
	 */
	@RequestMapping(value = "/u/shortcutAdd", method = RequestMethod.POST)
	@ApiOperation("添加用户快捷菜单")
	public String adduserShortcut( CurrentAction currentAction, @ApiParam("快捷功能对象") @RequestBody List<String> funcGuids) {
		return success(userShortcutSvc.adduserShortcut(currentAction,funcGuids));
	}

	/**
	 * Pages the functions the calling user could add as shortcuts.
	 */
	@RequestMapping(value = "/u/shortcutAddPrepare", method = RequestMethod.GET)
	@ApiOperation("显示可选快捷功能")
	public String shorcutAddPrepare( CurrentAction currentAction,
			@ApiParam(value = "页码，从1开始。",required = true)@RequestParam Integer pageIndex,
			@ApiParam(value = "页面大小",required = true)@RequestParam Integer pageSize) {
		return success(userShortcutSvc.addPrepare(currentAction,pageIndex,pageSize));
	}

	/**
	 * Despite sharing its name with the add handler, this overload deletes shortcuts by guid and
	 * takes no CurrentAction.
	 */
	@RequestMapping(value = "/u/shortcutDelete", method = RequestMethod.POST)
	@ApiOperation("删除用户快捷菜单")
	public String adduserShortcut(@ApiParam("快捷功能的guid") @RequestBody List<String> guids) {
		userShortcutSvc.deleteuserShortcut(guids);
		return success();
	}

	/**
	 * Moves one shortcut up in its sort order, identified only by its own guid.
	 */
	@RequestMapping(value = "/u/shortcutChangeSortUp", method = RequestMethod.POST)
	@ApiOperation("上调用户快捷菜单排序")
	public String changeShorcutSortUp(@ApiParam("快捷功能的guid") @RequestParam String guid) {
		userShortcutDmn.changeShorcutSortUp(guid);
		return success();
	}

	/**
	 * Moves one shortcut down in its sort order, identified only by its own guid.
	 */
	@RequestMapping(value = "/u/shortcutChangeSortDown", method = RequestMethod.POST)
	@ApiOperation("下调用户快捷菜单排序")
	public String changeShorcutSortDown(@ApiParam("快捷功能的guid") @RequestParam String guid) {
		userShortcutDmn.changeShorcutSortDown(guid);
		return success();
	}

	/**
	 * Saves the edited shortcut from the body.
	 */
	@RequestMapping(value = "/u/shortcutModify", method = RequestMethod.POST)
	@ApiOperation("修改用户快捷菜单排序号")
	public String modifyuserShortcut(@ApiParam("快捷功能的guid") @RequestBody UserShortcutDTO userShortcutDTO) {
		userShortcutDmn.modifyuserShortcut(userShortcutDTO);
		return success();
	}

	/**
	 * Returns the current data of one shortcut for its edit form.
	 */
	@RequestMapping(value = "/u/shortcutModifyParpare", method = RequestMethod.GET)
	@ApiOperation("准备修改用户快捷菜单数据")
	public String modifyuserShortcutParpare(@ApiParam("快捷功能的guid") @RequestParam String guid) {
		return success(userShortcutDmn.modifyuserShortcutParpare(guid));
	}

	/**
	 * Lists the shortcuts the calling user already has, looked up by login name.
	 */
	@RequestMapping(value = "/u/listUserShortcut", method = RequestMethod.GET)
	@ApiOperation("获取用户已拥有的快捷菜单")
	public String hasuserShortcut( CurrentAction currentAction) {
		return success(userShortcutSvc.hasuserShortcut(currentAction.getCurrentUserLoginName()));
	}


}
