/*
 * Manages realms, operations, functions and apps for authorization. Each save first rejects a
 * duplicate name with a countByNameAndGuidNot check that excludes the record's own guid, and most
 * saves then run field validation before persisting. Overloads that take a CurrentAction also
 * write a readable summary into that action's result after the work is done. Deletes of realms and
 * apps refuse to run while orgs, roles or functions still reference them. Function writes clear
 * the whole treeAllFunctionCache, and prepareFunction assembles the JSON that a function form is
 * filled from.
 */
package com.melnelor.dasc.authorization.impl;

import com.alibaba.fastjson.JSON;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.impl.jpa.RealmEntity;
import com.melnelor.dasc.authorization.api.AppDTO;
import com.melnelor.dasc.authorization.api.AppDmn;
import com.melnelor.dasc.authorization.api.AuthroizationService;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.api.FunctionSvc;
import com.melnelor.dasc.authorization.api.OperationDmn;
import com.melnelor.dasc.authorization.impl.jpa.AppEntity;
import com.melnelor.dasc.authorization.impl.jpa.FunctionEntity;
import com.melnelor.dasc.authorization.impl.jpa.OperationEntity;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.OperationDTO;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;

@Service
public class AuthorizationSvcImpl implements  AuthroizationService {

    @Autowired
    RealmDmn realmDmn;

    @Autowired
    FunctionSvc functionSvc;

    @Autowired
    OperationDmn operationDmn;

    @Autowired
    FunctionDmn functionDmn;

    @Autowired
    RoleDmn roleDmn;

    @Autowired
    RealmOrgDmn realmOrgDmn;

    @Autowired
    OrgDmn orgDmn;

    @Autowired
    OrgSvc orgSvc;

    @Autowired
    AppDmn appDmn;

    @Autowired
    FieldValidateDefinitionDmn fieldValidateDefinitionDmn;

    /**
     * Passed to BeanUtil.toChangeString as the dictionary argument whenever realm change text is
     * built.
     */
    private static final String DICTIONARY_REALM = "2";

    /**
     * 检查是否已经存在一个相同名称的域,存在则抛出异常
     *
     */
    void checkRealm(RealmDTO realmDTO) {
        // Excluding the realm's own guid lets an existing realm be saved again under its unchanged
        // name, while any other realm with that name makes the count positive.
        int existCount = realmDmn.countByNameAndGuidNot(realmDTO.getName(), realmDTO.getGuid());
        if (existCount > 0) {
            throw new BusinessException("出现了错误，名称为{0}的域已经存在。", realmDTO.getName());
        }
    }

    @Override
    public RealmDTO saveRealm(RealmDTO realmDTO, CurrentAction currentAction) {
        checkRealm(realmDTO);
        // The stored state is read before realmDmn.save so the change text can compare old and new
        // values; read after the save, it would already hold the new values.
        RealmDTO realmBeforeChange = BeanHelper.copyProperties(realmDmn.getByGuid(realmDTO.getGuid()), RealmDTO.class);
        RealmEntity entity = BeanHelper.copyProperties(realmDTO, RealmEntity.class);
        fieldValidateDefinitionDmn.validate(entity, realmDmn.getEntityName());
        realmDmn.save(entity);

        StringBuffer buffer = new StringBuffer();
        try {
            // A null previous state is treated as a creation, so the text lists only the new
            // values and takes the guid from the saved entity rather than from the DTO.
            if (realmBeforeChange == null) {
                String changes = BeanUtil.toChangeString(realmDTO, DICTIONARY_REALM);
                buffer.append("[").append(realmDTO.getName()).append("]:标识[").append(entity.getGuid()).append("]," + changes);
            } else {
                String changes = BeanUtil.toChangeString(realmBeforeChange, realmDTO, DICTIONARY_REALM);
                buffer.append("[").append(realmBeforeChange.getName()).append("]:标识[").append(realmBeforeChange.getGuid()).append("]," + changes);
            }
        } catch (Exception e) {
            // The text is built after the save, so a failure here surfaces as a BusinessException
            // carrying only the original message, with the realm already written.
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        }

        // For an existing realm the result reads like "[Name]:标识[guid],<changes>", using the name
        // from before the change.
        currentAction.setResult(buffer.toString());
        return BeanHelper.copyProperties(entity, RealmDTO.class);
    }


    @Override
    public RealmDTO saveRealm(RealmDTO realmDTO) {
        checkRealm(realmDTO);
        RealmEntity entity = BeanHelper.copyProperties(realmDTO, RealmEntity.class);
        fieldValidateDefinitionDmn.validate(entity, realmDmn.getEntityName());
        realmDmn.save(entity);
        return BeanHelper.copyProperties(entity, RealmDTO.class);
    }

    @Override
    public List<OrgDTO> getOrgsByRealm(String realmGuid, int orgType) {
        List<String> orgGuids = realmOrgDmn.getOrgGuidsByRealmGuid(realmGuid);

        // The single orgType is wrapped in a one-element list because the org service filters by a
        // list of types.
        return BeanHelper.copyProperties(orgSvc.listSortedNormalByGuids(orgGuids, Arrays.asList(orgType)), OrgDTO.class);
    }

    @Override
    public List<OrgDTO> getOrgsByRealmPrepare(String realmGuid, int orgType) {
        List<String> orgGuids = realmOrgDmn.getOrgGuidsByRealmGuid(realmGuid);

        // Uses the same realm lookup, but passes the guid list to orgDmn.getOrgByGuidsNot instead
        // of the sorted listing.
        return BeanHelper.copyProperties(orgDmn.getOrgByGuidsNot(orgGuids, Arrays.asList(orgType)), OrgDTO.class);
    }

    @Override
    public OperationDTO saveOperation(OperationDTO operationDTO) {
        checkOperation(operationDTO);
        // The entity returned by save is copied back, so values set while storing show up in the
        // returned DTO.
        OperationEntity entity = operationDmn.save(BeanHelper.copyProperties(operationDTO, OperationEntity.class));
        return BeanHelper.copyProperties(entity, OperationDTO.class);
    }

    /**
     * 检查此操作是否合法(名称唯一,mask仅有一个位是1),不通过则抛出异常
     *
     * @param operationDTO
     */
    void checkOperation(OperationDTO operationDTO) {
        int existCount = operationDmn.countByNameAndGuidNot(operationDTO.getName(), operationDTO.getGuid());
        if (existCount > 0) {
            throw new BusinessException("出现了错误，名称为[{0}]的操作已经存在。", operationDTO.getName());
        }

        // A null mask is rejected before the bit check, because Long.toBinaryString cannot take a
        // null.
        Long mask = operationDTO.getMask();
        if (mask == null) {
            throw new BusinessException("出现了错误，并未给操作[{0}]设置mask。", operationDTO.getName());
        }
        // The count of '1' characters must be exactly one: 8 gives "1000" and passes, 6 gives
        // "110" and fails, and 0 gives "0" and fails. A negative mask is written as 64 bits in
        // two's complement, so Long.MIN_VALUE passes and -1 fails.
        String binString = Long.toBinaryString(mask);

        int notZeroBitCount = 0;
        for (int i = 0; i < binString.length(); i++) {
            if ('1' == binString.charAt(i)) {
                notZeroBitCount++;
            }
        }
        if (notZeroBitCount != 1) {
            throw new BusinessException("mask=[{0}]的二进制值是[{1}],它仅仅只能有一个位是1。", mask, binString);
        }
    }

    /**
     * Spring evicts the cache only after the method returns normally, so a rejected function
     * leaves the cached tree untouched.
     */
    @CacheEvict(value = "treeAllFunctionCache", allEntries = true)
    @Override
    public Function addFunction(Function function) {
        checkFunction(function);
        FunctionEntity parent = null;
        // The parent is looked up only when a parentGuid is given; checkFunction has already
        // thrown if that guid does not exist.
        if (!StringUtil.isEmpty(function.getParentGuid())) {
            parent = functionDmn.loadByGuid(function.getParentGuid());
        }

        // A parent with an app forces its app onto the child. This happens after checkFunction, so
        // the app check there applied to the caller's appGuid, not to the one inherited here.
        if (parent != null) {
            if (StringUtils.isNotBlank(parent.getAppGuid()))
                function.setAppGuid(parent.getAppGuid());
        }
        if (StringUtils.isNotBlank(function.getUrl())) {
            function.setUrl(function.getUrl().trim());
        }
        // Validation runs before functionDmn.add, so a function that fails it is not stored.
        fieldValidateDefinitionDmn.validate(function, functionDmn.getEntityName());

        Function entity = functionDmn.add(function);

        // Returns a FunctionDTO copy of the stored function, whereas modifyFunction returns the
        // entity itself.
        return BeanHelper.copyProperties(entity, FunctionDTO.class);
    }

    @CacheEvict(value = "treeAllFunctionCache", allEntries = true)
    @Override
    public Function modifyFunction(Function function) {
        checkFunction(function);
        if (StringUtils.isNotBlank(function.getUrl())) {
            function.setUrl(function.getUrl().trim());
        }

        Function entity = functionDmn.loadByGuid(function.getGuid());

        // Once a function has an app, its app is fixed: stored "A" with incoming "B", blank or
        // null all throw. A function stored without an app may be given one.
        if (StringUtils.isNotBlank(entity.getAppGuid()) && !StringUtils.equals(entity.getAppGuid(), function.getAppGuid())) {
            throw new BusinessException("尝试修改功能[{0}]的域,这是不允许的。", entity.getName());
        }
        // Only the fields in this whitelist are copied, so guid and every other field keep their
        // stored values.
        BeanHelper.copyProperties(function, entity, "appGuid", "mutexType", "internalType", "name", "parentGuid", "priority", "remark", "resourceType", "sortNo", "url", "needLog", "readOnly");

        fieldValidateDefinitionDmn.validate(entity, functionDmn.getEntityName());

        functionDmn.modify(entity);

        // The entity, with whitelisted fields copied onto it and validated, is returned as is
        // after functionDmn.modify.
        return entity;
    }

    private void checkFunction(Function function) {
        //检查名称是否已经存在
        int existCount = functionDmn.countByNameAndGuidNot(function.getName(), function.getGuid());
        if (existCount > 0) {
            throw new BusinessException("出现了错误，名称为[{0}]的Function已经存在。", function.getName());
        }

        if (StringUtils.isNotBlank(function.getAppGuid())) {
            try {
                // Relies on loadByGuid throwing BusinessException for an unknown guid, and
                // replaces that error with one naming the missing app.
                appDmn.loadByGuid(function.getAppGuid());
            } catch (BusinessException e) {
                throw new BusinessException("出现了错误，尝试将Function的应用设置为[{0}],但是数据库中并不存在guid=[{0}]这样的应用", function.getAppGuid());
            }
        }

        if (StringUtils.isNotBlank(function.getParentGuid())) {
            try {
                // Same existence check for the parent, done the same way through loadByGuid's
                // exception.
                functionDmn.loadByGuid(function.getParentGuid());
            } catch (BusinessException e) {
                throw new BusinessException("出现了错误，尝试将Function的parentGuid设置为[{0}],但是数据库中并不存在guid=[{0}]这样的Function", function.getParentGuid());
            }
        }

    }


    @Override
    public void deleteRealmByGuid(List<String> guids, CurrentAction currentAction) {
        // Each realm is loaded and described before it is deleted, because it can no longer be
        // read afterwards.
        StringBuffer buffer = new StringBuffer();
        for (String guid : guids) {
            RealmDTO realmDTO = BeanHelper.copyProperties(realmDmn.loadByGuid(guid), RealmDTO.class);
            buffer.append("[").append(realmDTO.getName()).append("]:标识[").append(realmDTO.getGuid()).append("],");
            // Any realm that still has linked orgs or roles throws here and stops the loop, after
            // the realms before it have already been processed.
            deleteRealmByGuid(guid);
        }
        String result = buffer.toString();
        // Drops the trailing comma, so two realms give "[A]:标识[1],[B]:标识[2]". For an empty list
        // the result is only the resource name.
        int lastComma = result.lastIndexOf(",");
        if (lastComma >= 0) {
            result = result.substring(0, lastComma);
        }
        currentAction.setResult(currentAction.getResourceName() + result);
    }

    @Override
    public void deleteRealmByGuid(String guid) {
        // Realms linked to orgs are checked before realms linked to roles, so a realm with both
        // reports the org message.
        if (realmOrgDmn.countByRealmGuid(guid) > 0) {
            throw new BusinessException("不可以删除域，还有机构与之关联。");
        }

        if (roleDmn.countByRealmGuid(guid) > 0) {
            throw new BusinessException("不可以删除域，还有角色与之关联。");
        }

        realmDmn.deleteByGuid(guid);
    }

    @Override
    public List<FunctionDTO> getFunctionChildren(String parentGuid, int childrenLevel,
                                                                                         Boolean containSelf, String appGuid) {
        return BeanHelper.copyProperties(functionSvc.getChildren(parentGuid, childrenLevel, containSelf, appGuid), FunctionDTO.class);
    }

    @Override
    public String prepareFunction(String appGuid, String functionGuid, String parentGuid) {
        // Starts from every function of the app, which is serialized below as the "functions"
        // list.
        List<Function> all = functionDmn.getByAppGuid(appGuid);
        // When a functionGuid is given, that function and everything getChildren returns for it
        // are left out of the list.
        if (StringUtil.isNotBlank(functionGuid)) {
            List<Function> forDel = new ArrayList<>();
            FunctionEntity thisFun = functionDmn.getByGuid(functionGuid);
            List<Function> children = functionSvc.getChildren(thisFun.getGuid(), 0, false, "");
            children.add(thisFun);
            for (Function child : children) {
                for (Function vo : all) {
                    // Matches are collected from all itself, so the later removeAll, which
                    // compares with equals, finds those same elements.
                    if (vo.getGuid().equals(child.getGuid())) {
                        forDel.add(vo);
                        break;
                    }
                }
            }
            all.removeAll(forDel);
        }
        Object realms = realmDmn.findAll();
        // Builds JSON shaped as
        // {"defaults":{"parentGuid":...},"internalTypes":[...],"realms":[...],"functions":[...],"mutexTypes":[...]}.
        // parentGuid is inserted unescaped inside quotes, so a null becomes the text "null".
        return new StringBuilder("{\"defaults\":")
                .append("{\"parentGuid\":\"").append(parentGuid).append("\"},")
                .append("\"internalTypes\":")
                .append("[{\"id\":1,\"label\":\"菜单\"},{\"id\":2,\"label\":\"按钮\"}]")
                .append(",\"realms\":").append(JSON.toJSONString(realms))//域
                .append(",\"functions\":").append(JSON.toJSONString(all))//功能
                .append(",\"mutexTypes\":[{\"mutexType\":0,\"label\":\"不互斥\"},{\"mutexType\":1,\"label\":\"配置\"},{\"mutexType\":2,\"label\":\"安全\"},{\"mutexType\":3,\"label\":\"审计\"}]")
                .append("}").toString();
    }

    @Transactional
    @Override
    public void deleteAppByGuid(String appGuid, CurrentAction currentAction) {
        // An app that still owns functions cannot be deleted, and this is checked before anything
        // is read or removed.
        if (functionDmn.countByAppGuid(appGuid) > 0) {
            throw new BusinessException("不可以删除应用，因为这个应用存在功能。");
        }
        StringBuffer sb = new StringBuffer();
        // The name is read before deleteByGuid so that the result can still name the removed app.
        AppDTO appDTO = BeanHelper.copyProperties(appDmn.loadByGuid(appGuid), AppDTO.class);
        sb.append("应用名称[" + appDTO.getName() + "]");
        currentAction.setResult(sb.toString());
        appDmn.deleteByGuid(appGuid);
    }

    @Transactional
    @Override
    public void deleteAppByGuids(List<String> guids,CurrentAction currentAction) {
        List<String> results = new ArrayList<>();
        for (String guid : guids) {
            // Each call replaces the action result, so each app's text is kept here. This runs as a
            // self-call, so this method's own @Transactional is what covers the whole batch.
            deleteAppByGuid(guid, currentAction);
            results.add(currentAction.getResult());
        }
        // Two apps give "应用名称[A];应用名称[B]", and an empty guid list gives an empty result.
        currentAction.setResult(StringUtils.join(results, ";"));
    }
}
