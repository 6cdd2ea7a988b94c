/*
 * Gson fills one work from an approval list entry, and the getters return the values unchanged.
 * Any quotes around the date text and the HTML markup are therefore still in place when a caller
 * reads them.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A work (homework, test, assignment) of the approval lists. Dates are "MMM dd yyyy hh:mm" text,
 * sometimes in double quotes; the description is HTML.
 */
public class WorkItem {

    @SerializedName("WorkId")
    private int workId;
    @SerializedName("Type")
    private String type;
    @SerializedName("Date")
    private String date;
    @SerializedName("SelectedDate")
    private String selectedDate;
    @SerializedName("Description")
    private String description;
    @SerializedName("Subject")
    private String subject;
    @SerializedName("TeacherName")
    private String teacher;
    @SerializedName("ClassName")
    private String className;
    /**
     * Read from the Attachments key into a field named images.
     */
    @SerializedName("Attachments")
    private ArrayList<Attachment> images;
    /**
     * False when EnableComment is missing.
     */
    @SerializedName("EnableComment")
    private boolean enableComment;

    public int getWorkId() {
        return workId;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public String getDescription() {
        return description;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Returns the list as Gson left it, which is null when the entry has no Attachments; no empty
     * default is made here.
     */
    public ArrayList<Attachment> getImages() {
        return images;
    }

    public boolean isEnableComment() {
        return enableComment;
    }
}
