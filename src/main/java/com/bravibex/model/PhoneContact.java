/*
 * Gson fills the name and the number, while position is a local mutable slot that the JSON never
 * touches.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

/** An office phone contact: a name and a number. */
public class PhoneContact {

    @SerializedName("Name")
    private String name;

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    /** The row the contact was last bound to; kept on this side only. */
    private transient int position;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Overwritten each time a caller stores a row; 0 until then.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
