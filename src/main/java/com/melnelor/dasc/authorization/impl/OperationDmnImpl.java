/*
 * Stores and queries authorization operations through OperationRepo, which is also the repository
 * the inherited GenericDmnImpl operations use. On top of those it adds a name-uniqueness count,
 * paging into DTOs and lookup by resource type.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.authorization.api.OperationDmn;
import com.melnelor.dasc.authorization.impl.jpa.OperationEntity;
import com.melnelor.dasc.authorization.impl.jpa.OperationRepo;
import com.melnelor.dcc.security.api.authorization.Operation;
import com.melnelor.dcc.security.api.authorization.OperationDTO;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component
public class OperationDmnImpl extends GenericDmnImpl<OperationEntity, Integer> implements OperationDmn {
    @Autowired
    OperationRepo operationRepo;

    @Override
    public String getEntityName() {
        return "操作";
    }

    public GuidCrudRepository<OperationEntity, Integer> getRepository() {
        return operationRepo;
    }

    @Override
    public int countByNameAndGuidNot(String name, String guid) {
        // A blank name is rejected; a blank guid becomes "----", so the count covers every
        // operation with that name whose guid is not "----".
        if (StringUtils.isBlank(name)) {
            throw new BusinessException("域的名称为空，不能完成查询。");
        }
        if (StringUtils.isBlank(guid)) {
            guid = "----";
        }
        return operationRepo.countByNameAndGuidNot(name, guid);
    }

    @Override
    public Page<OperationDTO> pageAll(Integer pageIndex, Integer pageSize){
        // Fetches one page of entities with the page request PageUtil builds from pageIndex and
        // pageSize, then converts that page into a page of OperationDTO with PageUtil.convertPage.
        Page<OperationEntity> page = operationRepo.findAll(PageUtil.getPageRequest(pageIndex, pageSize));
        return PageUtil.convertPage(page, OperationDTO.class);
    }

    @Override
    public List<Operation> getByResourceType(int resType) {
        // resType goes straight to the repository, with no range check here.
        return operationRepo.findByResourceType(resType);
    }

    @Override
    public String prepare() {
        return "";
    }
}
