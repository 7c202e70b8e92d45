/*
 * Media detection setting for one media type; the -1 and empty defaults remain until a reply fills
 * them.
 */
package com.weltaTra.Setting.Automation;

public class MediaDetect {
    int     id        = -1;
    String  type      = "";
    boolean active    = false;
    int     room_id   = -1;
    int profile_id = -1;
    public MediaDetect() {
    }
}
