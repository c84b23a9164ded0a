package com.melnelor.dasc.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtil extends com.melnelor.bdf.util.base.CollectionUtil {

    /**
     * The elements of a that b holds, in a's order; a null b keeps all of a when nullBMeansAll.
     */
    public static List<String> getInnerSection(List<String> a, List<String> b, boolean nullBMeansAll) {
        List<String> result = new ArrayList<>();
        for (String item : a) {
            // Repeats in a are kept. With a = [x, y] and b null, the result is [x, y] when
            // nullBMeansAll and [] otherwise.
            if (b == null ? nullBMeansAll : b.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
