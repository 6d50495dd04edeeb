/*
 * Serializable record of one list entry, with every field kept as a String and is_view defaulting
 * to "0" whichever constructor runs.
 */
package com.brivivio.spinreward.GT.List;

import java.io.Serializable;

public class LatestArray implements Serializable {

    public String title;
    public String id;
    public String image;
    public String views;
    public String link;
    public String detail;
    public String created_at;
    public String is_view = "0";

    public LatestArray() {
    }

    /**
     * Leaves id and image null, while is_view keeps its "0" default.
     */
    public LatestArray(String title, String views, String link, String detail, String created_at) {
        this.title = title;
        this.views = views;
        this.link = link;
        this.detail = detail;
        this.created_at = created_at;
    }
}
