/*
 * Reads bean properties by name through Spring's BeanWrapper. On top of that it builds change-log
 * text from fixed label dictionaries, finds and filters beans by a property value, removes
 * duplicates, pages lists and maps collections. Each method is static and builds its own wrapper.
 * The only shared state is the dictionary map, which is filled once when the class loads.
 */
package com.melnelor.dasc.util;

import com.melnelor.bdf.base.common.helper.BeanHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.BeanWrapperImpl;

public class BeanUtil {

    /**
     * 变更日志用的字典：属性名 -> 中文标签。"2" 域，"6" 角色，"7" 应用
     */
    private static final Map<String, Map<String, String>> DICTIONARIES = new HashMap<>();

    static {
        // Each dictionary's insertion order sets the order of the parts in the change strings.
        DICTIONARIES.put("2", labels("name", "域名称", "sortNo", "排序号"));
        DICTIONARIES.put("6", labels("roleName", "角色名称", "sortNo", "排序号", "remark", "备注"));
        DICTIONARIES.put("7", labels("name", "应用名称", "realmGuid", "所属域", "remark", "备注", "sortNo", "排序号"));
    }

    /**
     * Takes alternating property and label arguments. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> labels(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Gives null both for a property the bean lacks and for a null value. Callers cannot tell the
     * two apart.
     */
    private static Object read(Object bean, String property) {
        BeanWrapperImpl wrapper = new BeanWrapperImpl(bean);
        return wrapper.isReadableProperty(property) ? wrapper.getPropertyValue(property) : null;
    }

    /**
     * 标签[值],... for the dictionary's properties that have a value.
     */
    public static String toChangeString(Object bean, String dictionaryKey) {
        List<String> parts = new ArrayList<>();
        // dictionaryKey must be one of the registered keys. Any other key yields null here, and
        // the loop throws NullPointerException.
        for (Map.Entry<String, String> entry : DICTIONARIES.get(dictionaryKey).entrySet()) {
            Object value = read(bean, entry.getKey());
            if (value != null) {
                // For an app with name "A", realmGuid null and sortNo 3, the result holds the name
                // and sortNo parts, "label[A],label[3]". The null realm is left out.
                parts.add(entry.getValue() + "[" + value + "]");
            }
        }
        return String.join(",", parts);
    }

    /**
     * 标签[旧]修改为[新],... for the dictionary's properties whose value changed.
     */
    public static String toChangeString(Object before, Object after, String dictionaryKey) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, String> entry : DICTIONARIES.get(dictionaryKey).entrySet()) {
            Object oldValue = read(before, entry.getKey());
            Object newValue = read(after, entry.getKey());
            // Objects.equals treats two nulls as equal. A change from or to null prints that side
            // as empty, as in "label[]…[x]".
            if (!Objects.equals(oldValue, newValue)) {
                parts.add(entry.getValue() + "[" + Objects.toString(oldValue, "") + "]修改为[" + Objects.toString(newValue, "") + "]");
            }
        }
        return String.join(",", parts);
    }

    /**
     * Drops repeated elements in place, keeping the first of each.
     */
    public static void removeDuplicate(List<?> list) {
        removeDuplicateCollection(list);
    }

    /**
     * The LinkedHashSet keeps the first of each equal element, in its original order. For example,
     * [a, b, a] becomes [a, b]. The collection is rewritten only when duplicates exist, so it must
     * support clear and addAll only in that case.
     */
    public static void removeDuplicateCollection(Collection<?> collection) {
        if (collection == null) {
            return;
        }
        LinkedHashSet distinct = new LinkedHashSet<>(collection);
        if (distinct.size() != collection.size()) {
            collection.clear();
            collection.addAll(distinct);
        }
    }

    /**
     * Delegates to BeanHelper.copyPropertyToList with the same arguments.
     */
    public static <T> List<T> copyPropertyToList(Collection<?> beans, Class<T> type, String property) {
        return BeanHelper.copyPropertyToList(beans, type, property);
    }

    /**
     * The items of one page; pageIndex counts from 0.
     */
    public static <T> List<T> getSubList(List<T> list, int pageIndex, int pageSize) {
        // Example: with 25 items and pageSize 10, pageIndex 2 gives from 20 and to min(30, 25) =
        // 25, so 5 items. pageIndex 3 gives from 30, which is 25 or more, so an empty list. A
        // negative pageIndex makes from negative, and subList throws.
        int from = pageIndex * pageSize;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        // The result is copied into a new list, so later changes to the original list do not show
        // in it.
        return new ArrayList<>(list.subList(from, Math.min(from + pageSize, list.size())));
    }

    public static Object getFieldValue(Object bean, String fieldName) {
        return read(bean, fieldName);
    }

    /**
     * Returns the first item whose property equals value, or null. Because read maps missing
     * properties to null, a null value also matches items that lack the property.
     */
    public static <T> T find(Collection<T> list, String property, Object value) {
        for (T item : list) {
            if (Objects.equals(read(item, property), value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Uses the same matching as find, but keeps every match in iteration order.
     */
    public static <T> List<T> filter(Collection<T> list, String property, Object value) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            if (Objects.equals(read(item, property), value)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Applies the mapper to each element in iteration order and keeps null results.
     */
    public static <T, R> List<R> slimCollection(Collection<T> collection, java.util.function.Function<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>();
        for (T item : collection) {
            result.add(mapper.apply(item));
        }
        return result;
    }
}
