/*
 * Maintains realms, operations, functions and apps: it saves and deletes realms, lists a realm's
 * orgs, saves operations, adds and changes functions, walks the function tree and deletes apps.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.OperationDTO;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.List;

/**
 * 域、操作、功能与应用的维护服务
 */
public interface AuthroizationService {

    /**
     * Comes in two save forms, with and without the acting user's CurrentAction; deleteRealmByGuid
     * likewise pairs a guid list plus CurrentAction with a bare single guid.
     */
    RealmDTO saveRealm(RealmDTO realmDTO, CurrentAction currentAction);

    RealmDTO saveRealm(RealmDTO realmDTO);

    List<OrgDTO> getOrgsByRealm(String realmGuid, int orgType);

    List<OrgDTO> getOrgsByRealmPrepare(String realmGuid, int orgType);

    OperationDTO saveOperation(OperationDTO operationDTO);

    Function addFunction(Function function);

    Function modifyFunction(Function function);

    void deleteRealmByGuid(List<String> guids, CurrentAction currentAction);

    void deleteRealmByGuid(String guid);

    /**
     * Takes the same parameters as FunctionSvc.getChildren but returns FunctionDTOs.
     */
    List<FunctionDTO> getFunctionChildren(String parentGuid, int childrenLevel, Boolean containSelf, String appGuid);

    String prepareFunction(String appGuid, String functionGuid, String parentGuid);

    void deleteAppByGuid(String appGuid, CurrentAction currentAction);

    void deleteAppByGuids(List<String> guids, CurrentAction currentAction);
}
