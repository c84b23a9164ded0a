/*
 * Domain service over AppEntity that adds add and modify calls taking the acting user's
 * CurrentAction to the generic CRUD.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.authorization.impl.jpa.AppEntity;
import com.melnelor.dcc.security.auth.api.CurrentAction;

/**
 * 应用领域服务
 */
public interface AppDmn extends GenericDmn<AppEntity, Integer> {

    App add(App app, CurrentAction currentAction);

    App modify(App app, CurrentAction currentAction);
}
