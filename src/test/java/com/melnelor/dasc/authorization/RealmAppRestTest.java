/*
 * Tests for the realm, realm-manager, app and app-manager endpoints. Adds, modifies and deletes
 * whose audit text is checked call AuthorizationController directly with a CurrentAction and then
 * read getResult. Other checks go over HTTP through the DascTestSupport helpers. The assertions
 * expect the realm 集团 (REALM-0001), the app 安全管理 and the users admin, zhangsan and lisi. The
 * static col helper is also imported by CatalogRestTest.
 */
package com.melnelor.dasc.authorization;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dasc.DascTestSupport;
import com.melnelor.dasc.authorization.api.AuthroizationService;
import com.melnelor.dasc.authorization.api.RoleSvc;
import com.melnelor.dasc.authorization.impl.jpa.AppEntity;
import com.melnelor.dasc.authorization.restapi.AuthorizationController;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RealmAppRestTest extends DascTestSupport {
    @Autowired
    AuthorizationController controller;
    @Autowired
    RoleSvc roleSvc;
    @Autowired
    AuthroizationService authroizationService;

    /**
     * Collects the value under key from each element, in array order. A missing key gives null,
     * and an empty array gives an empty list.
     */
    static List<Object> col(JSONArray a, String key) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i).get(key));
        return l;
    }

    /**
     * Controller methods return the response as a JSON string; this parses it and returns its data
     * object.
     */
    static JSONObject data(String json) {
        return JSON.parseObject(json).getJSONObject("data");
    }


    /**
     * sortNo is fixed at 2, which appears in the audit text as 排序号[2].
     */
    private RealmDTO realm(String guid, String name) {
        RealmDTO r = new RealmDTO();
        r.setGuid(guid);
        r.setName(name);
        r.setSortNo(2);
        return r;
    }

    /**
     * Uses its own admin action, so its audit text is discarded.
     */
    private String addRealm(String name) {
        return data(controller.addRealm(realm(null, name), action("admin"))).getString("guid");
    }

    /**
     * The remark 备 appears in the add audit text.
     */
    private AppEntity app(String guid, String name, int sortNo) {
        AppEntity a = new AppEntity();
        a.setGuid(guid);
        a.setName(name);
        a.setRemark("备");
        a.setSortNo(sortNo);
        return a;
    }

    private String addApp(String name, CurrentAction a) {
        return data(controller.addApp(app(null, name, 2), a)).getString("guid");
    }

    // pagination counts pages from 1
    @Test
    void realmQueriesAndAddAudit() throws Exception {
        CurrentAction a = action("admin");
        // Called on the controller directly so that the audit text written into a can be read.
        String g = data(controller.addRealm(realm(null, "新域"), a)).getString("guid");
        assertThat(a.getResult()).isEqualTo("[新域]:标识[" + g + "],域名称[新域],排序号[2]");
        assertThat(col(get("/realms/list").getJSONArray("data"), "name")).containsExactly("集团", "新域");
        assertThat(get("/realms/get?guid=" + g).getJSONObject("data").getString("name")).isEqualTo("新域");
        // With pageSize 1 the two realms make two pages, and page 2 holds the realm just added.
        JSONObject page = get("/realms/page?pageIndex=2&pageSize=1").getJSONObject("data");
        assertThat(col(page.getJSONArray("content"), "name")).containsExactly("新域");
        assertThat(page.getIntValue("totalPages")).isEqualTo(2);
        assertThat(col(get("/realms/page?pageIndex=1&pageSize=1").getJSONObject("data").getJSONArray("content"), "name"))
                .containsExactly("集团");
        assertThat(get("/realms/prepare").getBoolean("success")).isTrue();
        // The fixture realm has the units 总部 and 分公司, while the new realm has none.
        assertThat(col(get("/realmOrgs/listUnits?realmGuid=REALM-0001").getJSONArray("data"), "name"))
                .containsExactly("总部", "分公司");
        assertThat(get("/realmOrgs/listUnits?realmGuid=" + g).getJSONArray("data")).isEmpty();
    }

    // modify audit, unique realm name on add and modify
    @Test
    void realmModifyAuditAndUniqueName() {
        String g = addRealm("新域");
        CurrentAction a = action("admin");
        controller.modifyRealm(realm(g, "改名"), a);
        // The modify audit records the old name followed by the new one.
        assertThat(a.getResult()).isEqualTo("[新域]:标识[" + g + "],域名称[新域]修改为[改名]");
        // Repeating the rename is accepted: the realm's own current name does not count as a
        // clash.
        controller.modifyRealm(realm(g, "改名"), action("admin"));
        assertThatThrownBy(() -> controller.modifyRealm(realm(g, "集团"), action("admin")))
                .hasMessage("出现了错误，名称为集团的域已经存在。");
        // Uniqueness also applies on add against a name set by an earlier modify.
        assertThatThrownBy(() -> addRealm("改名")).hasMessage("出现了错误，名称为改名的域已经存在。");
    }

    // delete refused while orgs or roles use the realm; audit of a delete
    @Test
    void realmDeleteRefusedWhileUsed() throws Exception {
        // The fixture realm has orgs, so it is refused before any role check.
        assertThat(postFailure("/realms/delete", Arrays.asList("REALM-0001"))).isEqualTo("不可以删除域，还有机构与之关联。");
        String used = addRealm("有角色");
        RoleDTO role = new RoleDTO();
        role.setRoleName("角");
        role.setRoleType(1);
        role.setRealmGuid(used);
        // A role inside the realm is enough to block its delete.
        roleSvc.addRole(role);
        assertThat(postFailure("/realms/delete", Arrays.asList(used))).isEqualTo("不可以删除域，还有角色与之关联。");
        String g = addRealm("空域");
        CurrentAction a = action("admin");
        // The resource name is the prefix of the delete audit text.
        a.setResourceName("删除域");
        controller.deleteRealms(Arrays.asList(g), a);
        assertThat(a.getResult()).isEqualTo("删除域[空域]:标识[" + g + "]");
        // Only 空域 is gone; the refused realms remain.
        assertThat(col(get("/realms/list").getJSONArray("data"), "name")).containsExactly("集团", "有角色");
    }

    @Test
    void realmManagers() throws Exception {
        // The same user is sent twice and stored once.
        post("/realmManagers/add?realmGuid=REALM-0001", Arrays.asList("USER-ADMIN", "USER-ADMIN"));
        assertThat(col(get("/realmManagers/listUsers?realmGuid=REALM-0001").getJSONArray("data"), "loginName"))
                .containsExactly("admin");
        String prepare = "/realmManagers/prepareUsers?pageIndex=1&pageSize=10&realmGuid=REALM-0001";
        // Candidates leave out the existing manager admin.
        assertThat(col(get(prepare).getJSONObject("data").getJSONArray("content"), "loginName")).containsExactly("zhangsan", "lisi");
        // searchContent 张 matches the display name 张三.
        assertThat(col(get(prepare + "&searchContent=张").getJSONObject("data").getJSONArray("content"), "userName"))
                .containsExactly("张三");
        post("/realmManagers/delete?realmGuid=REALM-0001", Arrays.asList("USER-ADMIN"));
        assertThat(get("/realmManagers/listUsers?realmGuid=REALM-0001").getJSONArray("data")).isEmpty();
    }

    // add audit, get, list, prepare
    @Test
    void appAddAuditAndQueries() throws Exception {
        CurrentAction a = action("admin");
        String g = addApp("新应用", a);
        // Audit text of an app add, listing its name, remark and sortNo.
        assertThat(a.getResult()).isEqualTo("[新应用],详细信息[应用名称[新应用],备注[备],排序号[2]]");
        assertThat(get("/apps/get?guid=" + g).getJSONObject("data").getString("name")).isEqualTo("新应用");
        assertThat(col(get("/apps/list").getJSONArray("data"), "name")).containsExactly("安全管理", "新应用");
        assertThat(get("/apps/prepare").getBoolean("success")).isTrue();
    }

    // unique app names on add and modify, an empty name fails field validation
    @Test
    void appNameRules() {
        assertThat(postFailure("/apps/add", app(null, "安全管理", 1)))
                .isEqualTo("不能创建新的应用[name=安全管理],因为已经存在同名的App。");
        // An empty name is caught by field validation, not by the duplicate check.
        assertThat(postFailure("/apps/add", app(null, "", 1))).isEqualTo("[应用名称]不能为空。");
        String g = addApp("新应用", action("admin"));
        // Renaming to the existing 安全管理 is refused on modify too.
        assertThat(postFailure("/apps/modify", app(g, "安全管理", 2)))
                .isEqualTo("不能更新新的应用名为[name=安全管理],因为存在同名的App。");
    }

    // the audit text of a modify names the changed fields
    @Test
    void appModifyAudit() throws Exception {
        String g = addApp("新应用", action("admin"));
        CurrentAction a = action("admin");
        controller.updateApp(app(g, "改名", 5), a);
        // Only the changed fields, name and sortNo, are described; the unchanged remark is not.
        assertThat(a.getResult()).isEqualTo("[新应用]详细信息[应用名称[新应用]修改为[改名],排序号[2]修改为[5]]");
        JSONObject stored = get("/apps/get?guid=" + g).getJSONObject("data");
        assertThat(stored.getString("name")).isEqualTo("改名");
        assertThat(stored.getIntValue("sortNo")).isEqualTo(5);
    }

    // delete refused while the app has functions; audit of a delete
    @Test
    void appDeleteRefusedWithFunctions() throws Exception {
        FunctionDTO f = new FunctionDTO();
        f.setName("功能甲");
        f.setAppGuid(DASC_APP);
        // Added through the service, not HTTP, only to give the service's app a function.
        authroizationService.addFunction(f);
        assertThat(postFailure("/apps/delete", Arrays.asList(DASC_APP))).isEqualTo("不可以删除应用，因为这个应用存在功能。");
        String g = addApp("新应用", action("admin"));
        CurrentAction a = action("admin");
        controller.deleteApp(Arrays.asList(g), a);
        // The delete audit names only the app.
        assertThat(a.getResult()).isEqualTo("应用名称[新应用]");
        assertThat(col(get("/apps/list").getJSONArray("data"), "name")).containsExactly("安全管理");
    }

    @Test
    void appManagers() throws Exception {
        // The duplicate guid is stored once.
        post("/appManagers/add?appGuid=" + DASC_APP, Arrays.asList("USER-ZHANGSAN", "USER-ZHANGSAN"));
        assertThat(col(get("/appManagers/list?appGuid=" + DASC_APP).getJSONArray("data"), "loginName"))
                .containsExactly("zhangsan");
        String prepare = "/appManagers/prepare?pageIndex=1&pageSize=10&appGuid=" + DASC_APP;
        // Candidates leave out zhangsan, who is now a manager.
        assertThat(col(get(prepare).getJSONObject("data").getJSONArray("content"), "loginName")).containsExactly("admin", "lisi");
        assertThat(col(get(prepare + "&searchContent=li").getJSONObject("data").getJSONArray("content"), "loginName"))
                .containsExactly("lisi");
        // As a manager of the service's app, zhangsan gets it from /u/apps; lisi, who manages
        // nothing, gets an empty list.
        assertThat(col(get("/u/apps?currentUserLoginName=zhangsan").getJSONArray("data"), "name")).containsExactly("安全管理");
        assertThat(get("/u/apps?currentUserLoginName=lisi").getJSONArray("data")).isEmpty();
        post("/appManagers/delete?appGuid=" + DASC_APP, Arrays.asList("USER-ZHANGSAN"));
        assertThat(get("/appManagers/list?appGuid=" + DASC_APP).getJSONArray("data")).isEmpty();
    }
}
