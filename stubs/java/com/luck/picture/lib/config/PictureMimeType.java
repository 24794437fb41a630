/*
 * Stand-in for PictureSelector 2.x's PictureMimeType (see com.luck.picture.lib.PictureSelector):
 * the media kind to pick; the system picker is asked for images.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
