/*
 * Gson fills name and image from JSON, and Parcelable lets a recipient go into an Intent or a
 * Bundle. writeToParcel and the Parcel constructor must keep the same order, name then image, or
 * values land in the wrong fields.
 */
package com.bravibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** Someone a notice was sent to: the name and the photo's file name under Pics/<schoolCode>/. */
public class Recipient implements Parcelable {

    @SerializedName("Name")
    private String name;
    @SerializedName("Image")
    private String image;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    protected Recipient(Parcel in) {
        name = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android uses this to rebuild single recipients and arrays of them from a Parcel.
     */
    public static final Creator<Recipient> CREATOR = new Creator<Recipient>() {
        @Override
        public Recipient createFromParcel(Parcel in) {
            return new Recipient(in);
        }

        @Override
        public Recipient[] newArray(int size) {
            return new Recipient[size];
        }
    };
}
