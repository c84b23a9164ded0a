/*
 * Checks a bean against the field rules stored for an entity name. It also plugs those rules into
 * the generic domain base through the entity name and repository. Validation loads the definitions
 * for the name and reads each named property through a Spring BeanWrapper. It tests the required
 * flag first, then the maximum length. The first failure stops the loop with a BusinessException.
 */
package com.melnelor.dasc.fieldValidate.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionEntity;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionRepo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FieldValidateDefinitionDmnImpl extends GenericDmnImpl<FieldValidateDefinitionEntity, Integer> implements FieldValidateDefinitionDmn {
    @Autowired
    FieldValidateDefinitionRepo fieldValidateDefinitionRepo;

    @Override
    public String getEntityName() {
        // A fixed name handed to the GenericDmnImpl base.
        return "字段校验定义";
    }

    @Override
    public GuidCrudRepository<FieldValidateDefinitionEntity, Integer> getRepository() {
        // Gives the base class the same repository that validate uses.
        return fieldValidateDefinitionRepo;
    }

    @Override
    public void validate(Object bean, String entityName) {
        validate(bean, entityName, null, null);
    }

    @Override
    public void validate(Object bean, String entityName, List<String> onlyFields, List<String> skipFields) {
        // Built once per call and reused for every definition. Nested paths such as "a.b" resolve
        // the way BeanWrapper resolves them.
        BeanWrapperImpl wrapper = new BeanWrapperImpl(bean);
        for (FieldValidateDefinitionEntity definition : fieldValidateDefinitionRepo.findByEntityName(entityName)) {
            String field = definition.getFieldName();
            // Skips a definition that the filters exclude, and one whose property the bean cannot
            // read. Such a rule is ignored rather than treated as a failure.
            if ((onlyFields != null && !onlyFields.contains(field)) || (skipFields != null && skipFields.contains(field))
                    || !wrapper.isReadableProperty(field)) {
                continue;
            }
            Object value = wrapper.getPropertyValue(field);
            // Fails on null, and on any value whose text is empty or whitespace. For example, "  "
            // fails, while the Integer 0 passes because its text is "0".
            if (Boolean.TRUE.equals(definition.getRequired()) && (value == null || StringUtils.isBlank(value.toString()))) {
                throw new BusinessException("[{0}]不能为空。", definition.getLabel());
            }
            // Measures the value's toString length. For example, the Integer 12345 with maxLength
            // 4 gives "12345", whose length 5 is over 4, so it throws. A null value is never
            // measured.
            if (definition.getMaxLength() != null && value != null && value.toString().length() > definition.getMaxLength()) {
                throw new BusinessException("[{0}]的长度不能超过{1}。", definition.getLabel(), definition.getMaxLength());
            }
        }
    }
}
