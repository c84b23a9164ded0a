package com.melnelor.dasc.ldap;

public class LdapHelper {

    /**
     * The key of a node under its parent, in the order of a distinguished name: "guid,parentGuid".
     */
    public static String concatKey(String parentGuid, String guid) {
        // Child first: concatKey("p", "c") gives "c,p".
        return guid + "," + parentGuid;
    }
}
