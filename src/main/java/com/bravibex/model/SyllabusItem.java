/*
 * Gson fills the title and the count. Count is kept as a String, so a caller must parse it before
 * doing arithmetic.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

/** A syllabus topic of a class's subject and how many times it was covered (numeric text). */
public class SyllabusItem {

    @SerializedName("Title")
    private String title;
    @SerializedName("Count")
    private String count;

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }
}
