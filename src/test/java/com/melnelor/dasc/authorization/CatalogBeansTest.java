/*
 * Tests for function catalog lookups on FunctionDmn, the caching of its function tree, several
 * AuthroizationService calls, AppManagerDmn and the shortcut service. Functions are created
 * through AuthroizationService.addFunction, and the names helper reads any bean property with
 * Spring's BeanWrapperImpl, so one helper covers entities, DTOs and Function results alike. Some
 * tests rely on the shared test data: the admin, zhangsan and lisi users, the orgs 总部 and 分公司, and
 * the 安全管理 app.
 */
package com.melnelor.dasc.authorization;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.melnelor.dasc.DascTestSupport;
import com.melnelor.dasc.authorization.api.AceSvc;
import com.melnelor.dasc.authorization.api.AppDmn;
import com.melnelor.dasc.authorization.api.AppManagerDmn;
import com.melnelor.dasc.authorization.api.AuthroizationService;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.api.UserShortcutSvc;
import com.melnelor.dasc.authorization.impl.jpa.AppEntity;
import com.melnelor.dasc.authorization.impl.jpa.AppManagerEntity;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;

class CatalogBeansTest extends DascTestSupport {
    @Autowired
    FunctionDmn functionDmn;
    @Autowired
    AuthroizationService authroizationService;
    @Autowired
    AppDmn appDmn;
    @Autowired
    AppManagerDmn appManagerDmn;
    @Autowired
    UserShortcutSvc userShortcutSvc;
    @Autowired
    AceSvc aceSvc;

    /**
     * Keeps the input order, so containsExactly checks order as well as content.
     */
    private static List<Object> names(Collection<?> items, String property) {
        return items.stream().map(i -> new BeanWrapperImpl(i).getPropertyValue(property)).collect(Collectors.toList());
    }

    private static List<Object> names(Collection<?> items) {
        return names(items, "name");
    }

    private FunctionDTO dto(String name, String app, String parent, int type, int sortNo) {
        FunctionDTO f = new FunctionDTO();
        f.setName(name);
        f.setAppGuid(app);
        f.setParentGuid(parent);
        f.setInternalType(type);
        f.setSortNo(sortNo);
        // The default url is "/" plus the name; functionLookups overrides it to test prefix
        // matching.
        f.setUrl("/" + name);
        return f;
    }

    private String add(FunctionDTO f) {
        return authroizationService.addFunction(f).getGuid();
    }

    /**
     * Only a top-level menu (null parent) gets DASC_APP; child menus are stored with a null app
     * and reach it through their parent.
     */
    private String menu(String name, String parent, int sortNo) {
        return add(dto(name, parent == null ? DASC_APP : null, parent, 1, sortNo));
    }


    // getByUrl, search, getByPrefixes, getByAppGuid(appGuid, readOnly), getByGuidInAndAppGuid
    @Test
    void functionLookups() {
        FunctionDTO a = dto("甲菜单", DASC_APP, null, 1, 1);
        a.setUrl("/sys/a");
        FunctionDTO b = dto("乙菜单", DASC_APP, null, 1, 2);
        b.setUrl("/sys/b");
        b.setReadOnly(true);
        FunctionDTO c = dto("丙", null, null, 1, 3);
        c.setUrl("/x/c");
        String ga = add(a);
        add(b);
        String gc = add(c);
        assertThat(functionDmn.getByUrl("/sys/b").getName()).isEqualTo("乙菜单");
        // Matches on part of the name: both names contain 菜单, while 丙 does not.
        assertThat(names(functionDmn.search("菜单"))).containsExactlyInAnyOrder("甲菜单", "乙菜单");
        // The prefix " /x" still matches /x/c, so the entries are trimmed; the blank entry matches
        // nothing, otherwise all three would return; /sys/a matches only 甲菜单, not /sys/b.
        assertThat(names(functionDmn.getByPrefixes(Arrays.asList(" /x", " ", "/sys/a")))).containsExactlyInAnyOrder("甲菜单", "丙");
        assertThat(functionDmn.getByPrefixes(Collections.emptyList())).isEmpty();
        // Ordered by sortNo, 1 then 2; with the readOnly flag only 乙菜单 is left.
        assertThat(names(functionDmn.getByAppGuid(DASC_APP, false))).containsExactly("甲菜单", "乙菜单");
        assertThat(names(functionDmn.getByAppGuid(DASC_APP, true))).containsExactly("乙菜单");
        assertThat(names(functionDmn.getByAppGuid(null, false))).containsExactly("丙");
        // The duplicate ga collapses to one result, and gc is dropped because it has no app.
        assertThat(names(functionDmn.getByGuidInAndAppGuid(new ArrayList<>(Arrays.asList(ga, ga, gc)), DASC_APP)))
                .containsExactly("甲菜单");
        // A blank app guid is rejected with an exception instead of returning an empty list.
        assertThatThrownBy(() -> functionDmn.getByGuidInAndAppGuid(Arrays.asList(ga), " "))
                .hasMessage("按应用查询功能时必须要有正确的应用Guid。");
    }

    // TreeAllFunction is cached and evicted by add, modify and list delete
    @Test
    void treeAllFunctionCachedAndEvicted() {
        Object first = functionDmn.TreeAllFunction();
        // The second call returns the same instance, which shows the tree is cached.
        assertThat(functionDmn.TreeAllFunction()).isSameAs(first);
        FunctionDTO f = dto("甲", DASC_APP, null, 1, 1);
        f.setGuid(add(f));
        Object added = functionDmn.TreeAllFunction();
        // Adding a function evicted the cache, so a new tree is built, and it holds only the new
        // function.
        assertThat(added).isNotSameAs(first);
        assertThat(names(functionDmn.TreeAllFunction().toDatas())).containsExactly("甲");
        f.setName("乙");
        authroizationService.modifyFunction(f);
        Object modified = functionDmn.TreeAllFunction();
        assertThat(modified).isNotSameAs(added);
        // Deleting through the list overload also evicts, so the rebuilt tree is empty.
        functionDmn.delete(Arrays.asList(f.getGuid()));
        assertThat(functionDmn.TreeAllFunction().toDatas()).isEmpty();
    }

    // saveRealm(RealmDTO), getOrgsByRealmPrepare, deleteAppByGuid
    @Test
    void authorizationServiceCalls() throws Exception {
        RealmDTO r = new RealmDTO();
        r.setName("新域");
        String g = authroizationService.saveRealm(r).getGuid();
        assertThat(get("/realms/get?guid=" + g).getJSONObject("data").getString("name")).isEqualTo("新域");
        // The new realm sees both orgs, while REALM-0001 with the same second argument sees none.
        assertThat(names(authroizationService.getOrgsByRealmPrepare(g, 1))).containsExactly("总部", "分公司");
        assertThat(authroizationService.getOrgsByRealmPrepare("REALM-0001", 1)).isEmpty();
        AppEntity app = new AppEntity();
        app.setName("新应用");
        String appGuid = appDmn.add(app, action("admin")).getGuid();
        CurrentAction a = action("admin");
        authroizationService.deleteAppByGuid(appGuid, a);
        // Deleting an app writes its name into the audit result, and the app is gone afterwards.
        assertThat(a.getResult()).isEqualTo("应用名称[新应用]");
        assertThat(appDmn.getByGuid(appGuid)).isNull();
    }

    // AppManagerDmn
    @Test
    void appManagerDmn() {
        AppManagerEntity m = new AppManagerEntity();
        m.setAppGuid(DASC_APP);
        m.setUserGuid("USER-LISI");
        appManagerDmn.add(m);
        // Adding the same manager twice still yields a single app guid.
        appManagerDmn.add(m);
        assertThat(appManagerDmn.getAppGuidByUserGuid("USER-LISI")).containsExactly(DASC_APP);
        assertThat(names(appManagerDmn.getAppByUserGuid("USER-LISI", null))).containsExactly("安全管理");
        assertThat(names(appManagerDmn.getAppByUserGuid("USER-LISI", "USER-ADMIN"))).containsExactly("安全管理");
        // An unknown guid in the second argument yields nothing, while null or USER-ADMIN yield
        // the app.
        assertThat(appManagerDmn.getAppByUserGuid("USER-LISI", "NO-USER")).isEmpty();
        appManagerDmn.deleteByUserGuid("USER-LISI");
        assertThat(appManagerDmn.getAppGuidByUserGuid("USER-LISI")).isEmpty();
    }

    // getSecondMenu gives the second-level menus of the service's app, grouped by top menu, in sortNo order
    @Test
    void secondMenu() {
        // Created in the opposite order to their sortNo, so the result has to be sorted and cannot
        // just follow insertion.
        String top2 = menu("顶二", null, 2);
        String top1 = menu("顶一", null, 1);
        menu("二甲", top2, 2);
        menu("二乙", top2, 1);
        String one = menu("一甲", top1, 1);
        // A type-2 button under top1 must not show up as a second-level menu.
        add(dto("一按钮", null, top1, 2, 0));
        // 三级 is a third-level menu and is excluded.
        menu("三级", one, 1);
        AppEntity app = new AppEntity();
        app.setName("外部");
        String other = appDmn.add(app, action("admin")).getGuid();
        add(dto("外子", null, add(dto("外顶", other, null, 1, 0)), 1, 0));
        // Grouped by the top menu's sortNo (顶一=1 before 顶二=2), then by child sortNo within a group
        // (二乙=1 before 二甲=2); 外子 belongs to another app and is left out.
        assertThat(names(userShortcutSvc.getSecondMenu())).containsExactly("一甲", "二乙", "二甲");
    }

    // hasuserShortcutfun, getuserShortcutRes (at most 8, only permitted, readOnly filter)
    @Test
    void shortcutResources() {
        String top = menu("顶", null, 0);
        List<String> menus = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            FunctionDTO f = dto("菜单" + i, null, top, 1, i);
            // Only 菜单1 is read-only.
            f.setReadOnly(i == 1);
            menus.add(add(f));
            // Each of the nine menus is granted straight to the user, subject type 2, so all nine
            // count as permitted.
            aceSvc.add(null, 2, "USER-ZHANGSAN", menus.get(i - 1), 1);
        }
        userShortcutSvc.adduserShortcut(action("zhangsan"), menus);
        List<Function> had = userShortcutSvc.hasuserShortcutfun("zhangsan");
        assertThat(names(had, "guid")).containsExactlyInAnyOrderElementsOf(menus);
        assertThat(names(had, "parentGuid")).containsOnly("245633d5-f7cb-4a87-b24a-5913f7eb240d");
        // All nine shortcuts carry the same fixed parent guid and sortNo 9999.
        assertThat(names(had, "sortNo")).containsOnly(9999);
        // Nine permitted shortcuts are capped at 8.
        assertThat(userShortcutSvc.getuserShortcutRes("USER-ZHANGSAN", false)).hasSize(8);
        aceSvc.delete("USER-ZHANGSAN", menus.get(1));
        aceSvc.delete("USER-ZHANGSAN", menus.get(2));
        List<Function> res = userShortcutSvc.getuserShortcutRes("USER-ZHANGSAN", false);
        // After two grants are revoked, seven remain, under the cap, and the revoked ones are
        // gone.
        assertThat(names(res, "guid")).hasSize(7).doesNotContain(menus.get(1), menus.get(2));
        assertThat(names(userShortcutSvc.getuserShortcutRes("USER-ZHANGSAN", true))).containsExactly("菜单1");
    }
}
