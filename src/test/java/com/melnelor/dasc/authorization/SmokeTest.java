package com.melnelor.dasc.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melnelor.dasc.DascTestSupport;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class SmokeTest extends DascTestSupport {

    @Test
    void appsListAndDuplicate() throws Exception {
        assertEquals("安全管理", get("/apps/list").getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals("不能创建新的应用[name=安全管理],因为已经存在同名的App。",
                postFailure("/apps/add?currentUserLoginName=admin", Collections.singletonMap("name", "安全管理")));
    }
}
