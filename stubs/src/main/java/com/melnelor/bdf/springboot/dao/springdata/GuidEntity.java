// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.springboot.dao.springdata;

import java.util.Objects;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

import org.apache.commons.lang3.StringUtils;

/**
 * Id and guid of an entity; a blank guid gets a UUID when first stored, and entities compare by
 * guid.
 */
@MappedSuperclass
public abstract class GuidEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(unique = true, length = 64)
    private String guid;

    @PrePersist
    void fillGuid() {
        if (StringUtils.isBlank(guid)) {
            guid = UUID.randomUUID().toString();
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return guid != null && o != null && getClass() == o.getClass() && guid.equals(((GuidEntity) o).guid);
    }

    @Override
    public int hashCode() {
        return guid == null ? System.identityHashCode(this) : Objects.hash(guid);
    }
}
