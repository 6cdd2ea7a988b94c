/*
 * Gson fills the student from a class list entry, and Parcelable lets it pass between screens,
 * carrying the card colours as a typed list of WardCardColor. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, with rollNo last, so any change to one
 * must be made to the other. Gson skips the transient active flag, but the Parcel still carries it
 * as a byte.
 */
package com.bravibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A student of a class list, with the photo's file name (under Pics/<picsFolder>/) and the counts
 * of the cards given to the student, one per card colour.
 */
public class Student implements Parcelable {

    @SerializedName("StudentId")
    private int studentId;
    @SerializedName("Name")
    private String name;
    @SerializedName("ClassName")
    private String className;
    @SerializedName("AdmissionNo")
    private String admissionNo;
    @SerializedName("RollNo")
    private int rollNo;
    /**
     * ParentId is text here, while StudentInfo reads the same key as an int.
     */
    @SerializedName("ParentId")
    private String parentId;
    @SerializedName("ContactNo")
    private String phone;
    @SerializedName("Photo")
    private String photo;
    @SerializedName("CardColors")
    private List<WardCardColor> cardColors;
    /** Set by the class list on each student it loads; not sent by the server. */
    private transient boolean active;

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getAdmissionNo() {
        return admissionNo;
    }

    public int getRollNo() {
        return rollNo;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    /** Never null. */
    public List<WardCardColor> getCardColors() {
        if (cardColors == null) {
            cardColors = new ArrayList<>();
        }
        return cardColors;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    protected Student(Parcel in) {
        studentId = in.readInt();
        name = in.readString();
        className = in.readString();
        admissionNo = in.readString();
        parentId = in.readString();
        phone = in.readString();
        photo = in.readString();
        // Reads the list written by writeTypedList and rebuilds each entry with
        // WardCardColor.CREATOR. It comes back as a list, possibly empty, because writeToParcel
        // always writes one.
        cardColors = in.createTypedArrayList(WardCardColor.CREATOR);
        // A nonzero byte means true, matching the 1 or 0 written in writeToParcel.
        active = in.readByte() != 0;
        rollNo = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studentId);
        dest.writeString(name);
        dest.writeString(className);
        dest.writeString(admissionNo);
        dest.writeString(parentId);
        dest.writeString(phone);
        dest.writeString(photo);
        // Goes through getCardColors, so a missing list is written as empty rather than null.
        dest.writeTypedList(getCardColors());
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeInt(rollNo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
}
