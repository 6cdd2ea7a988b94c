/*
 * Gson fills each field from the JSON key named in its SerializedName, and the getters return the
 * values unchanged.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

/**
 * An outpass as the server lists it. Remarks and ForDate ("MMM dd yyyy hh:mma") are the values
 * IssueOutpassActivity sends.
 */
public class OutPass {

    /**
     * Filled from the Remarks key, so getDescription returns the remark text.
     */
    @SerializedName("Remarks")
    private String description;

    @SerializedName("StudentName")
    private String studentName;

    @SerializedName("ClassName")
    private String className;

    @SerializedName("IssuedBy")
    private String issuedBy;

    /**
     * The contact number is kept as text, so leading zeros or a plus sign stay as sent.
     */
    @SerializedName("ContactNo")
    private String contactNo;

    @SerializedName("FatherName")
    private String fatherName;

    /**
     * Filled from ForDate and kept as the received text; no parsing happens here.
     */
    @SerializedName("ForDate")
    private String date;

    public String getDescription() {
        return description;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getClassName() {
        return className;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getFatherName() {
        return fatherName;
    }

    public String getDate() {
        return date;
    }
}
