/*
 * Gson fills the card from a card list entry, and the getters return it unchanged. Serializable
 * lets a card be passed whole in an Intent or a Bundle.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A warning or appreciation card as the card lists give it: who got it, who gave it, its colour
 * ("#RRGGBB") and colour name, the reason and the date.
 */
public class WarningCard implements Serializable {

    /**
     * Parsed from CardId but has no getter, so only Java serialization carries it on.
     */
    @SerializedName("CardId")
    private int cardId;
    @SerializedName("StudentName")
    private String studentName;
    @SerializedName("ClassName")
    private String className;
    @SerializedName("TeacherName")
    private String teacherName;
    @SerializedName("ColorName")
    private String colorName;
    @SerializedName("Color")
    private String color;
    @SerializedName("Reason")
    private String reason;
    /**
     * Kept as the received text; nothing here parses it.
     */
    @SerializedName("Date")
    private String date;

    public String getStudentName() {
        return studentName;
    }

    public String getClassName() {
        return className;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getColorName() {
        return colorName;
    }

    public String getColor() {
        return color;
    }

    public String getReason() {
        return reason;
    }

    public String getDate() {
        return date;
    }
}
