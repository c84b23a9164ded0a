/*
 * Domain operations on realms over the generic CRUD for RealmEntity, adding a name-uniqueness
 * count and form metadata.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.RealmEntity;

public interface RealmDmn extends GenericDmn<RealmEntity, Integer> {

    /**
     * 同名的其他域的个数；guid为空时统计所有同名的域
     */
    int countByNameAndGuidNot(String name, String guid);

    /**
     * 添加、修改域的元数据
     */
    String prepare();
}
