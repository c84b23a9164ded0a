package com.melnelor.dasc.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.authorization.impl.jpa.AceEntity;
import com.melnelor.dcc.security.api.authorization.Ace;

import java.util.Collection;
import java.util.List;

/**
 * 权限(ACE)领域服务
 */
public interface AceDmn extends GenericDmn<AceEntity, Integer> {

    /**
     * Each of the three list lookups returns a new list, empty when subjectGuids is null or empty.
     */
    List<Ace> getBySubjectGuids(List<String> subjectGuids);

    List<Ace> getBySubjectGuidsAndResourceGuid(List<String> subjectGuids, String resourceGuid);

    List<Ace> getBySubjectGuidsAndResourceType(List<String> subjectGuids, int resourceType);

    /**
     * Null when the subject has no such ACE.
     */
    Ace getBySubjectGuidAndResourceGuid(String subjectGuid, String resourceGuid, int permissionType);

    /**
     * Clears the subject's ACEs of the resource type on the functions the app offers: the app's
     * own functions and those of no app.
     */
    void deleteBySubjectGuidAndResourceType(String subjectGuid, int resourceType, String appGuid);

    List<Ace> listByResourceGuidAndSubjectType(String resourceGuid, int subjectType);

    /**
     * Clears the resource's ACEs of the subject type that are managed by the realm.
     */
    void deleteByResourceGuidAndResourceType(String resourceGuid, int resourceType, int subjectType, String realmGuid);

    /**
     * Removes every ACE of the subject, whatever the resource or app.
     */
    void deleteBySubjectGuid(String subjectGuid);

    void deleteByResourceGuid(String resourceGuid);

    /**
     * The subjects holding any ACE on the resource.
     */
    Collection<String> getSubjectGuidsByResourceGuid(String resourceGuid);
}
