/*
 * Manages each user's list of shortcut menu functions: adding, deleting, listing, and offering
 * candidates to add. Adding goes through saveuserShortcut, which fills the shortcut's name from
 * its function and then rejects any function already among the user's shortcuts, any outside the
 * list getSecondMenu builds, and any missing from the user's resource set from aceSvc. Only then
 * does it copy the shortcut to an entity and save it. getSecondMenu supplies the menu list for
 * both that check and addPrepare, which pages the permitted menus the user has not yet added.
 * hasuserShortcutfun turns the stored shortcuts, ordered by sortNo, into function objects, which
 * getuserShortcutRes filters by permission and caps at eight.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.filter.AbstractFilter;
import com.melnelor.bdf.base.common.filter.Filter;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.authorization.api.AceSvc;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.api.UserShortcut;
import com.melnelor.dasc.authorization.api.UserShortcutDTO;
import com.melnelor.dasc.authorization.api.UserShortcutDmn;
import com.melnelor.dasc.authorization.api.UserShortcutSvc;
import com.melnelor.dasc.authorization.impl.jpa.FunctionEntity;
import com.melnelor.dasc.authorization.impl.jpa.FunctionRepo;
import com.melnelor.dasc.authorization.impl.jpa.UserShortcutEntity;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.Resource;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class UserShortcutSvcImpl implements UserShortcutSvc{
    @Autowired
    UserShortcutDmn userShortcutDmn;
    @Autowired
    FunctionDmn functionDmn;
    @Autowired
    AceSvc aceSvc;
    @Autowired
    UserDmn userDmn;
    @Autowired
    FunctionRepo functionRepo;

    @Override
    public List<UserShortcut> adduserShortcut(CurrentAction currentAction,List<String> funcGuids) {
        // A null list gives null, while an empty list gives an empty result list.
        if(funcGuids==null){
            return null;
        }
        // The current action's login name decides whose shortcuts these are, and that user's guid
        // owns every new row.
        User user=userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
        List<UserShortcut> userShortcuts=new ArrayList<UserShortcut>();
        for (String funcGuid : funcGuids) {
            UserShortcut userShortcut=new UserShortcutDTO();
            userShortcut.setUserGuid(user.getGuid());
            userShortcut.setFunctionGuid(funcGuid);
            // New shortcuts get sort number 9999, so sorting by sortNo places them after entries
            // with smaller numbers.
            userShortcut.setSortNo(9999);
            // Each guid goes through the full checks in saveuserShortcut; the first failing guid
            // throws and ends the loop, after earlier guids have already been passed to save.
            userShortcuts.add(saveuserShortcut(userShortcut, user.getGuid(),currentAction.getReadOnly()));
        }
        return userShortcuts;
    }

    @Override
    public UserShortcut saveuserShortcut(UserShortcut userShortcut,String userGuid, boolean readOnly) {
    	// The duplicate and permission checks below apply to the user with this guid, not to the
    	// userGuid stored on the shortcut.
    	User user=userDmn.loadByGuid(userGuid);
    	String [] requiredFields = {"userGuid", "functionGuid"};
		// Both userGuid and functionGuid must be set before the lookups below use the function
		// guid.
		BeanHelper.checkNullable(userShortcut,requiredFields,"无法添加新的快捷菜单，因为没有为它指定字段[{0}]的值。");
		Function func=functionDmn.loadByGuid(userShortcut.getFunctionGuid());
		//用功能名称填充name字段
		userShortcut.setName(func.getName());
		//检查是否已经存在
		List<Function> alreadyList=hasuserShortcutfun(user.getLoginName());
		// hasuserShortcutfun returns null only when the stored shortcut query returns null.
		if(alreadyList!=null) {
			for (Function function : alreadyList) {
				if(function.getGuid().equals(userShortcut.getFunctionGuid())) {
					throw new BusinessException("该用户已拥有该快捷功能");
				}
			}
		}
		//判断userShortcut.getFunctionGuid()是否在所有二级菜单功能中
		List<Function> secondMenus=getSecondMenu();
		// For example, if getSecondMenu yields guids A and B and the shortcut names C, ifExist
		// stays false and the save is rejected.
		boolean ifExist=false;
		for (Function function : secondMenus) {
			if(function.getGuid().equals(userShortcut.getFunctionGuid())) {
				ifExist=true;
				break;
			}
		}
		if(!ifExist) {
			throw new BusinessException("该快捷功能不存在");
		}
		//检查是否有权限
		boolean ace=false;
		// The guids of these resources are the functions the user is allowed to use, for the given
		// read-only flag.
		Set<Resource> resources=aceSvc.getResourcesOfUser(user, 1, Arrays.asList(1), "", 0, false, AceSvcImpl.DASC_APP_GUID, readOnly);
		for (Resource it:resources) {
				if(it.getGuid().equals(userShortcut.getFunctionGuid())) {
					ace=true;
					break;
				}
		}
		if(!ace) {
			throw new BusinessException("当前用户没有添加该快捷功能的权限");
		}
    	
    	// The copied entity carries the name filled in from the function above.
    	UserShortcutEntity userShortcutEntity =BeanHelper.copyProperties(userShortcut,UserShortcutEntity.class);
    	
        return userShortcutDmn.save(userShortcutEntity);
    }

    @Override
    public void deleteuserShortcut(List<String> guids) {
        userShortcutDmn.deleteByGuids(guids);
    }

	@Override
	public Page<Function> addPrepare(CurrentAction currentAction,Integer pageIndex, Integer pageSize) {
		// Collects the guids of the resources the current user may use, with the same arguments as
		// the permission check in saveuserShortcut.
		Set<Resource> resources=aceSvc.getResourcesOfUser(userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName()), 1, Arrays.asList(1), "", 0, false, AceSvcImpl.DASC_APP_GUID, currentAction.getReadOnly());
		List<String> aceGuids=new ArrayList<String>();
		for (Resource resource : resources) {
			aceGuids.add(resource.getGuid());
		}
		if(aceGuids==null) {
			return null;
		}
		//获取到所有二级功能菜单
		List<Function> allSecondMenus=getSecondMenu();
		//在所有二级菜单当中去除没有ACE权限的
		for (int i = allSecondMenus.size()-1; i >=0; i--) {
			String guid=allSecondMenus.get(i).getGuid();
			if(!aceGuids.contains(guid)) {
				// The entry is removed by equality with the function functionRepo loads for that
				// guid, not by its index.
				allSecondMenus.remove(functionRepo.findByGuid(guid));
			}
		}
		//获取到已经添加的快捷功能
		List<UserShortcut> alreadylists=userShortcutDmn.findByUserGuid(userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName()).getGuid(),PageUtil.getSort( "sortNo" ));
		//再去除已经添加的快捷功能
		List<String> alreadyListGuids=new ArrayList<String>();
		// The function guids the user already has are collected so those menus are no longer
		// offered.
		for (UserShortcut userShortcut : alreadylists) {
			alreadyListGuids.add(userShortcut.getFunctionGuid());
		}
		for (int i = allSecondMenus.size()-1; i >=0; i--) {
			String guid=allSecondMenus.get(i).getGuid();
			if(alreadyListGuids.contains(guid)) {
				allSecondMenus.remove(functionRepo.findByGuid(guid));
			}
		}
		
    	List<Function> functionList = allSecondMenus;
		Pageable pageable = PageUtil.getPageRequest( pageIndex, pageSize);
		// The total is taken before sublisting, so with 23 candidates and page size 10 each page
		// holds at most 10 entries while the total still reads 23.
		int size = functionList.size();
		functionList = BeanUtil.getSubList( functionList, pageable.getPageNumber(), pageable.getPageSize() );
		return new PageImpl( functionList, pageable, size );
	}
	
	@Override
	public List<Function> hasuserShortcutfun(String loginName) {
		String userGuid=userDmn.loadUserByLoginName(loginName).getGuid();
		List<UserShortcut> lists=hasuserShortcut(loginName);
		if(lists==null) {
			return null;
		}
		List<String> functionGuids=new ArrayList<String>();
		for (UserShortcut userShortcut : lists) {
			functionGuids.add(userShortcut.getFunctionGuid());
		}
		List<Function> functions=new ArrayList<Function>();
		for (String guid : functionGuids) {
			// A new FunctionEntity receives the copied fields, so setting sortNo and parentGuid on
			// it leaves func unchanged.
			Function function = new FunctionEntity();
			Function func=functionDmn.loadByGuid(guid);
			BeanHelper.copyProperties(func, function);
			// Each result carries the user's own sort number from the shortcut row, and the list
			// keeps the sortNo order from hasuserShortcut.
			function.setSortNo(userShortcutDmn.findByUserGuidAndFunctionGuid(userGuid, guid).getSortNo());
			// Every returned function gets the same fixed parent guid.
			function.setParentGuid("245633d5-f7cb-4a87-b24a-5913f7eb240d");
			functions.add(function);
		}
		return functions;
	}


	@Override
	public List<UserShortcut> hasuserShortcut(String loginName) {
		String userGuid=userDmn.loadUserByLoginName(loginName).getGuid();
		// The user's rows come sorted by sortNo, which later fixes the order of functions and
		// which eight getuserShortcutRes keeps.
		List<UserShortcut> lists=userShortcutDmn.findByUserGuid(userGuid, PageUtil.getSort( "sortNo" ));
		if(lists==null) {
			return null;
		}
		return lists;
	}
	@Override
	public  List<Function> getSecondMenu(){
		List<Function> functionList = new ArrayList<>();
		List<Function> fFunctions = new ArrayList<>();
    	//先根据顶级菜单获取到全部二级菜单，然后，顶级菜单+二级菜单，再根据sortNo
    	List<Function> sFunctions = new ArrayList<>();
    	Filter sMenuFilter=new AbstractFilter<Tree<Function, String>>() {
			
			@Override
			public boolean accept(Tree<Function, String> node) {
				Function function=node.getData();
				// Keeps menu functions (internal type 1) of this app guid that have a parent.
				if(AceSvcImpl.DASC_APP_GUID.equals(function.getAppGuid())&&function.getInternalType()==1&&!StringUtil.isBlank(function.getParentGuid())) {
					return true;
				}else {
					return false;
				}
			}
		};
		// The whole function tree is filtered, and toDatas flattens the kept nodes into a list.
		Tree<Function, String> sMenuTree=functionDmn.TreeAllFunction().filter(sMenuFilter);
		sFunctions=sMenuTree.toDatas();
    	//获取到所有顶级菜单
    	Filter fMenuFilter=new AbstractFilter<Tree<Function, String>>() {
			
			@Override
			public boolean accept(Tree<Function, String> node) {
				Function function=node.getData();
				// Keeps menu functions of this app guid with a blank parent, i.e. the top-level
				// menus.
				if(StringUtil.isBlank(function.getParentGuid())
						&&AceSvcImpl.DASC_APP_GUID.equals(function.getAppGuid())&&function.getInternalType()==1) {
					return true;
				}else {
					return false;
				}
			}
		};
		Tree<Function, String> fMenuTree=functionDmn.TreeAllFunction().filter(fMenuFilter);
		fFunctions= fMenuTree.toDatas();
    	//先进行排序，
    	Collections.sort(fFunctions, getSortor());
    	List<Function> functions=new ArrayList<Function>();
    	for (Function function : fFunctions) {
    		// functionList is reused for every top-level menu, so it must be cleared or earlier
    		// groups would repeat.
    		functionList.clear();
			for (Function function1 : sFunctions) {
				// Only functions whose parent is a top-level menu are grouped; a function whose
				// parent is itself a child matches no top-level guid and is left out.
				if(function1.getParentGuid().equals(function.getGuid())) {
					functionList.add(function1);
				}
			}
			Collections.sort(functionList, getSortor());
			functions.addAll(functionList);
		}
    	return functions;
	}
	
	@Override
	public List<Function>  getuserShortcutRes(String userGuid,boolean readOnly) {
		// Starts from the user's shortcuts as functions, already in sortNo order.
		List<Function> userShortcutFuncs=hasuserShortcutfun(userDmn.loadByGuid(userGuid).getLoginName());
		Set<Resource> resources=aceSvc.getResourcesOfUser(userDmn.loadUserByLoginName(userDmn.loadByGuid(userGuid).getLoginName()), 1, Arrays.asList(1), "", 0, false, AceSvcImpl.DASC_APP_GUID, readOnly);
		List<String> aceGuids=new ArrayList<String>();
		for (Resource resource : resources) {
			aceGuids.add(resource.getGuid());
		}
    	// Drops shortcuts whose function is no longer among the user's permitted resources, which
    	// can happen after rights change.
    	for(int i=userShortcutFuncs.size()-1;i>=0;i--) {
    		String guid=userShortcutFuncs.get(i).getGuid();
    		if(!aceGuids.contains(guid)) {
    			userShortcutFuncs.remove(userShortcutFuncs.get(i));
    		}
    	}
    	// At most eight are returned; for example, ten permitted shortcuts give the first eight by
    	// sort number.
    	if(userShortcutFuncs.size()<=8) {
    		return userShortcutFuncs;
    	}else {
    		return userShortcutFuncs.subList(0, 8);
    	}
	}
	
	private Comparator<Function> getSortor(){
        return new Comparator<Function>() {

            @Override
            public int compare(Function o1, Function o2) {
                // A null sort number counts as 0, so such entries sort ahead of positive ones in
                // the ascending order.
                int numO1 = o1.getSortNo() == null ? 0:o1.getSortNo();
                int num02 = o2.getSortNo() == null ? 0 : o2.getSortNo();
                return numO1 - num02;
            }
        };
    }
	

}
