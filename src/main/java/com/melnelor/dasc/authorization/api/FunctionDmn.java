package com.melnelor.dasc.authorization.api;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.authorization.impl.jpa.FunctionEntity;
import com.melnelor.dcc.security.api.authorization.Function;

import java.util.Collection;
import java.util.List;

/**
 * Domain service for functions (menus), keyed by Integer id and also addressed by guid strings.
 */
public interface FunctionDmn extends GenericDmn<FunctionEntity, Integer> {

	/**
	 * 同步菜单列表，去掉下面没有对应实体类的记录
	 */
	String prepare();

	/**
	 * 与相同名称的其他菜单增加可维护控制
	 *
	 * @param name
	 * @param guid
	 * @return
	 */
	int countByNameAndGuidNot(String name, String guid);

	/**
	 * 根据url获取菜单
	 *
	 * @param url
	 * @return
	 */
	Function getByUrl(String url);

	/**
	 * 根据应用的guid获取所有菜单
	 *
	 * @param appGuid
	 * @return
	 */
	List<Function> getByAppGuid(String appGuid);

	/**
	 * 根据应用的guid获取所有菜单
	 *
	 * @param appGuids
	 * @return
	 */
	List<Function> getByAppGuidIn(List<String> appGuids);

	/**
	 * 未关联应用的功能
	 *
	 * @return
	 */
	List<Function> getFunctionWithoutApp();

	/**
	 * 应用数据条数
	 *
	 * @return
	 */
	int countByAppGuid(String appGuid);

	/**
	 * 添加功能
	 *
	 * @param function
	 * @return
	 */
	Function add(Function function);

	/**
	 * 修改功能
	 *
	 * @param function
	 * @return
	 */
	Function modify(Function function);

	/**
	 * 删除功能
	 *
	 * @param function
	 */
	void delete(Function function);

	/**
	 * 根据guid批量删除功能
	 *
	 * @param guids
	 */
	void delete(List<String> guids);

	/**
	 * Deletes a single function by its guid, alongside the delete overloads for an entity and a
	 * guid list.
	 */
	void delete(String guid);

	/**
	 * 根据guid和app查找对应的function
	 */
	List<Function> getByGuidInAndAppGuid(List<String> guids, String appGuid);

	/**
	 * Searches functions by a keyword.
	 */
	List<Function> search(String keyword);
	
	/**
	 * Looks up functions matching any of the given prefixes.
	 */
	List<Function> getByPrefixes(Collection<String> prefixes);

	/**
	 * Returns an app's functions, with readOnly only the read-only ones.
	 */
	List<Function> getByAppGuid(String appGuid, boolean readOnly);
	
	/**
	 * 构建所有菜单树
	 * @return
	 */
	Tree<Function, String> TreeAllFunction();
}
