/*
 * Tests for the authorization REST endpoints and for AuthorizationController called directly. Most
 * tests build roles, functions and grants, call an endpoint through get or post, and read the
 * "data" array of the JSON reply with col. The direct controller calls receive a CurrentAction,
 * whose result string holds the audit text the tests compare. One sort counter numbers roles and
 * functions together, so sortNo follows creation order across both kinds of object, and the
 * ordered List assertions depend on it. The separation-of-powers checks switch the setting with
 * withSetting only around the calls that need it.
 */
package com.melnelor.dasc.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.dasc.DascTestSupport;
import com.melnelor.dasc.authorization.api.AceSvc;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.api.RoleSvc;
import com.melnelor.dasc.authorization.api.UserShortcutSvc;
import com.melnelor.dasc.authorization.restapi.AuthorizationController;
import com.melnelor.dcc.security.api.authorization.Ace;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AuthorizationRestTest extends DascTestSupport {
    static final String Z = "USER-ZHANGSAN", REALM = "REALM-0001", OTHER = "APP-OTHER";
    @Autowired RoleSvc roleSvc;
    @Autowired FunctionDmn functionDmn;
    @Autowired AceSvc aceSvc;
    @Autowired AuthorizationController controller;
    @Autowired UserShortcutSvc userShortcutSvc;
    /**
     * Shared by role and fn, so in a test that makes two roles first, the first function gets
     * sortNo 3.
     */
    int sort;

    private String role(String name, int type, int mutex) {
        RoleDTO r = new RoleDTO();
        r.setRoleName(name);
        r.setRoleType(type);
        r.setMutexType(mutex);
        r.setRealmGuid(REALM);
        r.setSortNo(++sort);
        return roleSvc.addRole(r).getGuid();
    }

    private String role(String name) {
        return role(name, 1, 0);
    }

    private void member(String role, int type, String member) {
        roleSvc.addMembersToRole(role, type, List.of(member));
    }

    /**
     * internalType 1 is used for menu entries and 2 for the button; readOnly and mutexType feed
     * the filtering tests.
     */
    private String fn(String name, String app, String parent, int type, boolean readOnly, int mutex) {
        FunctionDTO f = new FunctionDTO();
        f.setName(name);
        f.setAppGuid(app);
        f.setParentGuid(parent);
        f.setInternalType(type);
        f.setReadOnly(readOnly);
        f.setMutexType(mutex);
        f.setSortNo(++sort);
        return functionDmn.add(f).getGuid();
    }

    private String fn(String name, String app, String parent, int type) {
        return fn(name, app, parent, type, false, 0);
    }

    private void grant(int subjectType, String subject, String... fns) {
        for (String f : fns) aceSvc.add(null, subjectType, subject, f, 1);
    }

    /**
     * fastjson's getString turns booleans into "true"/"false" and gives null for a missing or null
     * value, which is why the flag and parentGuid assertions compare strings and null.
     */
    private List<String> col(JSONObject r, String key) {
        return r.getJSONArray("data").stream().map(o -> ((JSONObject) o).getString(key)).collect(Collectors.toList());
    }

    private List<String> names(String url) throws Exception {
        return col(get(url), "name");
    }

    /**
     * Matches ACEs by subject guid, so it also works for the user guid USER-LISI.
     */
    private Set<String> resourcesOf(String role) {
        return aceSvc.getByRoleGuidAndResourceType(role, 1).stream().map(Ace::getResourceGuid).collect(Collectors.toSet());
    }


    // menus through a role and a member role of it; menus vs all functions
    @Test
    void userMenusAndFunctions() throws Exception {
        String a = role("A"), b = role("B");
        member(a, 1, Z);
        member(a, 2, b);
        // Btn has internal type 2 and sits under m1.
        String m1 = fn("M1", DASC_APP, null, 1), m2 = fn("M2", DASC_APP, null, 1), btn = fn("Btn", DASC_APP, m1, 2);
        grant(1, a, m1);
        grant(1, b, m2, btn);
        String q = "?userGuid=" + Z + "&appGuid=" + DASC_APP;
        // M1 comes through a, and M2 through b, which is a member role of a.
        assertEquals(List.of("M1", "M2"), names("/u/menus?currentUserLoginName=zhangsan&appIdentity=" + DASC_APP));
        assertEquals(List.of("M1", "M2"), names("/userFuntions/getAvailableMenus" + q));
        // With sortNos a=1, b=2, m1=3, m2=4, Btn=5, Btn is still listed right after its parent M1
        // and before M2, so the function lists follow the tree and not sortNo alone.
        assertEquals(List.of("M1", "Btn", "M2"), names("/userFuntions/getAvailableFuntions" + q));
        assertEquals(List.of("M1", "Btn", "M2"), names("/ace/listUserFunctions" + q));
        // Only the login name is given here, and the same three functions come back.
        assertEquals(List.of("M1", "Btn", "M2"), names("/u/pagePermissions?currentUserLoginName=zhangsan"));
        assertEquals(List.of(), names("/u/menus?currentUserLoginName=lisi&appIdentity=" + DASC_APP));
    }

    // the menus of an app are its own functions only
    @Test
    void menusOnlyOfTheApp() throws Exception {
        String a = role("A");
        member(a, 1, Z);
        // X belongs to another app and N has no app, so neither counts as a menu of DASC_APP.
        grant(1, a, fn("M1", DASC_APP, null, 1), fn("X", OTHER, null, 1), fn("N", null, null, 1));
        assertEquals(List.of("M1"), names("/u/menus?currentUserLoginName=zhangsan&appIdentity=" + DASC_APP));
    }

    // readOnly=true keeps only readOnly functions
    @Test
    void readOnlyKeepsOnlyReadOnly() throws Exception {
        // m1 is writable, m2 is read-only, and the read-only Btn is created under the writable m1.
        String m1 = fn("M1", DASC_APP, null, 1), m2 = fn("M2", DASC_APP, null, 1, true, 0);
        grant(2, Z, m1, m2, fn("Btn", DASC_APP, m1, 2, true, 0));
        assertEquals(List.of("M2"), names("/u/menus?readOnly=true&currentUserLoginName=zhangsan&appIdentity=" + DASC_APP));
        String q = "?readOnly=true&userGuid=" + Z + "&appGuid=" + DASC_APP;
        assertEquals(List.of("M2"), names("/userFuntions/getAvailableMenus" + q));
        // Btn is kept even though its parent M1 is filtered out, and it comes before M2 despite
        // the higher sortNo (3 against 2).
        assertEquals(List.of("Btn", "M2"), names("/userFuntions/getAvailableFuntions" + q));
    }

    // /u/menus appends the user's shortcuts as extra nodes
    @Test
    void menusAppendShortcuts() throws Exception {
        String m = fn("M", DASC_APP, null, 1), s = fn("S", DASC_APP, m, 1);
        grant(2, Z, m, s);
        CurrentAction ca = new CurrentAction();
        ca.setCurrentUserLoginName("zhangsan");
        // S is both a granted menu and a shortcut, so it appears twice in the reply.
        userShortcutSvc.adduserShortcut(ca, List.of(s));
        JSONObject r = get("/u/menus?currentUserLoginName=zhangsan&appIdentity=" + DASC_APP);
        assertEquals(List.of("M", "S", "S"), col(r, "name"));
        // The third node is the shortcut copy: it has a fixed parent guid and a guid of its own
        // instead of s.
        JSONObject shortcut = r.getJSONArray("data").getJSONObject(2);
        assertEquals("245633d5-f7cb-4a87-b24a-5913f7eb240d", shortcut.getString("parentGuid"));
        assertNotEquals(s, shortcut.getString("guid"));
    }

    // only users granted directly on the app's functions
    @Test
    void usersGrantedAnApp() throws Exception {
        String f = fn("F", DASC_APP, null, 1), a = role("A");
        member(a, 1, "USER-LISI");
        grant(2, Z, f);
        grant(1, a, f);
        // admin holds a grant only on another app's function, so admin is not listed.
        grant(2, "USER-ADMIN", fn("X", OTHER, null, 1));
        // lisi holds f only through role a, and role grants do not count here; only Z's direct
        // grant does, shown by the user name.
        assertEquals(List.of("张三"), col(get("/appUsers/getAssociatedUsers?appGuid=" + DASC_APP), "userName"));
    }

    // the lists of what a role / user has, who has a function, and the realm's org and user tree
    @Test
    void authorizationViews() throws Exception {
        String r = role("R"), t = role("T", 3, 0);
        role("R2", 2, 0);
        String f1 = fn("F1", DASC_APP, null, 1);
        fn("F2", DASC_APP, null, 1);
        fn("X", OTHER, null, 1);
        fn("N", null, null, 1);
        grant(1, r, f1);
        grant(1, t, f1);
        grant(2, Z, f1);
        JSONObject roleAuthz = get("/ace/listRoleAuthz?appGuid=" + DASC_APP + "&roleGuid=" + r);
        // F1, F2 and N are listed: N has no app but still appears, while X from another app does
        // not; selected marks the one function r holds.
        assertEquals(List.of("F1", "F2", "N"), col(roleAuthz, "name"));
        assertEquals(List.of("true", "false", "false"), col(roleAuthz, "selected"));
        assertEquals(List.of("true", "false", "false"), col(get("/ace/listUserAuthz?appGuid=" + DASC_APP + "&userGuid=" + Z), "selected"));
        String q = "/ace/listResourceAuthz?realmGuid=" + REALM + "&resourceGuid=" + f1 + "&resourceType=1&subjectType=";
        JSONObject roles = get(q + 1);
        // The type-3 role T is left out, although it holds f1; R2 is listed without a grant.
        assertEquals(List.of("R", "R2"), col(roles, "roleName"));
        assertEquals(List.of("true", "false"), col(roles, "selected"));
        JSONObject users = get(q + 2);
        assertEquals(List.of("管理员", "张三", "李四"), col(users, "userName"));
        // Only Z holds f1 directly; the users come in the order admin, zhangsan, lisi.
        assertEquals(List.of("false", "true", "false"), col(users, "selected"));
        JSONObject tree = get("/ace/listUsers?realmGuid=" + REALM);
        // The org and user tree lists a node's users before its child orgs: the ORG-0001 root has
        // a null parent, its users and the branch org carry ORG-0001, and lisi sits under
        // ORG-0002.
        assertEquals(List.of("总部", "管理员", "张三", "分公司", "李四"), col(tree, "name"));
        assertEquals(Arrays.asList(null, "ORG-0001", "ORG-0001", "ORG-0001", "ORG-0002"), col(tree, "parentGuid"));
    }

    // the source of a grant two roles below the user's role is shown with the roles above it
    @Test
    void subjectByUserFunctionThroughNestedRoles() throws Exception {
        String a = role("A"), b = role("B"), c = role("C"), f = fn("F", DASC_APP, null, 1);
        member(a, 1, Z);
        member(a, 2, b);
        member(b, 2, c);
        grant(1, c, f);
        JSONObject r = get("/ace/getSubjectByUserFunction?userGuid=" + Z + "&functionGuid=" + f);
        assertEquals(List.of("A", "B", "C"), col(r, "name"));
        // Each guid is the comma-joined path from that role up to the user's role, so C, two
        // levels below A, reads c,b,a.
        assertEquals(List.of(a, b + "," + a, c + "," + b + "," + a), col(r, "guid"));
        // Only C holds the grant, so only C is selected; A and B appear as the path to it.
        assertEquals(List.of("false", "false", "true"), col(r, "selected"));
    }

    // a role cycle ends; a direct grant shows as 直接权限
    @Test
    void subjectByUserFunctionStopsOnRoleCycle() throws Exception {
        String a = role("A"), b = role("B"), f = fn("F", DASC_APP, null, 1);
        member(a, 1, Z);
        member(a, 2, b);
        // a and b contain each other, so a naive walk down the member roles would never end.
        member(b, 2, a);
        grant(1, b, f);
        grant(2, Z, f);
        JSONObject r = get("/ace/getSubjectByUserFunction?userGuid=" + Z + "&functionGuid=" + f);
        // The direct grant comes first as its own entry, and the walk stops after B without
        // visiting A again.
        assertEquals(List.of("直接权限", "A", "B"), col(r, "name"));
        assertEquals(List.of("true", "false", "true"), col(r, "selected"));
    }

    // mutex filtering of role / user authz lists and resource authz, separation of powers off and on
    @Test
    void mutexFiltering() throws Exception {
        role("R0");
        String rm = role("RM", 1, 1);
        role("R2", 2, 2);
        fn("F0", DASC_APP, null, 1);
        String f1 = fn("F1", DASC_APP, null, 1, false, 1);
        fn("F2", DASC_APP, null, 1, false, 2);
        String roleAuthz = "/ace/listRoleAuthz?appGuid=" + DASC_APP + "&roleGuid=" + rm;
        String userAuthz = "/ace/listUserAuthz?appGuid=" + DASC_APP + "&userGuid=" + Z;
        String resAuthz = "/ace/listResourceAuthz?realmGuid=" + REALM + "&resourceGuid=" + f1 + "&resourceType=1&subjectType=1";
        assertEquals(List.of("F0", "F1", "F2"), names(roleAuthz));
        assertEquals(List.of("F0", "F1", "F2"), names(userAuthz));
        assertEquals(List.of("R0", "RM", "R2"), col(get(resAuthz), "roleName"));
        // Inside the override, role RM (mutex 1) no longer sees F2 (mutex 2), user Z sees only the
        // mutex-0 F0, and for F1 (mutex 1) role R2 (mutex 2) is left out.
        withSetting("dasc.strategy.separation-of-powers", "true", () -> {
            assertEquals(List.of("F0", "F1"), names(roleAuthz));
            assertEquals(List.of("F0"), names(userAuthz));
            assertEquals(List.of("R0", "RM"), col(get(resAuthz), "roleName"));
        });
    }

    // the four grant calls and their audit texts
    @Test
    void grantsWithAudit() {
        String r = role("R"), r2 = role("R2"), f1 = fn("F1", DASC_APP, null, 1), f2 = fn("F2", DASC_APP, null, 1);
        CurrentAction ca = new CurrentAction();
        // The role gets both functions of DASC_APP, and the audit text lists the names of the
        // added functions.
        controller.authorizeResourcesToRole(ca, DASC_APP, r, 1, new ArrayList<>(List.of(f1, f2)), null);
        assertEquals("设置了角色[R]:标识[" + r + "]的权限，新增了[\"F1\",\"F2\"]权限。", ca.getResult());
        assertEquals(Set.of(f1, f2), resourcesOf(r));
        controller.authorizeResourcesToUser(ca, DASC_APP, Z, 1, new ArrayList<>(List.of(f2)), null);
        assertEquals("设置了用户【张三】的权限，新增了[\"F2\"]权限。", ca.getResult());
        // This call sets which roles hold f1: r loses f1 but keeps f2, and r2 gains f1, so the
        // audit text names one removal and one addition.
        controller.authorizeResourceToRoles(ca, REALM, f1, 1, new ArrayList<>(List.of(r2)));
        assertEquals("[R2]设置了权限，[\"R\"]删除了\"F1\"的权限。，[\"R2\"]新增了\"F1\"的权限。", ca.getResult());
        assertEquals(Set.of(f2), resourcesOf(r));
        assertEquals(Set.of(f1), resourcesOf(r2));
        controller.authorizeResourceToUsers(ca, REALM, f1, 1, new ArrayList<>(List.of("USER-LISI")));
        assertEquals("[李四]设置了权限，[\"李四\"]新增了\"F1\"的权限。", ca.getResult());
        assertEquals(Set.of(f1), resourcesOf("USER-LISI"));
    }

    // a role's grants in the app are replaced, grants in another app stay; the audit names both changes
    @Test
    void roleGrantsReplacedInThatAppOnly() {
        String r = role("R"), f1 = fn("F1", DASC_APP, null, 1), f2 = fn("F2", DASC_APP, null, 1), x = fn("X", OTHER, null, 1);
        // x belongs to OTHER, so the replacement limited to DASC_APP below must not touch it.
        grant(1, r, f1, x);
        CurrentAction ca = new CurrentAction();
        controller.authorizeResourcesToRole(ca, DASC_APP, r, 1, new ArrayList<>(List.of(f2)), null);
        assertEquals(Set.of(f2, x), resourcesOf(r));
        // The audit text names the removed F1 first, then the added F2.
        assertEquals("设置了角色[R]:标识[" + r + "]的权限，删除了[F1]权限。，新增了[\"F2\"]权限。", ca.getResult());
    }

    // authorizeResourceToRoles keeps the grants of type-3 roles
    @Test
    void resourceToRolesKeepsType3Grants() throws Exception {
        String t = role("T", 3, 0), r1 = role("R1"), r2 = role("R2"), f = fn("F", DASC_APP, null, 1);
        grant(1, t, f);
        grant(1, r1, f);
        // The body lists only r2, yet the type-3 role t keeps its grant; r1 loses f and r2 gains
        // it.
        post("/ace/authorizeResourceToRoles?currentUserLoginName=admin&realmGuid=" + REALM + "&resourceGuid=" + f + "&resourceType=1", List.of(r2));
        assertEquals(Set.of(f), resourcesOf(t));
        assertEquals(Set.of(), resourcesOf(r1));
        assertEquals(Set.of(f), resourcesOf(r2));
    }
}
