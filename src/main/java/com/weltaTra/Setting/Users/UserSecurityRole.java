/*
 * Plain data holder for a security role's name and description.
 */
package com.weltaTra.Setting.Users;

public class UserSecurityRole
{
    String name;
    String description;
}
