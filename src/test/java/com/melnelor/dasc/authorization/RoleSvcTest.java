/*
 * Integration tests for the role service and the extended account service, run against fixture
 * data from DascTestSupport: users, orgs and posts looked up by guid, realm REALM-0001 and the
 * DASC_APP resource. Each test first builds a small role graph through the private helpers. role
 * creates a role, add links members into it and post attaches a role to a post. The test then
 * checks queries, membership checks, writes or duplication on that graph. The helpers only wrap
 * the autowired services and domain beans, so the graph a test sees is exactly what it built on
 * top of the fixtures.
 */
package com.melnelor.dasc.authorization;

import static org.assertj.core.api.Assertions.assertThat;

import com.melnelor.dasc.DascTestSupport;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.RoleMemberEntity;
import com.melnelor.dasc.authorization.api.AceDmn;
import com.melnelor.dasc.authorization.api.ExtendedAccountSvc;
import com.melnelor.dasc.authorization.api.RoleSvc;
import com.melnelor.dasc.authorization.impl.jpa.AceEntity;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RoleSvcTest extends DascTestSupport {
    /**
     * Guids of fixture users; the "USER-" prefix is what add uses to tell users from roles.
     */
    static final String ADMIN = "USER-ADMIN", ZS = "USER-ZHANGSAN", LS = "USER-LISI";

    @Autowired
    RoleSvc roleSvc;
    @Autowired
    ExtendedAccountSvc extSvc;
    @Autowired
    RoleDmn roleDmn;
    @Autowired
    UserDmn userDmn;
    @Autowired
    OrgDmn orgDmn;
    @Autowired
    OrgUserDmn orgUserDmn;
    @Autowired
    AceDmn aceDmn;

    /**
     * Creates a role in REALM-0001 and returns its guid; a non-null parent makes the new role a
     * child of that role, which is a separate link from role membership.
     */
    private String role(String name, int type, String parent) {
        RoleDTO dto = new RoleDTO();
        dto.setRoleName(name);
        dto.setRoleType(type);
        dto.setRealmGuid("REALM-0001");
        dto.setParentGuid(parent);
        return roleSvc.addRole(dto).getGuid();
    }

    // members whose guid starts with USER- are users, the others roles
    private void add(String role, String... members) {
        // One call per member, so members are stored in argument order; the containsExactly checks
        // below depend on that order.
        for (String m : members) {
            // Member type 1 marks a user and 2 marks a role.
            roleSvc.addMembersToRole(role, m.startsWith("USER-") ? 1 : 2, List.of(m));
        }
    }

    /**
     * Links a role to the org of a fixture post by setting the role guid on that post record and
     * saving it.
     */
    private void post(String post, String role) {
        OrgUserEntity p = orgUserDmn.loadByGuid(post);
        p.setRoleGuid(role);
        orgUserDmn.save(p);
    }

    /**
     * Some service methods take database ids instead of guids, so these two helpers map fixture
     * guids to ids.
     */
    private Integer org(String guid) {
        return orgDmn.loadByGuid(guid).getId();
    }

    private Integer id(String userGuid) {
        return userDmn.loadByGuid(userGuid).getId();
    }

    /**
     * Returns a mutable ArrayList, unlike List.of; the filter lists passed to the extended account
     * service are built with it.
     */
    private static List<String> list(String... items) {
        return new ArrayList<>(List.of(items));
    }

    /**
     * Guids of the role's direct type-2 members with no type filter, loaded as role records so
     * their names can be checked.
     */
    private List<?> memberRoles(Role role) {
        return roleDmn.findByGuids(roleSvc.getMemberGuidsOfRoleByType(2, List.of(role.getGuid()), null));
    }

    private List<String> memberUsers(Role role) {
        return roleSvc.getMemberGuidsOfRoleByType(1, List.of(role.getGuid()), null);
    }

    @Test
    void membershipQueries() {
        // A directly holds ADMIN and role B; B holds ZS and LS.
        String b = role("B", 1, null), a = role("A", 1, null);
        add(a, ADMIN, b);
        add(b, ZS, LS);
        // Without recursion, only A's direct user comes back; B's users appear only in the
        // recursive form on the next line.
        assertThat(roleSvc.getUsersOfRole(List.of(a))).extracting("userName").containsExactly("管理员");
        assertThat(roleSvc.getUsersOfRole(List.of(a), true, null)).extracting("userName").containsExactlyInAnyOrder("管理员", "张三", "李四");
        assertThat(roleSvc.getUserGuidsOfRole(List.of(b), false, null)).containsExactly(ZS, LS);
        assertThat(roleSvc.getRolesOfRole(List.of(a))).extracting("roleName").containsExactly("B");
        // The recursive form includes A itself as well as its member B.
        assertThat(roleSvc.getRolesOfRole(List.of(a), true, null)).extracting("roleName").containsExactlyInAnyOrder("A", "B");
        assertThat(roleSvc.getMemberGuidsOfRoleByType(2, List.of(a), null)).containsExactly(b);
        assertThat(roleSvc.getMembersOfRoleByType(1, List.of(b), null)).extracting("userName").containsExactly("张三", "李四");
        assertThat(roleSvc.getUsersOfRoleByName("A", null, true, null)).hasSize(3);
        // A has type 1, so a type list of [1] keeps its user and [2] on the next line gives
        // nothing.
        assertThat(roleSvc.getUserGuidsOfRoleByName("A", null, false, List.of(1))).containsExactly(ADMIN);
        assertThat(roleSvc.getUserGuidsOfRoleByName("A", null, false, List.of(2))).isEmpty();
        assertThat(roleSvc.getRolesOfRoleByGuid(a, null, false, null)).extracting("guid").containsExactly(b);
        assertThat(roleSvc.getRolesOfRoleByName("B", null, false, null)).extracting("guid").containsExactly(b);
        assertThat(roleSvc.getRolesOfRoleByName("B", List.of(a), false, null)).isEmpty();
        assertThat(roleSvc.getUsersOfRoleByGuid(a, null, false, null)).extracting("userName").containsExactlyInAnyOrder("管理员", "张三", "李四");
        // ORG-0001 yields all three users, while ORG-0002 yields only LS.
        assertThat(roleSvc.getUsersOfRoleByNameAndOrgByIds("A", null, true, List.of(org("ORG-0001")), null))
                .extracting("userName").containsExactly("管理员", "张三", "李四");
        assertThat(roleSvc.getUsersOfRoleByNameAndOrgByIds("A", null, true, List.of(org("ORG-0002")), null))
                .extracting("userName").containsExactly("李四");
        assertThat(roleSvc.getUsersOfRoleByNameAndMemberRoleByName("A", null, true, "A", null)).hasSize(3);
        // Naming B as the member role keeps only the users reached through B, so ADMIN, a direct
        // user of A, drops out.
        assertThat(roleSvc.getUsersOfRoleByNameAndMemberRoleByName("A", null, true, "B", null)).extracting("userName").containsExactlyInAnyOrder("张三", "李四");
        assertThat(roleSvc.getUsersOfRolesFilterByOrgIds(List.of(a), true, null, List.of(org("ORG-0002")), false, null))
                .extracting("userName").containsExactly("李四");
    }

    @Test
    void orgsOfRoles() {
        // S (type 2) holds S2, and each of them is then put on a different post.
        String s = role("S", 2, null), s2 = role("S2", 2, null);
        add(s, s2);
        post("POST-0001", s);
        post("POST-0003", s2);
        Integer o1 = org("ORG-0001");
        // The recursive lookup returns two orgs: one through S's post and one through S2's post.
        assertThat(roleSvc.getOrgsOfRoleByGuids(List.of(s), true, null)).extracting("name").containsExactly("总部", "分公司");
        assertThat(roleSvc.getOrgsOfRoleByGuids(List.of(s), true, List.of(2))).isEmpty();
        // Narrowing by LS's user id leaves one of the two orgs.
        assertThat(roleSvc.getOrgsOfRoleByGuidsAndUserId(List.of(s), true, id(LS), null)).extracting("name").containsExactly("分公司");
        assertThat(roleSvc.getOrgsOfRoleByNameAndOrgById("S", null, org("ORG-0002"), false)).extracting("name").containsExactly("分公司");
        // With a null org, both orgs of S are returned.
        assertThat(roleSvc.getOrgsOfRoleByNameAndOrgById("S", null, null, false)).hasSize(2);
        assertThat(roleSvc.getOrgsOfRoleByName(List.of("S2"), true, List.of(1))).extracting("name").containsExactly("分公司");
        assertThat(roleSvc.getRolesOfOrgByIds(List.of(o1), null, false)).extracting("roleName").containsExactly("S", "S2");
        assertThat(roleSvc.getRolesOfOrgByIds(List.of(o1), List.of(s2), false)).extracting("roleName").containsExactly("S2");
        assertThat(roleSvc.getRolesOfOrgByIds(List.of(o1), List.of(), false)).isEmpty();
    }

    @Test
    void membershipChecks() {
        // A holds B and B holds ZS, so ZS is in A only through B; C is a child of P by parent link
        // and holds LS.
        String b = role("B", 1, null), a = role("A", 1, null), p = role("P", 1, null), c = role("C", 1, p);
        add(a, b);
        add(b, ZS);
        add(c, LS);
        assertThat(roleSvc.isUserInRoleByGuid(a, ZS)).isTrue();
        assertThat(roleSvc.isUserInRoleByGuid(b, ADMIN)).isFalse();
        assertThat(roleSvc.isUserInRoleByGuid(a, userDmn.loadByGuid(ZS))).isTrue();
        assertThat(roleSvc.isUserInRoleByName("A", ZS)).isTrue();
        assertThat(roleSvc.isUserInRoleByName("A", userDmn.loadByGuid(LS))).isFalse();
        // The user is matched by login name, and P counts LS through its child role C.
        assertThat(roleSvc.isUserInRoleOrRoleChildrenByRoleNameAndLoginName("P", "lisi")).isTrue();
        assertThat(roleSvc.isUserInRoleOrRoleChildrenByRoleNameAndLoginName("P", "zhangsan")).isFalse();
        // The member can be given by guid here or by database id on the next line; only the
        // recursive form adds A.
        assertThat(roleSvc.getRoleOfMemberById(1, ZS, true, null)).extracting("roleName").containsExactlyInAnyOrder("A", "B");
        assertThat(roleSvc.getRoleOfMemberById(1, id(ZS), false, null)).extracting("roleName").containsExactly("B");
        // With member type 2 the member is role B, and the role holding it is A.
        assertThat(roleSvc.getRoleOfMemberById(2, b, true, null)).extracting("roleName").containsExactly("A");
        assertThat(roleSvc.getRolesOfMemberById(1, id(ZS), "A", null)).extracting("guid").containsExactly(a);
        // Of the candidates A and B that ZS reaches, the second list takes A out, leaving B.
        assertThat(roleSvc.getRolesOfMemberById(1, id(ZS), List.of(a, b), List.of(a), true, null)).extracting("guid").containsExactly(b);
        // An empty candidate list gives nothing.
        assertThat(roleSvc.getRolesOfMemberById(1, id(ZS), List.of(), null, true, null)).isEmpty();
    }

    @Test
    void writesWithoutAudit() {
        String r = role("R", 1, null), x = role("X", 1, null), m = role("M", 1, null);
        RoleMemberEntity rm = new RoleMemberEntity();
        rm.setRoleGuid(r);
        rm.setMemberType(1);
        rm.setMemberGuid(ADMIN);
        RoleMemberEntity saved = roleSvc.addMembersToRole(rm);
        // The first member added to an empty role gets sort number 1.
        assertThat(saved.getSortNo()).isEqualTo(1);
        // Adding the same role/member pair again returns the stored record with the same guid
        // instead of a second one.
        assertThat(roleSvc.addMembersToRole(rm).getGuid()).isEqualTo(saved.getGuid());
        roleSvc.addMembersToRole(r, 1, List.of(ZS, LS));
        assertThat(roleSvc.getMemberGuidsOfRoleByType(1, List.of(r), null)).containsExactly(ADMIN, ZS, LS);
        roleSvc.deleteMembersFromRole(r, List.of(ZS));
        assertThat(roleSvc.getMemberGuidsOfRoleByType(1, List.of(r), null)).containsExactly(ADMIN, LS);
        // Adds role M, as a type-2 member, to both R and X in one call.
        roleSvc.addRolesToMember(List.of(r, x), 2, m);
        assertThat(roleSvc.getRoleOfMemberById(2, m, false, null)).extracting("roleName").containsExactlyInAnyOrder("R", "X");
        roleSvc.deleteRolesFromMember(List.of(r), m);
        assertThat(roleSvc.getRoleOfMemberById(2, m, false, null)).extracting("roleName").containsExactly("X");
        RoleDTO dto = new RoleDTO();
        dto.setRoleName("C");
        dto.setRoleType(1);
        dto.setParentGuid(r);
        RoleDTO child = roleSvc.addRole(dto);
        assertThat(child.getRealmGuid()).isEqualTo("REALM-0001");
        CurrentAction ca = new CurrentAction();
        roleSvc.deleteRoleByGuid(child.getGuid(), ca);
        assertThat(roleDmn.getByGuid(child.getGuid())).isNull();
        assertThat(ca.getResult()).isEqualTo("域[集团],角色名称[C]:标识[" + child.getGuid() + "]");
    }

    private String duplicateSource() {
        // The source role D holds a type-1 role, a type-2 role and ADMIN, and gets one ACE on
        // DASC_APP below.
        String src = role("D", 1, null);
        add(src, role("Sys", 1, null), role("St", 2, null), ADMIN);
        AceEntity ace = new AceEntity();
        ace.setSubjectGuid(src);
        ace.setSubjectType(1);
        ace.setResourceGuid(DASC_APP);
        ace.setResourceType(1);
        ace.setPermissionType(2);
        aceDmn.save(ace);
        return src;
    }

    @Test
    void duplicateBothForms() {
        String src = duplicateSource();
        // The first two flags copy the type-1 and type-2 member roles as new roles with the copy
        // suffix; the next two keep the users and copy the ACEs.
        Role copy = roleSvc.duplicate(src, true, true, true, true, false, null);
        assertThat(copy.getRoleName()).isEqualTo("D_副本");
        assertThat(copy.getRealmGuid()).isEqualTo("REALM-0001");
        assertThat(memberRoles(copy)).extracting("roleName").containsExactlyInAnyOrder("Sys_副本", "St_副本");
        assertThat(memberUsers(copy)).containsExactly(ADMIN);
        assertThat(aceDmn.getBySubjectGuids(List.of(copy.getGuid()))).extracting("resourceGuid").containsExactly(DASC_APP);
        Role linked = roleSvc.duplicate(src, List.of(1, 2), false, true, true);
        assertThat(memberRoles(linked)).extracting("roleName").containsExactlyInAnyOrder("Sys", "St");
        assertThat(memberUsers(linked)).containsExactly(ADMIN);
        assertThat(aceDmn.getBySubjectGuids(List.of(linked.getGuid()))).hasSize(1);
    }

    @Test
    void duplicateCopiesOnlyWhatIsAskedUnderAFreeName() {
        String src = duplicateSource();
        // Only the first flag is set, so only the type-1 member Sys is copied; users and ACEs are
        // left out.
        Role first = roleSvc.duplicate(src, true, false, false, false, false, null);
        assertThat(memberRoles(first)).extracting("roleName").containsExactly("Sys_副本");
        assertThat(memberUsers(first)).isEmpty();
        assertThat(aceDmn.getBySubjectGuids(List.of(first.getGuid()))).isEmpty();
        Role second = roleSvc.duplicate(src, List.of(2), false, false, false);
        assertThat(second.getRoleName()).isEqualTo("D_副本2");
        assertThat(memberRoles(second)).extracting("roleName").containsExactly("St");
        assertThat(memberUsers(second)).isEmpty();
        Role third = roleSvc.duplicate(src, List.of(1), true, false, false);
        assertThat(third.getRoleName()).isEqualTo("D_副本3");
        assertThat(memberRoles(third)).extracting("roleName").containsExactly("Sys_副本2");
        assertThat(memberUsers(roleSvc.duplicate(src, false, false, true, false, false, "REALM-X"))).isEmpty();
        assertThat(memberUsers(roleSvc.duplicate(src, false, false, true, false, true, "REALM-X"))).containsExactly(ADMIN);
    }

    @Test
    void usersOfRoleOfOrgFilteredByNameOrGuid() {
        String x = role("X", 1, null), y = role("Y", 1, null), r = role("R", 1, null);
        // R holds ADMIN directly and the roles X and Y; X holds ZS and Y holds LS.
        add(r, ADMIN, x, y);
        add(x, ZS);
        add(y, LS);
        // With no lists, only R's direct user is returned.
        assertThat(extSvc.getUsersOfRoleOfOrgFilterByName(r, null, null, null)).extracting("userName").containsExactly("管理员");
        // Include X and exclude Y: only ZS is left, and ADMIN is gone once an include list is
        // given.
        assertThat(extSvc.getUsersOfRoleOfOrgFilterByName(r, list("X"), list("Y"), null)).extracting("userName").containsExactly("张三");
        // A role in both lists is excluded, so nothing remains.
        assertThat(extSvc.getUsersOfRoleOfOrgFilterByName(r, list("X"), list("X"), null)).isEmpty();
        assertThat(extSvc.getUsersOfRoleOfOrgFilterByName(r, null, list("X"), List.of(org("ORG-0002")))).extracting("userName").containsExactly("李四");
        assertThat(extSvc.getUsersOfRoleOfOrgFilterByGuid(r, list(x, y), list(y), null)).extracting("userName").containsExactly("张三");
        // With only an exclude list, the direct user and the users of the member roles that are
        // not excluded are returned.
        assertThat(extSvc.getUsersOfRoleOfOrgFilterByGuid(r, null, list(y), null)).extracting("userName").containsExactlyInAnyOrder("管理员", "张三");
    }

    // recursion through member roles stops on a cycle
    @Test
    void recursionThroughMemberRolesEndsOnCycle() {
        String a = role("A", 1, null), b = role("B", 1, null), c = role("C", 1, null);
        // The memberships form the cycle A → B → C → A.
        add(a, b, ADMIN);
        add(b, c);
        add(c, a, ZS);
        assertThat(roleSvc.getRolesOfRole(List.of(a), false, null)).extracting("roleName").containsExactlyInAnyOrder("A", "B");
        // The recursion reaches C and stops when it comes back to A, so each role appears once.
        assertThat(roleSvc.getRolesOfRole(List.of(a), true, null)).extracting("roleName").containsExactlyInAnyOrder("A", "B", "C");
        assertThat(roleSvc.getUserGuidsOfRole(List.of(a), true, null)).containsExactlyInAnyOrder(ADMIN, ZS);
        assertThat(roleSvc.getRoleOfMemberById(1, ZS, false, null)).extracting("roleName").containsExactly("C");
        assertThat(roleSvc.getRoleOfMemberById(1, ZS, true, null)).extracting("roleName").containsExactlyInAnyOrder("A", "B", "C");
        // ADMIN belongs to B only through the cycle B → C → A.
        assertThat(roleSvc.isUserInRoleByGuid(b, ADMIN)).isTrue();
        assertThat(roleSvc.getUsersOfRolesFilterByOrgIds(List.of(b), true, null, null, false, null))
                .extracting("userName").containsExactlyInAnyOrder("管理员", "张三");
    }

    // role type 4 is followed only when asked for; the type filter applies after the climb
    @Test
    void roleTypeFourOnlyWhenAsked() {
        // Membership chain: W holds U, U holds T4, T4 holds ZS.
        String t4 = role("T4", 4, null), u = role("U", 1, null), w = role("W", 2, null);
        add(w, u);
        add(u, t4);
        add(t4, ZS);
        // With no type list, the climb stops at the type-4 role, so nothing is returned; a list of
        // [1, 2] on the next line gives the same.
        assertThat(roleSvc.getRoleOfMemberById(1, ZS, true, null)).isEmpty();
        assertThat(roleSvc.getRoleOfMemberById(1, ZS, true, List.of(1, 2))).isEmpty();
        // With [4] the climb goes on, and then the type filter keeps only T4, dropping U (type 1)
        // and W (type 2).
        assertThat(roleSvc.getRoleOfMemberById(1, ZS, true, List.of(4))).extracting("roleName").containsExactly("T4");
        assertThat(roleSvc.getRoleOfMemberById(1, ZS, true, List.of(2, 4))).extracting("roleName").containsExactlyInAnyOrder("T4", "W");
        assertThat(roleSvc.getMembersOfRoleByType(2, List.of(u), null)).isEmpty();
        // Listing type 4 lets a type-4 member be returned.
        assertThat(roleSvc.getMembersOfRoleByType(2, List.of(u), List.of(4))).extracting("roleName").containsExactly("T4");
    }

    // getUsersOfRolesFilterByOrgIds filters by orgs, below them when asked, and by org type
    @Test
    void usersOfRolesFilteredByOrgs() {
        String r = role("R", 1, null);
        // C is a child of R by parent link and holds ZS; R holds ADMIN and LS directly.
        add(role("C", 1, r), ZS);
        add(r, ADMIN, LS);
        List<Integer> o1 = List.of(org("ORG-0001"));
        assertThat(roleSvc.getUsersOfRolesFilterByOrgIds(List.of(r), false, null, o1, false, null)).extracting("userName").containsExactly("管理员");
        assertThat(roleSvc.getUsersOfRolesFilterByOrgIds(List.of(r), false, null, o1, true, null)).extracting("userName").containsExactly("管理员", "李四");
        assertThat(roleSvc.getUsersOfRolesFilterByOrgIds(List.of(r), false, null, o1, true, List.of(2))).extracting("userName").containsExactly("管理员");
        // Recursion follows R's child role C, adding ZS.
        assertThat(roleSvc.getUsersOfRolesFilterByOrgIds(List.of(r), true, null, null, false, null))
                .extracting("userName").containsExactlyInAnyOrder("管理员", "李四", "张三");
        // With the type list [2], C (type 1) is not followed, yet R's own users stay even though R
        // is also type 1.
        assertThat(roleSvc.getUsersOfRolesFilterByOrgIds(List.of(r), true, List.of(2), null, false, null))
                .extracting("userName").containsExactlyInAnyOrder("管理员", "李四");
    }
}
