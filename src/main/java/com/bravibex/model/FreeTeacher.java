/*
 * Holds one teacher's name, which Gson reads from the server's free-teacher list JSON.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

/** A teacher with no period on the day asked for. */
public class FreeTeacher {

    @SerializedName("TeacherName")
    private String teacherName;

    public String getTeacherName() {
        return teacherName;
    }
}
