/*
 * Plain holder pairing a type string with a name.
 */
package com.weltaTra.Setting.Security;

public class ZoneType {

    String type;
    String name;

    public ZoneType() {

    }

}
