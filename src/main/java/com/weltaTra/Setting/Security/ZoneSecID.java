/*
 * Holds the id and name of the security module a zone uses.
 */
package com.weltaTra.Setting.Security;

public class ZoneSecID {

    int id;
    String name;

    public ZoneSecID() {

    }

}
