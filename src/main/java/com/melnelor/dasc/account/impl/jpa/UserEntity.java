/*
 * JPA entity of a user account in table dasc_user, exposed through the User interface; UserRepo
 * looks it up by login name, realm or state.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidEntity;
import com.melnelor.dcc.security.api.account.User;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dasc_user")
public class UserEntity extends GuidEntity implements User {
    /**
     * UserRepo.findByLoginName returns a single entity, so a login name shared by two rows makes
     * that lookup throw.
     */
    private String loginName;
    private String userName;
    private Integer sortNo;
    private String realmGuid;
    /**
     * Filter used by UserRepo.findByStateOrderBySortNo and findByGuidNotInAndStateOrderBySortNo.
     */
    private Integer state;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public String getRealmGuid() {
        return realmGuid;
    }

    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
