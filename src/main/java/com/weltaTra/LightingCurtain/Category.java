/*
 * Plain data holder pairing a category's numeric id with its name.
 */
package com.weltaTra.LightingCurtain;

public class Category {

    public int cat_id;
    public String cat_name;

}
