package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.authorization.Function;

import java.util.List;

/**
 * 功能树服务
 */
public interface FunctionSvc {

    /**
     * The functions below the parent (the top-level ones when parentGuid is blank), depth-first,
     * siblings by sortNo, down to level levels (0 = all); the parent first when containSelf; only
     * the app's functions when appGuid is not blank. A new mutable list.
     */
    List<Function> getChildren(String parentGuid, int level, Boolean containSelf, String appGuid);
}
