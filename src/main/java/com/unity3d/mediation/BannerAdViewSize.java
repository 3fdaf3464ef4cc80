/*
 * Immutable banner width and height in dp; the constructor accepts any ints without range checks,
 * for example 320 by 50.
 */
package com.unity3d.mediation;

/**
 * Size of a banner in dp.
 */
public final class BannerAdViewSize {
    private final int width;
    private final int height;

    public BannerAdViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
