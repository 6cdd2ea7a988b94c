/*
 * Gson fills the fields from one work entry by their SerializedName keys, and the getters pass
 * them back unchanged, so callers parse the date text and render the HTML. The attachments getter
 * replaces a missing list with an empty one and keeps it, so repeated calls share one list. The
 * previous flag is the only field written after parsing. Because it is transient, Gson neither
 * reads it from JSON nor writes it out.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A homework, test or assignment as the work lists and the work details give it. Dates are
 * "MM/dd/yyyy HH:mm:ss" text, the created date "MM/dd/yyyy"; the description is HTML.
 */
public class PreviousWork {

    @SerializedName("WorkId")
    private int workId;
    @SerializedName("Type")
    private String type;
    @SerializedName("Date")
    private String date;
    @SerializedName("SelectedDate")
    private String selectedDate;
    @SerializedName("Title")
    private String title;
    /**
     * Filled from the Description key; Desc below is a separate key read into its own field.
     */
    @SerializedName("Description")
    private String description;
    @SerializedName("Desc")
    private String desc;
    @SerializedName("Subject")
    private String subject;
    @SerializedName("TeacherName")
    private String teacher;
    @SerializedName("ClassName")
    private String className;
    /**
     * The SolutionFile value as text; null when the entry has none.
     */
    @SerializedName("SolutionFile")
    private String solutionFile;
    @SerializedName("TestDateTime")
    private String testDateTime;
    @SerializedName("DueDate")
    private String dueDate;
    @SerializedName("CreatedDate")
    private String createdDate;
    @SerializedName("CreatedDateTime")
    private String createdDateTime;
    /**
     * An int code read as is; when the key is missing it is 0, which reads as pending.
     */
    @SerializedName("ApprovalStatus")
    private int approvalStatus;
    /**
     * False when IsWorkSubmitted is missing.
     */
    @SerializedName("IsWorkSubmitted")
    private boolean workSubmitted;
    @SerializedName("EnableComment")
    private boolean commentEnabled;
    /**
     * True for an IsSolution entry; false when the key is missing.
     */
    @SerializedName("IsSolution")
    private boolean solution;
    @SerializedName("Attachments")
    private ArrayList<Attachment> attachments;
    /** Set by the list of a class's earlier works; not sent by the server. */
    private transient boolean previous;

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

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDesc() {
        return desc;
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

    public String getSolutionFile() {
        return solutionFile;
    }

    public String getTestDateTime() {
        return testDateTime;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    /** 0 pending approval, 1 approved, 2 not approved. */
    public int getApprovalStatus() {
        return approvalStatus;
    }

    public boolean isWorkSubmitted() {
        return workSubmitted;
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public boolean isSolution() {
        return solution;
    }

    /** Never null, so it can go straight into a Bundle and a loop. */
    public ArrayList<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

    /**
     * The only setter. It changes this object only, and because the field is transient the value
     * is lost if the work is turned back into JSON.
     */
    public void setPrevious(boolean previous) {
        this.previous = previous;
    }
}
