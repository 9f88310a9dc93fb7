/*
 * Immutable pair of pixel width and height, as returned by DeviceUtil.getDisplaySize.
 */
package com.brilavan.core.common.utils;

/**
 * A width and height in px.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
