/*
 * Plain data holder for one lock: its numeric id, its name and whether it is locked.
 */
package com.weltaTra.Setting.Users;

public class Lock{
    int id;
    String name;
    boolean locked ;
}
