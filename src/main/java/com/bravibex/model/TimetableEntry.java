/*
 * Gson fills one period from the timetable JSON, and the getters pass the values back unchanged.
 * The time text, the weekday name and the option codes are left for callers to read. The period
 * number doubles as the sort key for ordering a day's periods.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One period of a timetable: a class, its subject and teacher, on a weekday at a time. */
public class TimetableEntry {

    /**
     * An id separate from ClassId and TeacherId; all the int ids read 0 when missing.
     */
    @SerializedName("TeacherClassId")
    private int teacherClassId;
    @SerializedName("ClassId")
    private int classId;
    @SerializedName("SubjectId")
    private int subjectId;
    @SerializedName("TeacherId")
    private int teacherId;
    @SerializedName("UserTeacherId")
    private int userTeacherId;
    @SerializedName("ClassName")
    private String className;
    @SerializedName("SubjectName")
    private String subjectName;
    @SerializedName("TeacherName")
    private String teacherName;
    /** The weekday, e.g. "Monday". */
    @SerializedName("Day")
    private String day;
    /** "hh:mm a-hh:mm a". */
    @SerializedName("Time")
    private String time;
    @SerializedName("IsClassTeacher")
    private boolean classTeacher;
    /**
     * A boxed Integer, so it is null when the JSON has no Period; getPeriod and getSortKey hand
     * that null on as is.
     */
    @SerializedName("Period")
    private Integer period;
    /** The option codes (1-8, see TeacherTimetableDialog) offered for this period. */
    @SerializedName("Options")
    private ArrayList<Integer> options;

    public ArrayList<Integer> getOptions() {
        return options;
    }

    public int getTeacherClassId() {
        return teacherClassId;
    }

    public int getClassId() {
        return classId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public int getUserTeacherId() {
        return userTeacherId;
    }

    public String getClassName() {
        return className;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getDay() {
        return day;
    }

    public String getTime() {
        return time;
    }

    public boolean isClassTeacher() {
        return classTeacher;
    }

    public Integer getPeriod() {
        return period;
    }

    /** Orders the periods of a day: the period number. */
    public Integer getSortKey() {
        // Same value as getPeriod, so periods 3, 1, 2 sort as 1, 2, 3.
        return period;
    }
}
