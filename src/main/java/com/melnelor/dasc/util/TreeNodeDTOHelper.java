/*
 * Builds flat TreeNodeDTOs for users and roles, and checks whether a list of DascTreeNodeDTOs
 * already holds a GUID.
 */
package com.melnelor.dasc.util;

import com.melnelor.dasc.dto.DascTreeNodeDTO;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TreeNodeDTOHelper {

    public static TreeNodeDTO transformToTreeNode(User user, String parentGuid) {
        return node(user.getGuid(), user.getUserName(), parentGuid);
    }

    public static TreeNodeDTO transformToTreeNode(Role role, String parentGuid) {
        return node(role.getGuid(), role.getRoleName(), parentGuid);
    }

    /**
     * Sets only the GUID, the name and the parent GUID. Every other node property keeps its
     * default.
     */
    private static TreeNodeDTO node(String guid, String name, String parentGuid) {
        TreeNodeDTO node = new TreeNodeDTO();
        node.setGuid(guid);
        node.setName(name);
        node.setParentGuid(parentGuid);
        return node;
    }

    /**
     * Scans only the given list, not the children of its nodes. StringUtils.equals makes a null
     * guid match a node whose guid is also null.
     */
    public static boolean exist(List<DascTreeNodeDTO> nodes, String guid) {
        for (DascTreeNodeDTO node : nodes) {
            if (StringUtils.equals(node.getGuid(), guid)) {
                return true;
            }
        }
        return false;
    }
}
