/*
 * Reads and deletes ACE rows through AceRepo. getRepository hands AceRepo to the generic domain
 * base, so the inherited CRUD works on the same table. Readers copy entity lists into new
 * ArrayLists, which turns List<AceEntity> into a mutable List<Ace>. The readers that take a
 * subject list skip the query when that list is null or empty. Deletes go by subject, by resource,
 * or by a narrower filter of resource type, subject type and managing realm.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.authorization.api.AceDmn;
import com.melnelor.dasc.authorization.impl.jpa.AceEntity;
import com.melnelor.dasc.authorization.impl.jpa.AceRepo;
import com.melnelor.dcc.security.api.authorization.Ace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AceDmnImpl extends GenericDmnImpl<AceEntity, Integer> implements AceDmn {
    @Autowired
    AceRepo aceRepo;

    @Override
    public String getEntityName() {
        // Entity name reported to the generic base.
        return "权限";
    }

    @Override
    public GuidCrudRepository<AceEntity, Integer> getRepository() {
        return aceRepo;
    }

    @Override
    public List<Ace> getBySubjectGuids(List<String> subjectGuids) {
        // A null or empty subject list gives a new empty list without touching the database.
        if (CollectionUtils.isEmpty(subjectGuids)) return new ArrayList<>();
        // The copy is needed because a List<AceEntity> is not a List<Ace> in Java generics, while
        // the ArrayList constructor accepts any collection of Ace subtypes.
        return new ArrayList<>(aceRepo.findBySubjectGuidIn(subjectGuids));
    }

    @Override
    public List<Ace> getBySubjectGuidsAndResourceGuid(List<String> subjectGuids, String resourceGuid) {
        if (CollectionUtils.isEmpty(subjectGuids)) return new ArrayList<>();
        return new ArrayList<>(aceRepo.findBySubjectGuidInAndResourceGuid(subjectGuids, resourceGuid));
    }

    @Override
    public List<Ace> getBySubjectGuidsAndResourceType(List<String> subjectGuids, int resourceType) {
        if (CollectionUtils.isEmpty(subjectGuids)) return new ArrayList<>();
        return new ArrayList<>(aceRepo.findBySubjectGuidInAndResourceType(subjectGuids, resourceType));
    }

    @Override
    public Ace getBySubjectGuidAndResourceGuid(String subjectGuid, String resourceGuid, int permissionType) {
        // findFirst caps the result at one row when several ACEs match.
        return aceRepo.findFirstBySubjectGuidAndResourceGuidAndPermissionType(subjectGuid, resourceGuid, permissionType);
    }

    /**
     * The functions the app offers are its own and those of no app (AceSvcImpl.getAppAuthZ), so
     * the subject's grants on other apps' functions stay.
     */
    @Override
    public void deleteBySubjectGuidAndResourceType(String subjectGuid, int resourceType, String appGuid) {
        List<AceEntity> aces = aceRepo.findOfAppFunctions(subjectGuid, resourceType, appGuid);
        // Skips the delete call when the subject has no matching ACE.
        if (CollectionUtils.isNotEmpty(aces)) {
            aceRepo.deleteAll(aces);
        }
    }

    @Override
    public List<Ace> listByResourceGuidAndSubjectType(String resourceGuid, int subjectType) {
        // Has no empty guard, since a single resource guid is always queried.
        return new ArrayList<>(aceRepo.findByResourceGuidAndSubjectType(resourceGuid, subjectType));
    }

    @Override
    public void deleteByResourceGuidAndResourceType(String resourceGuid, int resourceType, int subjectType, String realmGuid) {
        // realmGuid filters on the ACE's manageRealmGuid.
        aceRepo.deleteByResourceGuidAndResourceTypeAndSubjectTypeAndManageRealmGuid(resourceGuid, resourceType, subjectType, realmGuid);
    }

    @Override
    public void deleteBySubjectGuid(String subjectGuid) {
        aceRepo.deleteBySubjectGuid(subjectGuid);
    }

    @Override
    public void deleteByResourceGuid(String resourceGuid) {
        aceRepo.deleteByResourceGuid(resourceGuid);
    }

    @Override
    public Collection<String> getSubjectGuidsByResourceGuid(String resourceGuid) {
        // Returned as the repository gives it, without the ArrayList copy the list readers make.
        return aceRepo.findSubjectGuidByResourceGuid(resourceGuid);
    }
}
