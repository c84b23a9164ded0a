/*
 * Tests for the role endpoints: queries, add and modify form data, add rules, audit text, and
 * deletes. Roles are created through RoleSvc from dto, which raises sortNo on each call, so list
 * order follows creation order. Add, modify and delete audit text comes from direct
 * AuthorizationController calls with a CurrentAction, and load reads a role back through
 * /roles/get.
 */
package com.melnelor.dasc.authorization;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.melnelor.dasc.DascTestSupport;
import com.melnelor.dasc.authorization.api.AceDmn;
import com.melnelor.dasc.authorization.api.RoleSvc;
import com.melnelor.dasc.authorization.impl.jpa.AceEntity;
import com.melnelor.dasc.authorization.restapi.AuthorizationController;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RoleRestTest extends DascTestSupport {
    /**
     * ADD needs a realm guid or the string null appended.
     */
    private static final String REALM = "REALM-0001", ADD = "/realmRoles/addSystemRole?realmGuid=";

    @Autowired
    AuthorizationController ctl;
    @Autowired
    RoleSvc roleSvc;
    @Autowired
    AceDmn aceDmn;

    private int sort;

    private RoleDTO dto(String name, String realm, String parent, int type, int mutex) {
        RoleDTO d = new RoleDTO();
        d.setRoleName(name);
        d.setRealmGuid(realm);
        d.setParentGuid(parent);
        d.setRoleType(type);
        d.setMutexType(mutex);
        d.setSortNo(++sort);
        return d;
    }

    private String role(String name, String parent, int type, int mutex) {
        return roleSvc.addRole(dto(name, REALM, parent, type, mutex)).getGuid();
    }

    private Object eval(String url, String path) throws Exception {
        return JSONPath.eval(get(url), path);
    }

    private Object names(String url) throws Exception {
        return eval(url, "$.data.roleName");
    }

    /**
     * Returns null when the role no longer exists, which the delete test relies on.
     */
    private RoleDTO load(String guid) throws Exception {
        return get("/roles/get?guid=" + guid).getObject("data", RoleDTO.class);
    }


    @Test
    void roleQueries() throws Exception {
        // P is a roleType 1 root, C is P's roleType 2 child, and Q has no realm.
        String p = role("P", null, 1, 0), c = role("C", p, 2, 0);
        roleSvc.addRole(dto("Q", null, null, 1, 0));
        assertThat(names("/roles/list")).isEqualTo(List.of("P", "C", "Q"));
        assertThat(names("/roles/list?types=2")).isEqualTo(List.of("C"));
        assertThat(names("/roles/listChildren?guid=" + p)).isEqualTo(List.of("C"));
        assertThat(names("/realmRoles/listRoles?realmGuid=" + REALM)).isEqualTo(List.of("P", "C"));
        // realmGuid=null, the literal string, selects roles with no realm.
        assertThat(names("/realmRoles/listRoles?realmGuid=null&types=1")).isEqualTo(List.of("Q"));
        RoleDTO got = load(c);
        assertThat(List.of(got.getRoleName(), got.getParentGuid(), got.getRealmGuid())).isEqualTo(List.of("C", p, REALM));
        assertThat(eval("/roles/page?pageIndex=2&pageSize=2", "$.data.content.roleName")).isEqualTo(List.of("Q"));
        // types=1 matches P and Q, so totalElements is 2 while page 1 of size 1 holds P.
        JSONObject page = get("/roles/page?pageIndex=1&pageSize=1&types=1").getJSONObject("data");
        assertThat(JSONPath.eval(page, "$.content.roleName")).isEqualTo(List.of("P"));
        assertThat(page.getIntValue("totalElements")).isEqualTo(2);
        assertThat(names("/roles/available?orgGuid=ORG-0002")).isEqualTo(List.of("P", "C", "Q"));
        // An unknown org gets only Q, the role without a realm.
        assertThat(names("/roles/available?orgGuid=NONE")).isEqualTo(List.of("Q"));
    }

    @Test
    void roleForms() throws Exception {
        String p = role("P", null, 1, 0);
        role("C", p, 2, 0);
        role("E", null, 3, 0);
        JSONObject add = get("/realmRoles/prepareAdd?roleTypes=1,2&realmGuid=" + REALM + "&parentGuid=" + p).getJSONObject("data");
        assertThat(JSONPath.eval(add, "$.parents.roleName")).isEqualTo(List.of("P", "C"));
        // Labels for every role type and mutex type, in order.
        assertThat(JSONPath.eval(add, "$.roleTypes.label")).isEqualTo(List.of("系统角色", "岗位角色", "企业职务"));
        assertThat(JSONPath.eval(add, "$.mutexTypes.label")).isEqualTo(List.of("不互斥", "配置", "安全", "审计"));
        // defaults echo the realm and parent passed in, with roleType 1 and mutexType 0.
        assertThat(add.getJSONObject("defaults"))
                .isEqualTo(JSON.parseObject("{realmGuid:'" + REALM + "',parentGuid:'" + p + "',roleType:1,mutexType:0}"));
        JSONObject mod = get("/realmRoles/prepareModify?guid=" + p).getJSONObject("data");
        // Editing P offers only E as a parent: P itself and its child C are left out.
        assertThat(JSONPath.eval(mod, "$.parents.roleName")).isEqualTo(List.of("E"));
        assertThat(JSONPath.eval(mod, "$.role.roleName")).isEqualTo("P");
    }

    @Test
    void addRole() throws Exception {
        CurrentAction a = action("admin");
        // The body's realm "other" is replaced by the realm in the path. This dto is the first in
        // the test, so its sortNo is 1.
        RoleDTO d = dto("R", "other", null, 2, 2);
        String g = JSON.parseObject(ctl.AddRoleWithRealm(REALM, d, a)).getJSONObject("data").getString("guid");
        assertThat(a.getResult()).isEqualTo("域[集团],角色[R]:标识[" + g + "],详细信息：[角色名称[R],排序号[1]],角色类型:[岗位角色],互斥类型:[安全]");
        assertThat(load(g).getRealmGuid()).isEqualTo(REALM);
    }

    @Test
    void addRoleRules() throws Exception {
        String p = role("P", null, 1, 0);
        assertThat(postFailure(ADD + REALM, dto("P", null, null, 1, 0))).isEqualTo("角色名称[P]已经存在，不能重复添加。");
        // With realm null the name P is accepted again, and the role is stored without a realm.
        assertThat(post(ADD + "null", dto("P", null, null, 1, 0)).getJSONObject("data").getString("realmGuid")).isNull();
        // A parent in REALM overrides the OTHER realm in the path.
        assertThat(post(ADD + "OTHER", dto("C", null, p, 1, 0)).getJSONObject("data").getString("realmGuid")).isEqualTo(REALM);
        // A name of a single space counts as empty.
        assertThat(postFailure(ADD + REALM, dto(" ", null, null, 1, 0))).isEqualTo("[角色名称]不能为空。");
        // Without a realmGuid parameter the realm in the body is kept.
        assertThat(post("/realmRoles/addSystemRole", dto("N", REALM, null, 1, 0)).getJSONObject("data").getString("realmGuid")).isEqualTo(REALM);
    }

    @Test
    void modifyRole() throws Exception {
        String g = role("R", null, 1, 0);
        RoleDTO d = load(g);
        d.setRoleName("R2");
        d.setRemark("新");
        CurrentAction a = action("admin");
        ctl.modifyRole(d, a);
        // The old remark is shown as empty brackets.
        assertThat(a.getResult()).isEqualTo("角色[R2]:标识[" + g + "]详细信息：[角色名称[R]修改为[R2],备注[]修改为[新]]");
        assertThat(load(g).getRoleName()).isEqualTo("R2");
    }

    @Test
    void modifyDescribesParentAndMutexChange() throws Exception {
        // P2 and X are both children of P1; X is moved under P2 and its mutexType goes from 0 to
        // 3.
        String p1 = role("P1", null, 1, 0), p2 = role("P2", p1, 1, 0), g = role("X", p1, 1, 0);
        RoleDTO d = load(g);
        d.setParentGuid(p2);
        d.setMutexType(3);
        CurrentAction a = action("admin");
        ctl.modifyRole(d, a);
        // The new parent is described by its path, P1/P2.
        assertThat(a.getResult()).isEqualTo("角色[X]:标识[" + g + "]详细信息：[上级角色[P1]修改为[P1/P2],互斥类型[不互斥]修改为[审计]]");
    }

    @Test
    void deleteRoleAndItsAces() throws Exception {
        String g = role("R", null, 1, 0);
        // An ACE with the role as its subject, which the delete must remove.
        AceEntity ace = new AceEntity();
        ace.setSubjectGuid(g);
        ace.setSubjectType(1);
        ace.setResourceGuid("F");
        ace.setResourceType(1);
        ace.setPermissionType(2);
        aceDmn.save(ace);
        CurrentAction a = action("admin");
        ctl.deleteRoles(List.of(g), a);
        assertThat(a.getResult()).isEqualTo("域[集团],角色名称[R]:标识[" + g + "]");
        assertThat(load(g)).isNull();
        assertThat(aceDmn.getBySubjectGuids(List.of(g))).isEmpty();
    }

    @Test
    void deleteRefusedWithChildrenMembersOrBelongingRole() throws Exception {
        String p = role("P", null, 1, 0), m = role("M", p, 1, 0), b = role("B", null, 1, 0);
        // B becomes a member of M, so M has a member and B has a belonging role.
        roleSvc.addMembersToRole(m, 2, List.of(b));
        // P is refused because M is its child.
        assertThat(postFailure("/roles/delete", List.of(p))).isEqualTo("角色[P]存在子级角色，不能删除。");
        assertThat(postFailure("/roles/delete", List.of(m))).isEqualTo("角色[M]具有成员，不能删除。");
        assertThat(postFailure("/roles/delete", List.of(b))).isEqualTo("角色[B]具有所属角色，不能删除。");
        // All three refused deletes leave every role in place.
        assertThat(names("/realmRoles/listRoles?realmGuid=" + REALM)).isEqualTo(List.of("P", "M", "B"));
    }
}
