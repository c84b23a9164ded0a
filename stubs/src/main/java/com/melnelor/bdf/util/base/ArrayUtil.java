// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.ArrayUtils;

public class ArrayUtil {

    public static boolean isEmpty(Object[] array) {
        return ArrayUtils.isEmpty(array);
    }

    public static Integer[] string2IntegerArray(String csv) {
        return CollectionUtil.string2IntegerList(csv).toArray(new Integer[0]);
    }
}
