/*
 * Immutable value holder for one legend row: the constructor sets every field once and the getters
 * only read them, so a row never changes after it is built.
 */
package com.bravibex.model;

/** One row of the options legend: an icon, its meaning and a "#RRGGBB" tint ("" for none). */
public class MenuOption {

    private final int iconRes;
    private final String title;
    private final String colorHex;

    public MenuOption(int iconRes, String title, String colorHex) {
        this.iconRes = iconRes;
        this.title = title;
        this.colorHex = colorHex;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getColorHex() {
        return colorHex;
    }
}
