/*
 * Groups one right, center and left fragment instance with two public integer fields.
 */
package com.weltaTra.NavigationViews;

public class NavigationViews {
    public int mNumOfViews;
    public int mCurrentActivity;
    public ViewRight viewRight = new ViewRight();
    public ViewCenter viewCenter = new ViewCenter();
    public ViewLeft viewLeft = new ViewLeft();
}
