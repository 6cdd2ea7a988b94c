/*
 * Gson fills the three fields, and the getters return them unchanged.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

/** One subject of a student, with the student's overall performance in it as a percentage. */
public class StudentSubject {

    @SerializedName("SubjectId")
    private int subjectId;
    @SerializedName("SubjectName")
    private String subjectName;
    /**
     * A double, so a fractional percentage such as 72.5 keeps its decimals; 0.0 when missing.
     */
    @SerializedName("Percentage")
    private double percentage;

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public double getPercentage() {
        return percentage;
    }
}
