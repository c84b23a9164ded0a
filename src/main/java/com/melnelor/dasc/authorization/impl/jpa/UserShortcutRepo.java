/*
 * Lists a user's shortcuts, sorted or unsorted, and finds one shortcut by user and function.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.domain.Sort;

public interface UserShortcutRepo extends GuidCrudRepository<UserShortcutEntity, Integer> {

    List findByUserGuid(String userGuid);

    List findByUserGuid(String userGuid, Sort sort);

    /**
     * Returns null when there is no match. If several rows match, Spring Data throws instead.
     */
    UserShortcutEntity findByUserGuidAndFunctionGuid(String userGuid, String functionGuid);
}
