/*
 * Read-only holder that Gson fills from one online class or test entry. The getters return the
 * JSON values unchanged, so a caller still has to parse the date text and read the category as a
 * code.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

/** An online class or test of one ScheduleDetails entry. Dates are "MM/dd/yyyy HH:mm:ss". */
public class OnlineSchedule {

    @SerializedName("Id")
    private int id;

    @SerializedName("Title")
    private String title;

    /**
     * The Link value, passed through as text with no checks.
     */
    @SerializedName("Link")
    private String link;

    @SerializedName("SubjectName")
    private String subjectName;

    @SerializedName("ClassName")
    private String className;

    @SerializedName("TeacherName")
    private String teacherName;

    @SerializedName("ScheduleType")
    private String scheduleType;

    @SerializedName("DateFrom")
    private String dateFrom;

    @SerializedName("DateTill")
    private String dateTill;

    /** Whether the signed-in user created the schedule. */
    @SerializedName("IsHost")
    private boolean host;

    /** 1 = a test, anything else a meeting. */
    @SerializedName("Category")
    private int category;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getClassName() {
        return className;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTill() {
        return dateTill;
    }

    public boolean isHost() {
        return host;
    }

    /**
     * Returns the raw code; when the JSON lacks Category it is 0, which counts as a meeting under
     * the rule on the field.
     */
    public int getCategory() {
        return category;
    }
}
