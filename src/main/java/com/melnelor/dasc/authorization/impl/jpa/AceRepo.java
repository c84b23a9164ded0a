/*
 * Declares the Spring Data queries and deletes on AceEntity rows. Each lookup takes a set of
 * subject GUIDs, one subject or one resource. Lookups and deletes filter on resource GUID and
 * type, subject type and manage realm.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Collection;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Query;

public interface AceRepo extends GuidCrudRepository<AceEntity, Integer> {

    List<AceEntity> findBySubjectGuidIn(Collection<String> subjectGuids);

    /**
     * Matches entries whose subject is any GUID in the collection and whose resource is exactly
     * the given GUID.
     */
    List<AceEntity> findBySubjectGuidInAndResourceGuid(Collection<String> subjectGuids, String resourceGuid);

    List<AceEntity> findBySubjectGuidInAndResourceType(Collection<String> subjectGuids, Integer resourceType);

    /**
     * Spring Data returns null here when no entry matches. When several match, it returns the
     * first one.
     */
    AceEntity findFirstBySubjectGuidAndResourceGuidAndPermissionType(String subjectGuid, String resourceGuid, Integer permissionType);

    List<AceEntity> findByResourceGuidAndSubjectType(String resourceGuid, Integer subjectType);

    /**
     * The distinct keyword makes a subject that has several entries on the resource appear once.
     */
    @Query("select distinct a.subjectGuid from AceEntity a where a.resourceGuid = ?1")
    List<String> findSubjectGuidByResourceGuid(String resourceGuid);

    /**
     * The subject's ACEs of the resource type on the app's functions and on functions of no app.
     */
    @Query("select a from AceEntity a where a.subjectGuid = ?1 and a.resourceType = ?2 and a.resourceGuid in "
            + "(select f.guid from FunctionEntity f where f.appGuid = ?3 or f.appGuid is null)")
    List<AceEntity> findOfAppFunctions(String subjectGuid, Integer resourceType, String appGuid);

    /**
     * Derived deletes change data, so they need a transaction. Spring Data loads the matching rows
     * and removes each one.
     */
    @Transactional
    void deleteByResourceGuidAndResourceTypeAndSubjectTypeAndManageRealmGuid(String resourceGuid, Integer resourceType,
                                                                             Integer subjectType, String manageRealmGuid);

    @Transactional
    void deleteBySubjectGuid(String subjectGuid);

    @Transactional
    void deleteByResourceGuid(String resourceGuid);
}
