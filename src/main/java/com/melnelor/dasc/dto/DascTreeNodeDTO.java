package com.melnelor.dasc.dto;

import com.melnelor.dcc.security.api.TreeNodeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node that knows its parent and children while the tree is built.
 */
public class DascTreeNodeDTO extends TreeNodeDTO {
    private DascTreeNodeDTO parent;
    /**
     * Starts empty and has no setter; children are added to the list the getter returns.
     */
    private List<DascTreeNodeDTO> children = new ArrayList<>();

    public DascTreeNodeDTO getParent() {
        return parent;
    }

    public void setParent(DascTreeNodeDTO parent) {
        this.parent = parent;
    }

    public List<DascTreeNodeDTO> getChildren() {
        return children;
    }
}
