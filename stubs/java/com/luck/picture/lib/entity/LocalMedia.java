/*
 * Stand-in for PictureSelector 2.x's LocalMedia (see com.luck.picture.lib.PictureSelector): one
 * picked image, as a file path with its size in pixels.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final int width;
    private final int height;

    public LocalMedia(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
