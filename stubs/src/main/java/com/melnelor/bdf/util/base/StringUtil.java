// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNotBlank(String s) {
        return StringUtils.isNotBlank(s);
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }
}
