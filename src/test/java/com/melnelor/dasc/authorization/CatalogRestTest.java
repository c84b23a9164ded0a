/*
 * Integration tests for the operation, function and user-shortcut REST endpoints. They use the
 * post, get, call and postFailure helpers inherited from DascTestSupport and check the JSON each
 * call returns or the exact error text of a refused call. op and fn build request bodies, and fn
 * also creates the function and returns its guid. menus builds a top menu with second-level menus
 * and grants each one to zhangsan through AceSvc. The shortcut tests then add those menus through
 * /u/shortcutAdd and read the user's list back in server order through shortcuts and
 * shortcutFunctions.
 */
package com.melnelor.dasc.authorization;

import static com.melnelor.dasc.authorization.RealmAppRestTest.col;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dasc.DascTestSupport;
import com.melnelor.dasc.authorization.api.AceSvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class CatalogRestTest extends DascTestSupport {
    /**
     * Query suffix naming the current user. The list, add and add-prepare shortcut calls need it,
     * while modify, delete and the moves address a shortcut by its guid alone.
     */
    static final String ZS = "?currentUserLoginName=zhangsan";
    @Autowired
    AceSvc aceSvc;

    /**
     * Operation body with resourceType fixed at 1. The guid is null on create and the mask is
     * passed through unchanged, so a null or multi-bit mask can be sent to test the server's
     * refusal.
     */
    private JSONObject op(String guid, String name, Long mask) {
        return new JSONObject().fluentPut("guid", guid).fluentPut("name", name).fluentPut("resourceType", 1).fluentPut("mask", mask);
    }

    /**
     * Posts a function with internalType 1 and returns the new guid from data. The url is padded
     * with spaces, " /2 " for sortNo 2, which the functions test expects back trimmed as "/2".
     * appGuid goes in the query only when non-null, and a child created without it still ends up
     * in its parent's app.
     */
    private String fn(String name, String app, String parent, int sortNo) throws Exception {
        JSONObject b = new JSONObject().fluentPut("name", name).fluentPut("parentGuid", parent)
                .fluentPut("internalType", 1).fluentPut("sortNo", sortNo).fluentPut("url", " /" + sortNo + " ");
        return post("/functions/add" + (app == null ? "" : "?appGuid=" + app), b).getJSONObject("data").getString("guid");
    }

    // a top menu of the service's app with n second-level menus, each granted to zhangsan
    private List<String> menus(int n) throws Exception {
        // Top menu with no parent and sortNo 0, so it sorts ahead of the children numbered from 1.
        String top = fn("顶", DASC_APP, null, 0);
        // Index 0 holds the top, so l.get(i) in the loop is the i-th second-level menu just added.
        List<String> l = new ArrayList<>(Arrays.asList(top));
        for (int i = 1; i <= n; i++) {
            // No app is given: the child takes its app from the top menu, as the functions test
            // checks for appGuid.
            l.add(fn("菜单" + i, null, top, i));
            // The ACE for USER-ZHANGSAN on this menu is what lets the shortcut endpoints accept it
            // for that user. shortcutRefusals deletes one such ACE to get the permission error.
            aceSvc.add(null, 2, "USER-ZHANGSAN", l.get(i), 1);
        }
        return l;
    }

    private void move(String dir, Object guid) throws Exception {
        // dir is concatenated into the path, so only "Up" or "Down" reach an existing endpoint.
        // call is used because the move sends no body.
        call(MockMvcRequestBuilders.post("/u/shortcutChangeSort" + dir + "?guid=" + guid));
    }

    private JSONArray shortcuts() throws Exception {
        // The order of this array is the server's display order, which the ordering tests compare
        // against.
        return get("/u/listUserShortcut" + ZS).getJSONArray("data");
    }

    private List<Object> shortcutFunctions() throws Exception {
        return col(shortcuts(), "functionGuid");
    }

    // pagination counts pages from 1
    @Test
    void operations() throws Exception {
        // Mask 8 is binary 1000, a single set bit, so it is accepted.
        String g = post("/operations", op(null, "查看", 8L)).getJSONObject("data").getString("guid");
        post("/operations", op(null, "编辑", 16L));
        assertThat(get("/operations/" + g).getJSONObject("data").getLongValue("mask")).isEqualTo(8);
        // The PUT body has a null guid, and the target comes from the path; the rename keeps mask
        // 8.
        call(put("/operations/" + g).contentType(MediaType.APPLICATION_JSON).content(op(null, "浏览", 8L).toJSONString()));
        // The renamed operation keeps its place ahead of 编辑.
        assertThat(col(get("/operations").getJSONArray("data"), "name")).containsExactly("浏览", "编辑");
        // With pageSize 1, page 2 holds only the second of the two operations, while totalElements
        // still counts both.
        JSONObject page = get("/operations/page?pageIndex=2&pageSize=1").getJSONObject("data");
        assertThat(col(page.getJSONArray("content"), "name")).containsExactly("编辑");
        assertThat(page.getIntValue("totalElements")).isEqualTo(2);
        assertThat(get("/operations/prepare").getBoolean("success")).isTrue();
        call(delete("/operations/" + g));
        assertThat(col(get("/operations").getJSONArray("data"), "name")).containsExactly("编辑");
    }

    // unique name, a mask with exactly one bit
    @Test
    void operationNameAndMaskRules() throws Exception {
        // Creates the name that the next call duplicates.
        post("/operations", op(null, "查看", 8L));
        // The name clash is refused even though mask 16 differs.
        assertThat(postFailure("/operations", op(null, "查看", 16L))).isEqualTo("出现了错误，名称为[查看]的操作已经存在。");
        assertThat(postFailure("/operations", op(null, "零", 0L))).isEqualTo("mask=[0]的二进制值是[0],它仅仅只能有一个位是1。");
        // 12 is binary 1100, with two bits set, so it fails the single-bit rule; 0 fails because
        // it has none.
        assertThat(postFailure("/operations", op(null, "双", 12L))).isEqualTo("mask=[12]的二进制值是[1100],它仅仅只能有一个位是1。");
        assertThat(postFailure("/operations", op(null, "空", null))).isEqualTo("出现了错误，并未给操作[空]设置mask。");
    }

    @Test
    void functions() throws Exception {
        // Three functions: top in the service's app, child under top without an app, and none with
        // neither an app nor a parent.
        String top = fn("顶", DASC_APP, null, 1);
        String child = fn("子", null, top, 2);
        String none = fn("无应用", null, null, 3);
        JSONObject c = get("/functions/get?guid=" + child).getJSONObject("data");
        assertThat(c.getString("appGuid")).isEqualTo(DASC_APP);
        assertThat(c.getString("url")).isEqualTo("/2");
        assertThat(col(get("/functions/list?appGuid=" + DASC_APP).getJSONArray("data"), "name")).containsExactly("顶", "子");
        // Without an appGuid this list returns only the function that has no app.
        assertThat(col(get("/functions").getJSONArray("data"), "name")).containsExactly("无应用");
        // Paging spans all three functions regardless of app, so page 2 of size 2 holds only the
        // third, 无应用.
        assertThat(col(get("/functions/page?pageIndex=2&pageSize=2").getJSONObject("data").getJSONArray("content"), "name"))
                .containsExactly("无应用");
        // Parent candidates while editing child under DASC_APP leave child itself out, and
        // defaults echo the parentGuid passed in.
        JSONObject prep = get("/functions/prepare?appGuid=" + DASC_APP + "&functionGuid=" + child + "&parentGuid=" + top)
                .getJSONObject("data");
        assertThat(col(prep.getJSONArray("functions"), "name")).containsExactly("顶");
        assertThat(prep.getJSONObject("defaults").getString("parentGuid")).isEqualTo(top);
        // Editing top leaves no candidates: neither top itself nor its child is offered as a
        // parent.
        assertThat(get("/functions/prepare?appGuid=" + DASC_APP + "&functionGuid=" + top).getJSONObject("data")
                .getJSONArray("functions")).isEmpty();
        // containSelf=true puts top itself first, followed by its child.
        assertThat(col(get("/functions/listChildren?childrenLevel=0&containSelf=true&parentGuid=" + top).getJSONArray("data"), "name"))
                .containsExactly("顶", "子");
        // The body repeats the existing appGuid; only a change to a different app is refused, as
        // functionRules shows.
        JSONObject mod = new JSONObject().fluentPut("guid", child).fluentPut("name", "子改").fluentPut("appGuid", DASC_APP)
                .fluentPut("parentGuid", top).fluentPut("internalType", 1).fluentPut("sortNo", 2);
        assertThat(post("/functions/modify", mod).getJSONObject("data").getString("name")).isEqualTo("子改");
        // Delete takes a JSON array of function guids.
        post("/functions/delete", Arrays.asList(child));
        assertThat(col(get("/functions/list?appGuid=" + DASC_APP).getJSONArray("data"), "name")).containsExactly("顶");
        // Setting an app on a function that had none is accepted, unlike changing an app that is
        // already set.
        post("/functions/modify", new JSONObject().fluentPut("guid", none).fluentPut("name", "无应用").fluentPut("appGuid", DASC_APP).fluentPut("internalType", 1));
        assertThat(col(get("/functions/list?appGuid=" + DASC_APP).getJSONArray("data"), "name")).containsExactlyInAnyOrder("顶", "无应用");
    }

    // unique name, app and parent must exist, the app is fixed once set
    @Test
    void functionRules() throws Exception {
        String top = fn("顶", DASC_APP, null, 1);
        JSONObject b = new JSONObject().fluentPut("name", "顶");
        // The body has only a name, so the clash with 顶 is reported before anything else is
        // checked.
        assertThat(postFailure("/functions/add", b)).isEqualTo("出现了错误，名称为[顶]的Function已经存在。");
        b.put("name", "新");
        assertThat(postFailure("/functions/add?appGuid=NO-APP", b))
                .isEqualTo("出现了错误，尝试将Function的应用设置为[NO-APP],但是数据库中并不存在guid=[NO-APP]这样的应用");
        // The body now carries name 新 and an unknown parent, with no app in the query.
        b.put("parentGuid", "NO-FN");
        assertThat(postFailure("/functions/add", b))
                .isEqualTo("出现了错误，尝试将Function的parentGuid设置为[NO-FN],但是数据库中并不存在guid=[NO-FN]这样的Function");
        // A second app whose guid is used to try moving top out of its app.
        String other = post("/apps/add", new JSONObject().fluentPut("name", "外部")).getJSONObject("data").getString("guid");
        JSONObject mod = new JSONObject().fluentPut("guid", top).fluentPut("name", "顶").fluentPut("appGuid", other);
        assertThat(postFailure("/functions/modify", mod)).isEqualTo("尝试修改功能[顶]的域,这是不允许的。");
        // 65 characters is one over the 64-character limit.
        JSONObject tooLong = new JSONObject().fluentPut("name", "长".repeat(65));
        assertThat(postFailure("/functions/add?appGuid=" + DASC_APP, tooLong)).isEqualTo("[功能名称]的长度不能超过64。");
        // None of the refused adds left a row behind, so the service's app still holds only 顶.
        assertThat(col(get("/functions/list?appGuid=" + DASC_APP).getJSONArray("data"), "name")).containsExactly("顶");
    }

    // deleting a function removes its ACEs
    @Test
    void functionDeleteRemovesAces() throws Exception {
        String f = fn("顶", DASC_APP, null, 1);
        aceSvc.add(null, 2, "USER-ZHANGSAN", f, 1);
        // One ACE exists before the delete, so the empty result afterwards comes from the delete
        // itself.
        assertThat(aceSvc.getByUserGuidAndResourceGuid("USER-ZHANGSAN", f)).hasSize(1);
        post("/functions/delete", Arrays.asList(f));
        assertThat(aceSvc.getByUserGuidAndResourceGuid("USER-ZHANGSAN", f)).isEmpty();
    }

    // add, add-prepare, list, modify-prepare, modify, delete
    @Test
    void addAndDeleteShortcuts() throws Exception {
        // m is [top, 菜单1, 菜单2, 菜单3], with each child granted to zhangsan.
        List<String> m = menus(3);
        // a function added without internal type is no menu and breaks nothing
        post("/functions/add?appGuid=" + DASC_APP, new JSONObject().fluentPut("name", "无类型").fluentPut("parentGuid", m.get(0)));
        // subList(1, 3) is 菜单1 and 菜单2. The response lists the added shortcuts by function name.
        assertThat(col(post("/u/shortcutAdd" + ZS, m.subList(1, 3)).getJSONArray("data"), "name")).containsExactly("菜单1", "菜单2");
        // Add candidates leave out the top menu, the untyped function and the two menus already
        // added, so only 菜单3 is left.
        JSONObject prep = get("/u/shortcutAddPrepare" + ZS + "&pageIndex=1&pageSize=10").getJSONObject("data");
        assertThat(col(prep.getJSONArray("content"), "name")).containsExactly("菜单3");
        // The first listed shortcut is 菜单1's, as the next assertion confirms.
        String sc = shortcuts().getJSONObject(0).getString("guid");
        assertThat(get("/u/shortcutModifyParpare?guid=" + sc).getJSONObject("data").getString("functionGuid")).isEqualTo(m.get(1));
        // sortNo 10000 moves 菜单1's shortcut behind 菜单2's.
        post("/u/shortcutModify", new JSONObject().fluentPut("guid", sc).fluentPut("sortNo", 10000));
        assertThat(shortcutFunctions()).containsExactly(m.get(2), m.get(1));
        // Delete takes a JSON array of shortcut guids, not function guids.
        post("/u/shortcutDelete", Arrays.asList(sc));
        assertThat(shortcutFunctions()).containsExactly(m.get(2));
    }

    // up and down move one place and do nothing at the ends
    @Test
    void shortcutOrder() throws Exception {
        List<String> m = menus(3);
        // subList(1, 4) adds all three menus.
        post("/u/shortcutAdd" + ZS, m.subList(1, 4));
        JSONArray s = shortcuts();
        List<Object> g = new ArrayList<>();
        // sortNo 1, 2 and 3 are set in list order, so g holds the shortcut guids in their starting
        // order.
        for (int i = 0; i < 3; i++) {
            JSONObject sc = s.getJSONObject(i);
            g.add(sc.getString("guid"));
            post("/u/shortcutModify", new JSONObject().fluentPut("guid", g.get(i)).fluentPut("sortNo", i + 1));
        }
        // Moving the last shortcut up swaps it with its neighbour: g0, g1, g2 becomes g0, g2, g1.
        move("Up", g.get(2));
        assertThat(col(shortcuts(), "guid")).containsExactly(g.get(0), g.get(2), g.get(1));
        // Up on the first and down on the last both leave the order as it was.
        move("Up", g.get(0));
        move("Down", g.get(1));
        assertThat(col(shortcuts(), "guid")).containsExactly(g.get(0), g.get(2), g.get(1));
        // Down on the first swaps it with g2.
        move("Down", g.get(0));
        assertThat(col(shortcuts(), "guid")).containsExactly(g.get(2), g.get(0), g.get(1));
    }

    // refused when already added, not a second-level menu of the service's app, or not permitted
    @Test
    void shortcutRefusals() throws Exception {
        List<String> m = menus(2);
        // Adds 菜单1 so that the next call is a repeat.
        post("/u/shortcutAdd" + ZS, m.subList(1, 2));
        assertThat(postFailure("/u/shortcutAdd" + ZS, m.subList(1, 2))).isEqualTo("该用户已拥有该快捷功能");
        // m.get(0) is the top menu, not a second-level one, so it is reported as not existing.
        assertThat(postFailure("/u/shortcutAdd" + ZS, m.subList(0, 1))).isEqualTo("该快捷功能不存在");
        String other = post("/apps/add", new JSONObject().fluentPut("name", "外部")).getJSONObject("data").getString("guid");
        // outer is a second-level menu of another app; its top is created inline as the parent.
        String outer = fn("外子", null, fn("外顶", other, null, 1), 2);
        // outer is granted like the service's own menus, so the refusal below comes only from its
        // app.
        aceSvc.add(null, 2, "USER-ZHANGSAN", outer, 1);
        assertThat(postFailure("/u/shortcutAdd" + ZS, Arrays.asList(outer))).isEqualTo("该快捷功能不存在");
        // Removing zhangsan's ACE on 菜单2 turns the refusal into a permission error.
        aceSvc.delete("USER-ZHANGSAN", m.get(2));
        assertThat(postFailure("/u/shortcutAdd" + ZS, m.subList(2, 3))).isEqualTo("当前用户没有添加该快捷功能的权限");
    }
}
