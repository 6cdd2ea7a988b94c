/*
 * Gson fills the student from a search or route entry, and the getters return the values as
 * received. Serializable lets an instance travel whole in an Intent extra or a Bundle. Every field
 * is a primitive or a String, so nothing else has to be serializable.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A student as the search and route lists give it. */
public class StudentInfo implements Serializable {

    @SerializedName("StudentId")
    private int studentId;
    @SerializedName("ClassId")
    private int classId;
    @SerializedName("Name")
    private String name;
    @SerializedName("ClassName")
    private String className;
    /**
     * Read as an int here, 0 when missing, unlike Student, which keeps ParentId as text.
     */
    @SerializedName("ParentId")
    private int parentId;
    @SerializedName("AdmissionNo")
    private String admissionNo;
    @SerializedName("ContactNo")
    private String contactNumber;
    @SerializedName("RollNo")
    private int rollNo;
    @SerializedName("Photo")
    private String photo;

    public int getStudentId() {
        return studentId;
    }

    public int getClassId() {
        return classId;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public int getParentId() {
        return parentId;
    }

    public String getAdmissionNo() {
        return admissionNo;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public int getRollNo() {
        return rollNo;
    }

    public String getPhoto() {
        return photo;
    }
}
