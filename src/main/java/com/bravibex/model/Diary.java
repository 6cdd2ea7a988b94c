/*
 * Maps a diary entry that Gson fills from DiaryId, Date and Description. The syllabus text is
 * attached afterwards through setSyllabus.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A planner (diary) entry of a teacher class. The server's "Syllabus" is a JSON array: the list
 * keeps it as text through {@link #setSyllabus(String)}, so the field is deliberately not bound
 * to that key.
 */
public class Diary implements Serializable {

    @SerializedName("DiaryId")
    private int diaryId;
    @SerializedName("Date")
    private String date;
    @SerializedName("Description")
    private String description;
    /** The "Syllabus" array as JSON text; filled by the caller, not by Gson. */
    @SerializedName("SyllabusText")
    private String syllabus;

    public int getDiaryId() {
        return diaryId;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getSyllabus() {
        return syllabus;
    }

    /**
     * Until this is called, getSyllabus returns null unless the JSON itself carried a
     * "SyllabusText" key.
     */
    public void setSyllabus(String syllabus) {
        this.syllabus = syllabus;
    }
}
