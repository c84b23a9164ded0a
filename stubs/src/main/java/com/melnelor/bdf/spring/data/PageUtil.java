// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.spring.data;

import com.melnelor.bdf.base.common.helper.BeanHelper;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public class PageUtil {

    public static Sort getSort(String... properties) {
        return Sort.by(properties);
    }

    public static Sort getSort(Sort.Direction direction, String... properties) {
        return Sort.by(direction, properties);
    }

    /**
     * pageIndex counts from 1; a pageSize below 1 asks for everything, unpaged.
     */
    public static Pageable getPageRequest(Integer pageIndex, Integer pageSize) {
        return pageSize < 1 ? Pageable.unpaged() : PageRequest.of(Math.max(pageIndex - 1, 0), pageSize);
    }

    public static <T> Page<T> convertPage(Page<?> page, Class<T> target) {
        return new PageImpl<>(BeanHelper.copyProperties(page.getContent(), target), page.getPageable(), page.getTotalElements());
    }
}
