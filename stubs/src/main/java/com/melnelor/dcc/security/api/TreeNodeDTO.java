// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api;

public class TreeNodeDTO {
    private String guid;
    private String name;
    private String parentGuid;
    private Boolean selected = false;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
