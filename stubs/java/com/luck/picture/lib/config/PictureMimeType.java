// Stands in for PictureSelector 2.2's com.luck.picture.lib.config.PictureMimeType (not served): the
// kinds of media to choose, and the kind of a MIME type such as "image/jpeg".
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    public static int ofVideo() {
        return PictureConfig.TYPE_VIDEO;
    }

    public static int ofAudio() {
        return PictureConfig.TYPE_AUDIO;
    }

    /** PictureConfig.TYPE_VIDEO or TYPE_AUDIO for those MIME types, TYPE_IMAGE otherwise. */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return PictureConfig.TYPE_VIDEO;
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return PictureConfig.TYPE_AUDIO;
        }
        return PictureConfig.TYPE_IMAGE;
    }

    public static int isPictureType(String pictureType) {
        return pictureToVideo(pictureType);
    }

    public static boolean isVideo(String pictureType) {
        return pictureToVideo(pictureType) == PictureConfig.TYPE_VIDEO;
    }
}
