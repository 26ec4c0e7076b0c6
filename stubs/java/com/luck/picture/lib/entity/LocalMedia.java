// Stands in for PictureSelector 2.2's com.luck.picture.lib.entity.LocalMedia (not served): a chosen
// picture, video or audio file, with its compressed copy if one was made.
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMedia implements Parcelable {
    private final String path;
    private final long duration;
    private final int mimeType;
    private final String pictureType;
    private String compressPath;
    private boolean compressed;

    /**
     * @param mimeType    PictureMimeType.ofImage(), ofVideo() or ofAudio()
     * @param pictureType the MIME type, e.g. "image/jpeg"
     */
    public LocalMedia(String path, long duration, int mimeType, String pictureType) {
        this.path = path;
        this.duration = duration;
        this.mimeType = mimeType;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public int getMimeType() {
        return mimeType;
    }

    public String getPictureType() {
        return pictureType;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /** Nothing is cropped here (there is no crop screen), so there is no cropped copy. */
    public String getCutPath() {
        return null;
    }

    public boolean isCut() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeInt(mimeType);
        dest.writeString(pictureType);
        dest.writeString(compressPath);
        dest.writeInt(compressed ? 1 : 0);
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            LocalMedia media = new LocalMedia(in.readString(), in.readLong(), in.readInt(), in.readString());
            media.compressPath = in.readString();
            media.compressed = in.readInt() != 0;
            return media;
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
