/*
 * Spring Data repository for FunctionEntity whose methods derive their queries from the method
 * names, filtering by name, URL, app guid and guid, plus one JPQL name search.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;

public interface FunctionRepo extends GuidCrudRepository<FunctionEntity, Integer> {
    /**
     * Counts entities that have this name but a different guid.
     */
    int countByNameAndGuidNot(String name, String guid);

    FunctionEntity findByUrl(String url);

    List findByAppGuid(String appGuid, Sort sort);

    List findByAppGuidIn(List<String> appGuids, Sort sort);

    List findByAppGuidIsNull(Sort sort);

    int countByAppGuid(String appGuid);

    List findByGuidInAndAppGuid(List<String> guids, String appGuid);

    /**
     * Spring Data wraps the bound parameter in % wildcards, so q "abc" matches any name containing
     * "abc".
     */
    @Query(value = "SELECT  f from FunctionEntity f where f.name like %?1%")
    List search(String q);
}
