/*
 * Role-membership tests. Roles are created through RoleSvc with a rising sortNo, and members are
 * added with addMembersToRole: type 1 with user guids, type 2 with role guids. The tests cover
 * candidate paging, the separation-of-powers filter, audit text of adds and removals through the
 * controller, member ordering, the roles a user or role belongs to, and station users attached
 * through a post.
 */
package com.melnelor.dasc.authorization;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.melnelor.dasc.DascTestSupport;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserRepo;
import com.melnelor.dasc.authorization.api.RoleSvc;
import com.melnelor.dasc.authorization.restapi.AuthorizationController;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RoleMemberRestTest extends DascTestSupport {
    private static final String REALM = "REALM-0001", LISI = "USER-LISI", ZHANGSAN = "USER-ZHANGSAN";

    @Autowired
    AuthorizationController ctl;
    @Autowired
    RoleSvc roleSvc;
    @Autowired
    OrgUserRepo orgUserRepo;

    /**
     * Counter giving each role a larger sortNo, so lists sort in creation order.
     */
    private int sort;

    /**
     * type becomes roleType and mutex becomes mutexType; the call returns the new role's guid.
     */
    private String role(String name, String realm, int type, int mutex) {
        RoleDTO d = new RoleDTO();
        d.setRoleName(name);
        d.setRealmGuid(realm);
        d.setRoleType(type);
        d.setMutexType(mutex);
        d.setSortNo(++sort);
        return roleSvc.addRole(d).getGuid();
    }

    /**
     * Shorthand for a roleType 1 role in the fixture realm.
     */
    private String role(String name, int mutex) {
        return role(name, REALM, 1, mutex);
    }

    /**
     * List.of rejects null elements, so every guid must be non-null.
     */
    private void members(String role, int type, String... guids) {
        roleSvc.addMembersToRole(role, type, List.of(guids));
    }

    /**
     * Applies a JSONPath to the whole response. A path such as $.data.loginName on an array
     * collects that field from each element into a list.
     */
    private Object eval(String url, String path) throws Exception {
        return JSONPath.eval(get(url), path);
    }


    /**
     * The URL ends at pageIndex= so that callers append the index and any further parameters.
     */
    private String prepare(String role, int type) {
        return "/roleMembers/memberPrepare?roleGuid=" + role + "&memberType=" + type + "&pageIndex=";
    }

    private Object memberLogins(String role) throws Exception {
        return eval("/roleMembers/listMemberUsers?roleGuid=" + role, "$.data.loginName");
    }

    @Test
    void memberCandidates() throws Exception {
        // R has mutexType 1, C has 0 and O has 2; Q is created without a realm.
        String r = role("R", 1), c = role("C", 0);
        role("O", 2);
        role("Q", null, 1, 0);
        members(r, 1, ZHANGSAN);
        members(r, 2, c);
        // zhangsan is already a member, leaving admin and lisi; page 2 of size 1 is lisi.
        JSONObject page = get(prepare(r, 1) + "2&pageSize=1").getJSONObject("data");
        assertThat(JSONPath.eval(page, "$.content.loginName")).isEqualTo(List.of("lisi"));
        assertThat(page.getIntValue("totalElements")).isEqualTo(2);
        assertThat(eval(prepare(r, 1) + "1&pageSize=1", "$.data.content.loginName")).isEqualTo(List.of("admin"));
        // pageSize 0 returns both candidates in a single page.
        assertThat(eval(prepare(r, 1) + "1&pageSize=0", "$.data.content.loginName")).isEqualTo(List.of("admin", "lisi"));
        assertThat(eval(prepare(r, 1) + "1&pageSize=9&searchContent=李", "$.data.content.loginName")).isEqualTo(List.of("lisi"));
        assertThat(eval(prepare(r, 1) + "1&pageSize=9&realmGuid=OTHER", "$.data.totalElements")).isEqualTo(0);
        // R itself and its member C are left out. Q, which has no realm, is still offered.
        assertThat(eval(prepare(r, 2) + "1&pageSize=9&realmGuid=" + REALM, "$.data.content.roleName")).isEqualTo(List.of("O", "Q"));
    }

    // separation of powers is read from the Environment at each call
    @Test
    void separationOfPowersLeavesOutOtherMutexTypes() throws Exception {
        // R and A share mutexType 1, B has 2 and Z has 0; lisi is a member of B.
        String r = role("R", 1), b = role("B", 2);
        role("A", 1);
        role("Z", 0);
        members(b, 1, LISI);
        withSetting("dasc.strategy.separation-of-powers", "true", () -> {
            // With the setting on, only roles with R's mutexType stay, so B and Z drop out.
            assertThat(eval(prepare(r, 2) + "1&pageSize=9", "$.data.content.roleName")).isEqualTo(List.of("A"));
            // lisi drops out because he belongs to B, which has a different mutexType.
            assertThat(eval(prepare(r, 1) + "1&pageSize=9", "$.data.content.loginName")).isEqualTo(List.of("admin", "zhangsan"));
        });
    }

    @Test
    void addAndDeleteMembers() throws Exception {
        String r = role("R", 0), m = role("M", 0);
        CurrentAction a = action("admin");
        ctl.addMembersToRole(r, 1, List.of(LISI, ZHANGSAN), a);
        assertThat(a.getResult()).isEqualTo("将用户成员[李四]:标识[USER-LISI];[张三]:标识[USER-ZHANGSAN]添加到角色[R]:标识[" + r + "]");
        post("/roleMembers/addRoleMembers?memberType=2&roleGuid=" + r, List.of(m));
        // Only user members are listed here, so role member M does not appear.
        assertThat(memberLogins(r)).isEqualTo(List.of("lisi", "zhangsan"));
        String roles = "/roleMembers/listMemberRoles?roleGuid=" + r;
        assertThat(eval(roles, "$.data.roleName")).isEqualTo(List.of("M"));
        // types filters member roles by roleType; M has roleType 1, so types=2 matches nothing.
        assertThat(eval(roles + "&types=2", "$.data.size()")).isEqualTo(0);
        a = action("admin");
        ctl.deleteMembersFromRole(r, List.of(LISI), a);
        assertThat(a.getResult()).isEqualTo("将角色[R]:标识[" + r + "]的用户成员[李四]:标识[USER-LISI]移除");
        // Removing a user who is no longer a member goes through without an error.
        ctl.deleteMembersFromRole(r, List.of(LISI), action("admin"));
        post("/roleMembers/deleteRoleMembers?roleGuid=" + r, List.of(m));
        assertThat(memberLogins(r)).isEqualTo(List.of("zhangsan"));
        assertThat(eval(roles, "$.data.size()")).isEqualTo(0);
    }

    @Test
    void memberOrder() throws Exception {
        // Members in insertion order: zhangsan, M, lisi, admin, N. The users alone are zhangsan,
        // lisi, admin.
        String r = role("R", 0), m = role("M", 0), n = role("N", 0);
        members(r, 1, ZHANGSAN);
        members(r, 2, m);
        members(r, 1, LISI, "USER-ADMIN");
        members(r, 2, n);
        String q = "?roleGuid=" + r + "&memberGuid=";
        // admin moves up one place among the users, past lisi.
        post("/roleMembers/changeSortUp" + q + "USER-ADMIN", null);
        assertThat(memberLogins(r)).isEqualTo(List.of("zhangsan", "admin", "lisi"));
        // The first user moving up and the last moving down leave the order unchanged.
        post("/roleMembers/changeSortUp" + q + ZHANGSAN, null);
        post("/roleMembers/changeSortDown" + q + LISI, null);
        assertThat(memberLogins(r)).isEqualTo(List.of("zhangsan", "admin", "lisi"));
        // zhangsan moves down one place, past admin.
        post("/roleMembers/changeSortDown" + q + ZHANGSAN, null);
        assertThat(memberLogins(r)).isEqualTo(List.of("admin", "zhangsan", "lisi"));
        // N moves up past M among the role members.
        post("/roleMembers/changeSortUp" + q + n, null);
        assertThat(eval("/roleMembers/listMemberRoles?roleGuid=" + r, "$.data.roleName")).isEqualTo(List.of("N", "M"));
    }

    @Test
    void belongingRolesOfUser() throws Exception {
        String a = role("A", 0), b = role("B", 0);
        CurrentAction ca = action("admin");
        // addRolesToMember takes the member first and the roles last, the reverse of
        // addMembersToRole.
        ctl.addRolesToMember(LISI, 1, List.of(a, b), ca);
        assertThat(ca.getResult()).isEqualTo("为用户[李四]:标识[USER-LISI]添加所属角色[A]:标识[" + a + "];[B]:标识[" + b + "]");
        String list = "/roleMembers/listRolesByMember?memberGuid=" + LISI;
        assertThat(eval(list, "$.data.roleName")).isEqualTo(List.of("A", "B"));
        ca = action("admin");
        ctl.deleteRolesFromMember(LISI, List.of(a), ca);
        assertThat(ca.getResult()).isEqualTo("将用户[李四]:标识[USER-LISI]的所属角色[A]:标识[" + a + "]删除");
        assertThat(eval(list, "$.data.roleName")).isEqualTo(List.of("B"));
    }

    @Test
    void prepareBelongingRoles() throws Exception {
        // M and X have mutexType 2, C and A have 0, and Y has 1; C is a member of M.
        String m = role("M", 2), c = role("C", 0);
        role("A", 0);
        role("X", 2);
        role("Y", 1);
        members(m, 2, c);
        String u = "/roleMembers/prepareBelongingRoles?realmGuid=" + REALM + "&memberGuid=" + m + "&pageSize=1&pageIndex=";
        // With pageSize 1 there are two candidates in total, and X is on the second page.
        JSONObject page = get(u + 2).getJSONObject("data");
        assertThat(JSONPath.eval(page, "$.content.roleName")).isEqualTo(List.of("X"));
        assertThat(page.getIntValue("totalElements")).isEqualTo(2);
        assertThat(eval(u + "1&searchContent=X", "$.data.content.roleName")).isEqualTo(List.of("X"));
    }

    @Test
    void stationRoles() throws Exception {
        String s = role("S", REALM, 2, 0);
        // Attaches station role S to the post POST-0002 by setting its roleGuid.
        OrgUserEntity post = orgUserRepo.findByGuid("POST-0002");
        post.setRoleGuid(s);
        String u = "/roleMembers/prepareStationsUser?pageIndex=1&pageSize=9&realmGuid=" + REALM + "&roleGuid=" + s;
        // Candidates are the users listed for the post's role, shown by login name.
        assertThat(eval(u, "$.data.content.userLoginName")).isEqualTo(List.of("admin", "zhangsan", "lisi"));
        // The multi-property path yields the first match's userName and orgName as a two-element
        // list.
        assertThat(eval(u + "&searchContent=李", "$.data.content[0]['userName','orgName']")).isEqualTo(List.of("李四", "集团总部分公司"));
        post("/roleMembers/addStationUser?roleGuid=" + s, List.of(ZHANGSAN));
        assertThat(memberLogins(s)).isEqualTo(List.of("zhangsan"));
        // zhangsan is now a member of S, so he is no longer a candidate.
        assertThat(eval(u, "$.data.content.userLoginName")).isEqualTo(List.of("admin", "lisi"));
        post("/roleMembers/deleteStationUser?roleGuid=" + s, List.of(ZHANGSAN));
        assertThat(eval("/roleMembers/listMemberUsers?roleGuid=" + s, "$.data.size()")).isEqualTo(0);
        // Removing the station user also clears the role from the post entity loaded earlier.
        assertThat(post.getRoleGuid()).isNull();
    }

    @Test
    void rolesOfUser() throws Exception {
        String a = role("A", REALM, 1, 0), b = role("B", REALM, 2, 0), c = role("C", REALM, 3, 0);
        // lisi joins all three roles as a user member (type 1).
        roleSvc.addRolesToMember(List.of(a, b, c), 1, LISI);
        // types=1,2 keeps roleTypes 1 and 2, so C, with roleType 3, is absent.
        assertThat((List<Object>) eval("/userroles/roles/list?userGuid=USER-LISI&types=1,2", "$.data.roleName")).containsExactlyInAnyOrder("A", "B");
    }
}
