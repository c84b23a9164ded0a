/*
 * Finds users by login name, by realm, by state, and by state minus a set of guids, with each list
 * ordered by sortNo.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Collection;
import java.util.List;

public interface UserRepo extends GuidCrudRepository<UserEntity, Integer> {

    UserEntity findByLoginName(String loginName);

    List<UserEntity> findByRealmGuidOrderBySortNo(String realmGuid);

    List<UserEntity> findByStateOrderBySortNo(Integer state);

    List<UserEntity> findByGuidNotInAndStateOrderBySortNo(Collection<String> guids, Integer state);
}
