/*
 * Creates and updates applications, enforcing unique names and recording the change in the
 * caller's CurrentAction. Both add and modify follow the same order: check the name, validate the
 * fields under this entity name, write a description of the change into the action result, then
 * save. The name checks, lookups and saves go through appRepo, which getRepository also hands to
 * the GenericDmnImpl base.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.authorization.api.App;
import com.melnelor.dasc.authorization.api.AppDTO;
import com.melnelor.dasc.authorization.api.AppDmn;
import com.melnelor.dasc.authorization.impl.jpa.AppEntity;
import com.melnelor.dasc.authorization.impl.jpa.AppRepo;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
public class AppDmnImpl extends GenericDmnImpl<AppEntity, Integer> implements AppDmn {
	@Autowired
	AppRepo appRepo;
	@Autowired
	FieldValidateDefinitionDmn fieldValidateDefinitionDmn;
	Sort defaultSort = PageUtil.getSort(Sort.Direction.ASC, "sortNo");

	@Override
	public String getEntityName() {
		return "应用";
	}

	/**
	 * Dictionary key passed to BeanUtil.toChangeString in both add and modify.
	 */
	private static final String DICTIONARY_APP="7";
	@Override
	public GuidCrudRepository<AppEntity, Integer> getRepository() {
		return appRepo;
	}

	@Override
	public App add(App app, CurrentAction currentAction) {
		// Runs before the conversion, so a duplicate name fails fast with a BusinessException and
		// nothing is validated or saved.
		checkAppAdd(app);
		// An App that is not already an AppEntity is copied into a new AppEntity, so the cast in
		// the save call below always succeeds.
		app = app instanceof AppEntity ? app : BeanHelper.copyProperties(app, AppEntity.class);
		fieldValidateDefinitionDmn.validate(app, getEntityName());
		StringBuffer sb = new StringBuffer();
		String changes = BeanUtil.toChangeString(app,DICTIONARY_APP);
		sb.append("[" + app.getName() + "],详细信息[" + changes + "]");

		// The action result is set before saving, so a failing save still leaves the text on
		// currentAction.
		currentAction.setResult(sb.toString());
		return save((AppEntity) app);
	}

	private void checkAppAdd(App app) {
		int nameCount = appRepo.countByName(app.getName());
		if (nameCount > 0)
			throw new BusinessException("不能创建新的应用[name={0}],因为已经存在同名的App。", app.getName());
	}

	private void checkAppModify(App app) {
		// Leaves out the app's own guid, so keeping its current name does not count as a clash.
		int nameCount = appRepo.countByNameAndGuidNot(app.getName(), app.getGuid());
		if (nameCount > 0)
			throw new BusinessException("不能更新新的应用名为[name={0}],因为存在同名的App。", app.getName());
	}

	@Override
	public App modify(App app, CurrentAction currentAction) {
		// Copies the stored state into a separate DTO before loading and editing the entity, so
		// the change string can compare old and new values.
		AppDTO appBeforeChange = BeanHelper.copyProperties(getByGuid(app.getGuid()), AppDTO.class);
		checkAppModify(app);
		AppEntity appEntity = loadByGuid(app.getGuid());
		// The named properties are passed to BeanHelper.copyProperties along with the source and
		// target.
		BeanHelper.copyProperties(app, appEntity, "name", "realmGuid", "remark", "sortNo");
		fieldValidateDefinitionDmn.validate(appEntity, getEntityName());

		StringBuffer sb = new StringBuffer();
		// The new values come from the incoming app, not from appEntity after the copy.
		String changes = BeanUtil.toChangeString(appBeforeChange, app, DICTIONARY_APP);
		sb.append("[" + appBeforeChange.getName() + "]详细信息[" + changes + "]");

		currentAction.setResult(sb.toString());

		return save(appEntity);
	}
}
