// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.base.common.helper;

import com.melnelor.bdf.base.common.exception.BusinessException;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;

public class BeanHelper {

    /**
     * A new target with the source's properties; null gives null.
     */
    public static <T> T copyProperties(Object source, Class<T> target) {
        if (source == null) {
            return null;
        }
        T t = BeanUtils.instantiateClass(target);
        BeanUtils.copyProperties(source, t);
        return t;
    }

    public static <T> List<T> copyProperties(Collection<?> sources, Class<T> target) {
        List<T> list = new ArrayList<>();
        if (sources != null) {
            for (Object source : sources) {
                list.add(copyProperties(source, target));
            }
        }
        return list;
    }

    /**
     * Copies only the named properties, or all of them when none is named.
     */
    public static void copyProperties(Object source, Object target, String... onlyProperties) {
        if (onlyProperties == null || onlyProperties.length == 0) {
            BeanUtils.copyProperties(source, target);
            return;
        }
        List<String> only = Arrays.asList(onlyProperties);
        List<String> ignore = new ArrayList<>();
        for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(target.getClass())) {
            if (!only.contains(pd.getName())) {
                ignore.add(pd.getName());
            }
        }
        BeanUtils.copyProperties(source, target, ignore.toArray(new String[0]));
    }

    public static <T> List<T> copyPropertyToList(Collection<?> beans, Class<T> type, String property) {
        List<T> list = new ArrayList<>();
        if (beans != null) {
            for (Object bean : beans) {
                list.add(type.cast(new BeanWrapperImpl(bean).getPropertyValue(property)));
            }
        }
        return list;
    }

    /**
     * Throws with {0} set to the first named property that is null or empty.
     */
    public static void checkNullable(Object bean, String[] propertyNames, String messagePattern) {
        BeanWrapperImpl wrapper = new BeanWrapperImpl(bean);
        for (String name : propertyNames) {
            Object value = wrapper.getPropertyValue(name);
            if (value == null || "".equals(value)) {
                throw new BusinessException(messagePattern, name);
            }
        }
    }
}
