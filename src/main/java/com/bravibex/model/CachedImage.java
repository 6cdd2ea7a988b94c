/*
 * Holds an immutable record of a loaded bitmap together with the position and file name it belongs
 * to. Values are fixed at construction and exposed only through getters.
 */
package com.bravibex.model;

import android.graphics.Bitmap;

/** A page's loaded bitmap, kept by the slide screen for sharing and saving. */
public class CachedImage {

    private final int position;
    private final Bitmap bitmap;
    private final String fileName;

    public CachedImage(int position, Bitmap bitmap, String fileName) {
        this.position = position;
        this.bitmap = bitmap;
        this.fileName = fileName;
    }

    public int getPosition() {
        return position;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getFileName() {
        return fileName;
    }
}
