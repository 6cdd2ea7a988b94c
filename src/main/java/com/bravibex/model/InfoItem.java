/*
 * Immutable value holder for one legend row: the constructor sets all three fields once and the
 * getters only read them, so an instance never changes after it is built.
 */
package com.bravibex.model;

/** One row of the info legend: an icon, what it stands for and its "#RRGGBB" tint. */
public class InfoItem {

    private final int iconRes;
    private final String label;
    private final String colorHex;

    public InfoItem(int iconRes, String label, String colorHex) {
        this.iconRes = iconRes;
        this.label = label;
        this.colorHex = colorHex;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public String getColorHex() {
        return colorHex;
    }
}
