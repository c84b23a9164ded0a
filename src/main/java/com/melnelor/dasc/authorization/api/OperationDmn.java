/*
 * Domain service over operations: a count of other operations with a name excluding one guid, a
 * paged DTO list, lookup by resource type, and a prepare step that returns a String.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.authorization.impl.jpa.OperationEntity;
import com.melnelor.dcc.security.api.authorization.Operation;
import com.melnelor.dcc.security.api.authorization.OperationDTO;

import java.util.List;

import org.springframework.data.domain.Page;

/**
 * 操作领域服务
 */
public interface OperationDmn extends GenericDmn<OperationEntity, Integer> {

    int countByNameAndGuidNot(String name, String guid);

    Page<OperationDTO> pageAll(Integer pageIndex, Integer pageSize);

    List<Operation> getByResourceType(int resType);

    String prepare();
}
