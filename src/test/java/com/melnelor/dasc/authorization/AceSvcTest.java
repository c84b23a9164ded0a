/*
 * Tests for AceSvc, which stores and queries access-control entries linking a subject to a
 * resource: a role with subject type 1, a user with type 2, or AUTH with type 0. Each test builds
 * roles, memberships, functions and grants through the helpers below, then checks AceSvc queries
 * or the effect of events published through Spring. The counter sort gives each function a rising
 * sortNo in creation order, and the list-valued assertions depend on that order.
 */
package com.melnelor.dasc.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melnelor.dasc.DascTestSupport;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.RealmManagerDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.authorization.api.AceSvc;
import com.melnelor.dasc.authorization.api.AppManagerDmn;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.api.OperationDmn;
import com.melnelor.dasc.authorization.api.RoleSvc;
import com.melnelor.dasc.authorization.impl.jpa.AceEntity;
import com.melnelor.dasc.authorization.impl.jpa.OperationEntity;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.RoleDeletedEvent;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserLeftEvent;
import com.melnelor.dcc.security.api.authorization.Ace;
import com.melnelor.dcc.security.api.authorization.AuthorizableResourceDeletedEvent;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.Operation;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.api.authorization.Resource;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;

class AceSvcTest extends DascTestSupport {
    /**
     * Z and L are user guids with login names zhangsan and lisi, as the login-name queries show;
     * every role here is created in REALM, and AUTH is the subject used in type-0 grants.
     */
    static final String Z = "USER-ZHANGSAN", L = "USER-LISI", REALM = "REALM-0001", AUTH = "C1752055-CA52-48D3-B858-9639BDE13B20";
    @Autowired AceSvc aceSvc;
    @Autowired RoleSvc roleSvc;
    @Autowired FunctionDmn functionDmn;
    @Autowired OperationDmn operationDmn;
    @Autowired UserDmn userDmn;
    @Autowired OrgDmn orgDmn;
    @Autowired RealmManagerDmn realmManagerDmn;
    @Autowired AppManagerDmn appManagerDmn;
    @Autowired ApplicationEventPublisher publisher;
    /**
     * Restarts at zero in each test, because JUnit 5 creates a new instance per test method by
     * default.
     */
    int sort;

    private String role(String name, int type) {
        RoleDTO r = new RoleDTO();
        r.setRoleName(name);
        r.setRoleType(type);
        r.setRealmGuid(REALM);
        return roleSvc.addRole(r).getGuid();
    }

    /**
     * Member type 1 adds a user to the role and type 2 adds another role, as the tests use it.
     */
    private void member(String role, int type, String member) {
        roleSvc.addMembersToRole(role, type, List.of(member));
    }

    /**
     * The url is "/" plus the name, which is why the URL permission set reads "/F1" and so on; the
     * first function in a test gets sortNo 1.
     */
    private String fn(String name, String app, boolean readOnly) {
        FunctionDTO f = new FunctionDTO();
        f.setName(name);
        f.setUrl("/" + name);
        f.setAppGuid(app);
        f.setInternalType(1);
        f.setReadOnly(readOnly);
        f.setSortNo(++sort);
        return functionDmn.add(f).getGuid();
    }

    /**
     * A null realm makes add take the subject's realm, so these grants land in REALM, as the
     * grants test checks; the final 1 is the resource type used throughout.
     */
    private void grant(int subjectType, String subject, String... fns) {
        for (String f : fns) aceSvc.add(null, subjectType, subject, f, 1);
    }

    /**
     * Each operation carries one mask bit, and granting it on an ACE ORs that bit into the ACE's
     * mask.
     */
    private String op(String name, long mask) {
        OperationEntity o = new OperationEntity();
        o.setName(name);
        o.setResourceType(1);
        o.setMask(mask);
        return operationDmn.save(o).getGuid();
    }

    /**
     * Keeps order and duplicates, so callers either compare the result as a List, where order
     * matters, or wrap it in Set.copyOf.
     */
    private static <T> List<Object> prop(Collection<T> items, java.util.function.Function<T, Object> get) {
        return items.stream().map(get).collect(Collectors.toList());
    }

    /**
     * Also works for a user guid, since it matches ACEs by subject guid;
     * userLeftKeepsRelationsWhenStrategyOff relies on this.
     */
    private Set<Object> res(String subject) {
        return Set.copyOf(prop(aceSvc.getByRoleGuidAndResourceType(subject, 1), Ace::getResourceGuid));
    }

    // a user's ACEs come directly, from 已认证用户, from the user's roles and their member roles,
    // but a type-3 role is not expanded
    @Test
    void userPermissionQueries() {
        // Z belongs to a and to the type-3 role t; b is a member role of a, and d is a member role
        // of t.
        String a = role("A", 1), b = role("B", 1), t = role("T", 3), d = role("D", 1);
        member(a, 1, Z);
        member(a, 2, b);
        member(t, 1, Z);
        member(t, 2, d);
        String f1 = fn("F1", DASC_APP, false), f2 = fn("F2", DASC_APP, false), f3 = fn("F3", DASC_APP, false),
                f4 = fn("F4", DASC_APP, false), f5 = fn("F5", DASC_APP, false), f6 = fn("F6", DASC_APP, false);
        grant(1, a, f1);
        grant(1, b, f2);
        grant(2, Z, f3);
        grant(0, AUTH, f4);
        grant(1, t, f5);
        grant(1, d, f6);
        // f6 is missing because only d holds it and d is reached only through the type-3 role t;
        // f5 is still present because t holds it directly.
        Set<Object> all = Set.of(f1, f2, f3, f4, f5);
        assertEquals(all, Set.copyOf(prop(aceSvc.getByLoginName("zhangsan"), Ace::getResourceGuid)));
        assertEquals(all, Set.copyOf(prop(aceSvc.getByUserNameAndResourceType("zhangsan", 1), Ace::getResourceGuid)));
        // lisi has no roles and no direct grants, so the type-0 grant on AUTH is the only source.
        assertEquals(Set.of(f4), Set.copyOf(prop(aceSvc.getByLoginName("lisi"), Ace::getResourceGuid)));
        assertEquals(Set.of("F1", "F2", "F3", "F4", "F5"), Set.copyOf(prop(aceSvc.getPermissionsByLoginName("zhangsan"), Function::getName)));
        assertEquals(Set.of("/F1", "/F2", "/F3", "/F4", "/F5"), aceSvc.getUrlPermissionsOfUserByLoginName("zhangsan"));
        // Z gets f2 only through b, so the ACE returned names b as its subject, not a.
        assertEquals(List.of(b), prop(aceSvc.getByUserGuidAndResourceGuid(Z, f2), Ace::getSubjectGuid));
        assertEquals(List.of(), aceSvc.getByUserGuidAndResourceGuid(Z, f6));
        // A role's own ACE query does not pull in its member roles: a yields f1 but not b's f2.
        assertEquals(Set.of(f1), res(a));
    }

    // a user's / role's functions and resources of an app, with and without the readOnly filter
    @Test
    void functionsAndResourcesOfUserAndRole() {
        String a = role("A", 1);
        member(a, 1, Z);
        // M is writable, R is read-only, and X belongs to another app.
        grant(1, a, fn("M", DASC_APP, false), fn("R", DASC_APP, true), fn("X", "APP-OTHER", true));
        User user = userDmn.loadByGuid(Z);
        assertEquals(Set.of("M", "R"), Set.copyOf(prop(aceSvc.getFunctionsOfUserByGuid(Z, DASC_APP), FunctionDTO::getName)));
        // With the readOnly flag set, only R remains, and as a List it is the single element.
        assertEquals(List.of("R"), prop(aceSvc.getFunctionsOfUserByGuid(Z, DASC_APP, true), FunctionDTO::getName));
        // The List assertion makes the order M, R part of the contract; that is also their
        // creation and sortNo order.
        assertEquals(List.of("M", "R"), prop(aceSvc.getResourcesOfRole(a, 1, null, "", 0, false, DASC_APP), r -> ((Function) r).getName()));
        assertEquals(List.of("R"), prop(aceSvc.getResourcesOfRole(a, 1, null, "", 0, false, DASC_APP, true), r -> ((Function) r).getName()));
        assertEquals(List.of("M", "R"), prop(aceSvc.getResourcesOfUser(user, 1, null, "", 0, false, DASC_APP), r -> ((Function) r).getName()));
        assertEquals(List.of("R"), prop(aceSvc.getResourcesOfUser(user, 1, null, "", 0, false, DASC_APP, true), r -> ((Function) r).getName()));
        // With List.of(2) in the third position the result is empty, although the user holds three
        // grants.
        assertEquals(List.of(), prop(aceSvc.getResourcesOfUser(user, 1, List.of(2), "", 0, false, DASC_APP), Resource::getGuid));
    }

    // add keeps one ACE per subject and resource, the realm argument wins; operations add mask
    // bits; delete and deleteBySubject
    @Test
    void grants() {
        String r = role("R", 1), f = fn("F", DASC_APP, false);
        Ace ace = aceSvc.add(null, 1, r, f, 1);
        // The null realm argument resolved to the role's realm.
        assertEquals(REALM, ((AceEntity) ace).getManageRealmGuid());
        // A second add for the same subject and resource returns the existing ACE's guid instead
        // of creating another.
        assertEquals(ace.getGuid(), aceSvc.add("REALM-X", 1, r, f, 1).getGuid());
        assertEquals("REALM-X", ((AceEntity) aceSvc.add("REALM-X", 2, Z, f, 1)).getManageRealmGuid());
        // Masks 1, 2 and 4; the approval operation with mask 8 is never granted, so it must not
        // appear later.
        String read = op("读", 1), write = op("写", 2), exec = op("执行", 4);
        op("审批", 8);
        aceSvc.add(1, r, f, 1, exec);
        // The role's ACE already had exec (4); adding read (1) gives 4 | 1 = 5.
        assertEquals(5L, aceSvc.add(1, r, f, 1, read).getOperationMasks());
        // Z's ACE from the add above had no operations yet, so write alone gives 2.
        assertEquals(2L, aceSvc.add(2, Z, f, 1, write).getOperationMasks());
        member(r, 1, Z);
        // Z's operations combine the direct mask 2 and the mask 5 from role r, covering bits 1, 2
        // and 4, but not 8.
        assertEquals(Set.of(read, write, exec), Set.copyOf(prop(aceSvc.getOperationsOfUserResource(Z, f), Operation::getGuid)));
        assertEquals(List.of(), aceSvc.getOperationsOfUserResource(L, f));
        // delete returns the removed ACE.
        assertEquals(Z, aceSvc.delete(Z, f).getSubjectGuid());
        assertEquals(Set.of(), res(Z));
        aceSvc.deleteBySubject(r);
        assertEquals(Set.of(), res(r));
    }

    // realms a user manages, their orgs by sortNo, their users
    @Test
    void realmViews() {
        realmManagerDmn.add(REALM, List.of("USER-ADMIN"));
        OrgEntity hq = orgDmn.loadByGuid("ORG-0001");
        // Moving ORG-0001 to sortNo 3 puts it after ORG-0002, which is the order the next
        // assertions expect.
        hq.setSortNo(3);
        orgDmn.save(hq);
        assertEquals(List.of(REALM), prop(aceSvc.getRealmsByLoginName("admin"), Realm::getGuid));
        assertEquals(List.of(), aceSvc.getRealmsByLoginName("zhangsan"));
        assertEquals(List.of("ORG-0002", "ORG-0001"), prop(aceSvc.getOrgsByRealm(REALM), o -> o.getGuid()));
        // A blank realm guid yields no orgs, not every org.
        assertEquals(List.of(), aceSvc.getOrgsByRealm(""));
        assertEquals(List.of("ORG-0002", "ORG-0001"), prop(aceSvc.getOrgsOfRealmOfUserByGuid("USER-ADMIN"), OrgDTO::getGuid));
        assertEquals(List.of(), aceSvc.getOrgsOfRealmOfUserByGuid(Z));
        assertEquals(Set.of("admin", "zhangsan", "lisi"), Set.copyOf(prop(aceSvc.listUsersOfRealmByGuid(REALM), User::getLoginName)));
        // With both paging arguments set to 2 and three users in the realm, the requested page
        // holds only the last user.
        Page<User> page = aceSvc.pageUsersOfRealmByGuid(2, 2, REALM);
        assertEquals(3, page.getTotalElements());
        assertEquals(1, page.getContent().size());
    }

    // a user leaving takes the user's app managers and ACEs; a deleted role or function takes its ACEs
    @Test
    void cleanUpOnEvents() {
        String r = role("R", 1), f = fn("F", DASC_APP, false), g = fn("G", DASC_APP, false);
        grant(2, Z, f, g);
        grant(2, L, f, g);
        grant(1, r, f, g);
        // Both users start as managers of DASC_APP, so the next checks can show that only the
        // leaver loses that role.
        appManagerDmn.add(DASC_APP, List.of(Z, L));
        // The assertions follow right after publishEvent, so the listeners must finish inside that
        // call.
        publisher.publishEvent(new UserLeftEvent(userDmn.loadByGuid(Z)));
        assertEquals(List.of(), appManagerDmn.getAppGuidByUserGuid(Z));
        assertEquals(List.of(DASC_APP), appManagerDmn.getAppGuidByUserGuid(L));
        assertEquals(Set.of(), res(Z));
        // Deleting f removes every subject's ACE on f, for users and roles alike, and leaves g in
        // place.
        publisher.publishEvent(new AuthorizableResourceDeletedEvent(f));
        assertEquals(Set.of(g), res(L));
        assertEquals(Set.of(g), res(r));
        // The role's remaining ACE on g goes, while lisi's direct grant on g stays.
        publisher.publishEvent(new RoleDeletedEvent(r));
        assertEquals(Set.of(), res(r));
        assertEquals(Set.of(g), res(L));
    }

    // with the strategy off a leaving user keeps app managers and ACEs
    @Test
    void userLeftKeepsRelationsWhenStrategyOff() throws Exception {
        grant(2, Z, fn("F", DASC_APP, false));
        appManagerDmn.add(DASC_APP, List.of(Z));
        // The setting is overridden only while the event is published, and the listener reads it
        // at that moment.
        withSetting("dasc.strategy.delete-relations-when-user-dimission", "false",
                () -> publisher.publishEvent(new UserLeftEvent(userDmn.loadByGuid(Z))));
        assertEquals(List.of(DASC_APP), appManagerDmn.getAppGuidByUserGuid(Z));
        assertEquals(1, res(Z).size());
    }
}
