/*
 * Holds one file attachment as read by Gson from "FileName" and "FileType". It is made Parcelable
 * so it can travel in Intents and Bundles. writeToParcel and the Parcel constructor both handle
 * fileName first and fileType second.
 */
package com.bravibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A file attached to a work or a notice: its name on the server and its type ("jpg", "pdf" ...). */
public class Attachment implements Parcelable {

    @SerializedName("FileName")
    private String fileName;
    @SerializedName("FileType")
    private String fileType;

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * Must read the fields in the same order writeToParcel writes them. Swapping either side would
     * mix up name and type after unparcelling.
     */
    protected Attachment(Parcel in) {
        fileName = in.readString();
        fileType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(fileType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
