/*
 * Pairs a numeric type id with its display name.
 */
package com.weltaTra.Setting.Lighting;

public class Type
{
    int type_id;
    String type_name;
    /* for spinner*/
    int spinner_position;
}
