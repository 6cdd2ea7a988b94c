/*
 * Maps a class's id and name from the server JSON keys "ClassId" and "ClassName". Gson fills it,
 * and it has no setters.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

/** A class of the school, as the class filter lists it. */
public class ClassItem {

    @SerializedName("ClassId")
    private int classId;
    @SerializedName("ClassName")
    private String className;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }
}
