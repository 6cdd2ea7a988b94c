/*
 * Gson builds an item, and its nested Type and Data, from one inbox entry by their SerializedName
 * keys. Only the read flag can change after parsing, through setRead, which alters this copy only
 * and sends nothing to the server.
 */
package com.bravibex.model;

import com.google.gson.annotations.SerializedName;

/** One row of the notification inbox, as the server's RetreiveNotification list gives it. */
public class NotificationItem {

    @SerializedName("Id")
    private int id;

    @SerializedName("IsRead")
    private boolean read;

    @SerializedName("Message")
    private String message;

    /** "MMM dd yyyy hh:mma". */
    @SerializedName("Date")
    private String date;

    /**
     * Null when the entry has no Type object, as Gson then leaves the field unset.
     */
    @SerializedName("Type")
    private Type type;

    /**
     * Null when the entry has no Data object.
     */
    @SerializedName("Data")
    private Data data;

    public int getId() {
        return id;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public Type getType() {
        return type;
    }

    public Data getData() {
        return data;
    }

    /** The notification's category, with the colour its row gets for admins. */
    public static class Type {

        /** A colour Color.parseColor reads, e.g. "#FFE0B2". */
        @SerializedName("ColorCode")
        private String colorCode;

        public String getColorCode() {
            return colorCode;
        }
    }

    /** What the notification points at: the kind of screen and the ids it opens. */
    public static class Data {

        /**
         * Read as an int and 0 when the key is missing; its value decides the kind of screen the
         * notification points at.
         */
        @SerializedName("TypeId")
        private int typeId;

        @SerializedName("Id")
        private int id;

        /** A numeric string: a video id or a student id, by type. */
        @SerializedName("ReferenceId")
        private String referenceId;

        public int getTypeId() {
            return typeId;
        }

        public int getId() {
            return id;
        }

        public String getReferenceId() {
            return referenceId;
        }
    }
}
