// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.util.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> c) {
        return CollectionUtils.isEmpty(c);
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return CollectionUtils.isNotEmpty(c);
    }

    public static Collection subtract(Collection a, Collection b) {
        return CollectionUtils.subtract(a, b);
    }

    /**
     * "1,2" gives [1, 2]; null gives null.
     */
    public static List<Integer> string2IntegerList(String csv) {
        if (csv == null) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (String part : StringUtils.split(csv, ',')) {
            if (StringUtils.isNotBlank(part)) {
                list.add(Integer.valueOf(part.trim()));
            }
        }
        return list;
    }
}
