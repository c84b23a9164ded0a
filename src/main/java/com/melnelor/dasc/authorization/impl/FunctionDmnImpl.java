/*
 * Manages stored authorization functions. It saves, looks up, searches and deletes FunctionEntity
 * records through FunctionRepo and the inherited GenericDmnImpl helpers, and for prefix matching
 * it builds a query at run time and runs it with GenericDao. Each add, modify and delete publishes
 * a generic authorizable-resource event keyed by the function's guid, followed by a
 * function-specific event carrying the function. Lookups by application return results ordered by
 * sortNo ascending. The full function list is also cached as a Tree in "treeAllFunctionCache",
 * which deleting a list of guids clears.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.authorization.api.FunctionAddedEvent;
import com.melnelor.dasc.authorization.api.FunctionChangedEvent;
import com.melnelor.dasc.authorization.api.FunctionDeletedEvent;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.impl.jpa.FunctionEntity;
import com.melnelor.dasc.authorization.impl.jpa.FunctionRepo;
import com.melnelor.dasc.restaurant.tracer.CheckPoint;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dasc.util.CollectionUtil;
import com.melnelor.dcc.security.api.authorization.AuthorizableResourceDeletedEvent;
import com.melnelor.dcc.security.api.authorization.AuthorizableResourceModifiedEvent;
import com.melnelor.dcc.security.api.authorization.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
public class FunctionDmnImpl extends GenericDmnImpl<FunctionEntity, Integer> implements FunctionDmn {

    @Resource
    FunctionDmn self;

    @Resource
    FunctionRepo functionRepo;
    @Resource
    GenericDao genericDao;
    @Resource
    ApplicationEventPublisher applicationEventPublisher;

    /**
     * Ascending order on sortNo, shared by every application-based lookup below.
     */
    private Sort defaultSort = PageUtil.getSort(Sort.Direction.ASC, "sortNo");

    @Override
    public String getEntityName() {
        return "功能";
    }

    /**
     * Supplies the repository that the inherited GenericDmnImpl operations work against.
     */
    public GuidCrudRepository<FunctionEntity, Integer> getRepository() {
        return functionRepo;
    }

    @Override
    public int countByNameAndGuidNot(String name, String guid) {
        // A blank name cannot be counted and is rejected with a BusinessException.
        if (StringUtils.isBlank(name)) {
            throw new BusinessException("Function的名称为空，不能完成查询。");
        }
        // Without a guid there is no record to exclude, so the fixed value "----" is used and the
        // count covers every function with that name whose guid differs from "----".
        if (StringUtils.isBlank(guid)) {
            guid = "----";
        }
        return functionRepo.countByNameAndGuidNot(name, guid);
    }

    @Override
    public String prepare() {
        return "";
    }

    @Override
    public Function getByUrl(String url) {
        return functionRepo.findByUrl(url);
    }

    @Override
    public List<Function> getByAppGuid(String appGuid) {
        // Only null selects functions with no application; an empty or blank appGuid is passed to
        // the repository as is.
        if (appGuid == null) {
            return getFunctionWithoutApp();
        }
        return functionRepo.findByAppGuid(appGuid, defaultSort);
    }

    @Override
    public List<Function> getByAppGuidIn(List<String> appGuids) {
        return functionRepo.findByAppGuidIn(appGuids, defaultSort);
    }

    @Override
    public List<Function> getFunctionWithoutApp() {
        return functionRepo.findByAppGuidIsNull(defaultSort);
    }

    @Override
    public int countByAppGuid(String appGuid) {
        return functionRepo.countByAppGuid(appGuid);
    }

    @Override
    public Function add(Function function) {
        // Saving first lets both events carry the persisted function and its guid; the generic
        // resource event is published before FunctionAddedEvent.
        function = save(function);
        applicationEventPublisher.publishEvent(new AuthorizableResourceModifiedEvent(function.getGuid()));
        applicationEventPublisher.publishEvent(new FunctionAddedEvent(function));
        return function;
    }

    @Override
    public Function modify(Function function) {
        // Same order as add: persist, then the generic resource event, then FunctionChangedEvent.
        function = save(function);
        applicationEventPublisher.publishEvent(new AuthorizableResourceModifiedEvent(function.getGuid()));
        applicationEventPublisher.publishEvent(new FunctionChangedEvent(function));
        return function;
    }

    /**
     * An existing FunctionEntity goes to the inherited save unchanged; any other Function
     * implementation has its properties copied into a new FunctionEntity first.
     */
    public Function save(Function function) {
        return super.save(function instanceof FunctionEntity ? (FunctionEntity)function
                : BeanHelper.copyProperties(function, FunctionEntity.class));

    }

    /**
     * Clears every entry of the tree cache, so the next TreeAllFunction call rebuilds the tree;
     * the guids are deleted one at a time through delete(String), so each deletion raises its own
     * events.
     */
    @CacheEvict(value = "treeAllFunctionCache", allEntries = true)
    @Override
    public void delete(List<String> functionGuids) {
        for (String functionGuid : functionGuids) {
            delete(functionGuid);
        }
    }

    @Override
    public void delete(String functionGuid) {
        // The function is loaded before deletion so the deleted-event can carry its data; the
        // record itself is then removed by guid in delete(Function).
        Function function = loadByGuid(functionGuid);
        delete(function);
    }

    @Override
    public void delete(Function function) {
        // The record is removed before either event is published, and
        // AuthorizableResourceDeletedEvent precedes FunctionDeletedEvent.
        super.deleteByGuid(function.getGuid());
        applicationEventPublisher.publishEvent(new AuthorizableResourceDeletedEvent(function.getGuid()));
        applicationEventPublisher.publishEvent(new FunctionDeletedEvent(function));
    }

    @Override
    public List<Function> getByGuidInAndAppGuid(List<String> guids, String appGuid) {
        List<Function> functions = new ArrayList<>();
        // A blank appGuid fails even when guids is empty, because this check runs first.
        if (StringUtils.isBlank(appGuid)) {
            throw new BusinessException("按应用查询功能时必须要有正确的应用Guid。");
        }
        // A null or empty guid list returns an empty list without querying; otherwise duplicates
        // are removed with BeanUtil.removeDuplicate before the repository query.
        if (CollectionUtils.isNotEmpty(guids)) {
            BeanUtil.removeDuplicate(guids);
            functions.addAll(functionRepo.findByGuidInAndAppGuid(guids, appGuid));
        }
        return functions;
    }

    @Override
    public List<Function> search(String keyword) {
        return functionRepo.search(keyword);
    }

    @Override
    public List<Function> getByPrefixes(Collection<String> prefixes) {
        // Builds one condition per non-blank prefix comparing the start of url with the trimmed
        // prefix, joined by or. For prefixes " /sys " and "/ab" the query becomes "from
        // FunctionEntity f where substr(url,1,4) = ?1 or substr(url,1,3) = ?2" with arguments
        // "/sys" and "/ab".
        if (CollectionUtils.isEmpty(prefixes)) return new ArrayList<>();

        StringBuffer sb = new StringBuffer("from FunctionEntity f where ");
        String or = " or ";
        List args = new ArrayList();
        for (String prefix: prefixes) {
            if (StringUtils.isBlank(prefix)) continue;
            prefix = prefix.trim();
            args.add(prefix);
            // The parameter index is read from args.size() after the add, so skipped blank
            // prefixes leave no gaps in the ?1, ?2 numbering.
            sb.append("substr(url,1,").append(prefix.length()).append(") = ?").append(args.size()).append(or);
        }

        // Every prefix was blank, so there is no condition to query with.
        if (args.isEmpty()) return new ArrayList<>();

        // Every appended condition ends with " or ", so the last one is cut off to leave a valid
        // where clause.
        int lastOrIndex = sb.lastIndexOf(or);
        if (lastOrIndex > 0) {
            sb.delete(lastOrIndex, sb.length());
        }

        return genericDao.query(FunctionEntity.class, sb.toString(), args.toArray());
    }

    @Override
    public List<Function> getByAppGuid(String appGuid, boolean readOnly) {
        // Fetches by application first, where null means functions without one, then filters by
        // access type.
        List<Function> functions = getByAppGuid(appGuid);
        return checkFunctionsByAccessType(functions, readOnly);
    }

    /**
     * 根据functions和readOnly过滤菜单
     *
     * @param functions 功能集合
     * @param readOnly  为true时只返回只读菜单，为false时返回全部菜单
     * @return 过滤后的菜单
     */
    private List<Function> checkFunctionsByAccessType(List<Function> functions, boolean readOnly) {
        // With readOnly true, only functions whose getReadOnly() is true are kept, and a null or
        // empty input yields a new empty list; with readOnly false the given list itself is
        // returned unfiltered.
        List<Function> result = new ArrayList<>();
        if (readOnly) {
            if (CollectionUtil.isNotEmpty(functions)) {
                for (Function f : functions) {
                    if (f.getReadOnly()) {
                        result.add(f);
                    }
                }
                return result;
            }
        } else {
            result = functions;
            return result;
        }
        return result;
    }

    @CheckPoint(128)
    public List<Function> listAll() {
        // Returns every stored function through the inherited findAll; TreeAllFunction builds its
        // tree from this list.
        return findAll();
    }

    /**
     * Cached under the single fixed key 'key', so every call after the first returns the same Tree
     * until delete(List) clears the cache.
     */
    @Override
    @Cacheable(value = "treeAllFunctionCache", key = "'key'")
    public Tree<Function, String> TreeAllFunction() {
        List<Function> function = listAll();
        return new Tree(function);
    }


    /**
     * Orders functions by ascending sortNo, treating a null sortNo as 0.
     */
    private Comparator<Function> getSortor() {
        return new Comparator<Function>() {

            @Override
            public int compare(Function o1, Function o2) {
                int numO1 = o1.getSortNo() == null ? 0 : o1.getSortNo();
                int num02 = o2.getSortNo() == null ? 0 : o2.getSortNo();
                return numO1 - num02;
            }
        };
    }
}
