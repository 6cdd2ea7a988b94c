/*
 * Read-only holder that Gson fills from a study link entry. The title still holds its HTML markup
 * and the link is plain text; neither is checked here.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

/** A study link shared with the school: its title (HTML) and its address. */
public class StudyLink {

    @SerializedName("LinkId")
    private int linkId;
    @SerializedName("Title")
    private String title;
    @SerializedName("Link")
    private String link;

    public int getLinkId() {
        return linkId;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
