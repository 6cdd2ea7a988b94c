/*
 * Gson fills the fields from the notice JSON by their SerializedName keys, and the getters hand
 * them back as received, with no parsing of the date text or the HTML. The two list getters
 * replace a missing list with an empty one and store it. Later calls therefore return that same
 * list object, and changes a caller makes to it stay on the notice.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A notice as the notice lists and the notice details give it. Dates are "MM/dd/yyyy" text, at
 * times wrapped in quotes; the description is HTML.
 */
public class NoticeDetails {

    @SerializedName("NoticeId")
    private int noticeId;
    @SerializedName("Type")
    private String type;
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    @SerializedName("Date")
    private String date;
    @SerializedName("SelectedDate")
    private String selectedDate;
    @SerializedName("EntityFor")
    private String entityFor;
    /**
     * False when the JSON has no EnableComment key, since Gson then leaves the default.
     */
    @SerializedName("EnableComment")
    private boolean commentEnabled;
    @SerializedName("Attachments")
    private ArrayList<Attachment> attachments;
    @SerializedName("Recipients")
    private ArrayList<Recipient> recipients;

    public int getNoticeId() {
        return noticeId;
    }

    /** The notice id as text. */
    public String getId() {
        // String.valueOf gives the plain decimal form, so 42 becomes "42"; an id absent from the
        // JSON stays 0 and gives "0".
        return String.valueOf(noticeId);
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public String getEntityFor() {
        return entityFor;
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    /** Never null, so it can go straight into a Bundle and a loop. */
    public ArrayList<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

    /** Never null. */
    public ArrayList<Recipient> getRecipients() {
        if (recipients == null) {
            recipients = new ArrayList<>();
        }
        return recipients;
    }
}
