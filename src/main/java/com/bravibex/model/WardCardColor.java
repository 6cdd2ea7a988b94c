/*
 * Gson fills the colour from JSON, and Parcelable lets it travel inside a Student parcel. The
 * Parcel constructor reads name, color and count in the same order writeToParcel writes them, so
 * the two must change together.
 */
package com.bravibex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** One card colour of a student: its name, its "#RRGGBB" colour and how many cards of it. */
public class WardCardColor implements Parcelable {

    @SerializedName("Name")
    private String name;
    @SerializedName("Color")
    private String color;
    /**
     * How many cards of this colour; 0 when missing.
     */
    @SerializedName("Count")
    private int count;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public int getCount() {
        return count;
    }

    protected WardCardColor(Parcel in) {
        name = in.readString();
        color = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(color);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Student Parcel constructor passes this to createTypedArrayList to rebuild each entry.
     */
    public static final Creator<WardCardColor> CREATOR = new Creator<WardCardColor>() {
        @Override
        public WardCardColor createFromParcel(Parcel in) {
            return new WardCardColor(in);
        }

        @Override
        public WardCardColor[] newArray(int size) {
            return new WardCardColor[size];
        }
    };
}
