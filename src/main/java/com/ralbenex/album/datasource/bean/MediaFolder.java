/*
 * Parcelable holder for one media folder: its media type, optional bucket id and name, item count
 * and optional thumbnail file. writeToParcel and Creator.createFromParcel must handle the fields
 * in the same order, with an int flag before each nullable object that has no null encoding of its
 * own. getDisplayName is overridable so a subclass can supply a name when bucketName is null.
 */
package com.ralbenex.album.datasource.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlinx.parcelize.Parcelize;

import org.jetbrains.annotations.Nullable;

import unnamed.MediaType2;
import unnamed.NonNull2;

@Keep
@StabilityInferred(parameters = 0)
@Parcelize
public class MediaFolder implements Parcelable {
    public static final int $stable = 8;
    @NonNull2
    private MediaType2 mediaType;
    @Nullable
    private Long bucketId;
    @Nullable
    private String bucketName;
    private int mediaCount;
    @Nullable
    private MediaFile thumbnail;

    public MediaFolder(@NonNull2 MediaType2 mediaType, @Nullable  Long bucketId, @Nullable String bucketName, int mediaCount, @Nullable MediaFile thumbnail) {
        this.mediaType = mediaType;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.mediaCount = mediaCount;
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull2
    public final MediaType2 getMediaType() {
        return mediaType;
    }

    @Nullable
    public final Long getBucketId() {
        return bucketId;
    }

    @Nullable
    public final String getBucketName() {
        return bucketName;
    }

    public final int getMediaCount() {
        return mediaCount;
    }

    @Nullable
    public final MediaFile getThumbnail() {
        return thumbnail;
    }

    public final void setMediaType(@NonNull2 MediaType2 mediaType) {
        this.mediaType = mediaType;
    }

    public final void setBucketId(@Nullable Long bucketId) {
        this.bucketId = bucketId;
    }

    public final void setBucketName(@Nullable String bucketName) {
        this.bucketName = bucketName;
    }

    public final void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public final void setThumbnail(@Nullable MediaFile thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Maps a null bucketName to an empty string.
     */
    @NonNull2
    public  String getDisplayName(){
        return bucketName == null ? "" : bucketName;
    }

    @Override
    public void writeToParcel(@NonNull2 Parcel dest, int flags) {
        // Written as its constant name and read back with MediaType2.valueOf, so both sides must
        // share the same enum constants.
        dest.writeString(this.mediaType.name());
        Long bucketId = this.bucketId;
        // Presence flag: 0 means null, 1 means a long follows; for example bucketId 42 writes 1
        // then 42, while null writes only 0.
        if (bucketId == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeLong((long)bucketId);
        }
        // writeString accepts null itself, so bucketName needs no flag.
        dest.writeString(this.bucketName);
        dest.writeInt(this.mediaCount);
        MediaFile thumbnail = this.thumbnail;
        if (thumbnail == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            // The thumbnail is written inline after its flag, and the reader calls
            // MediaFile.CREATOR at the same point.
            thumbnail.writeToParcel(dest, flags);
        }
    }

    @NonNull2
    public static final Parcelable.Creator<MediaFolder> CREATOR = new Creator();


    public static final class Creator implements Parcelable.Creator<MediaFolder> {
        @Override
        public final MediaFolder createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, matching the write order: type name, flag and
            // optional id, name, count, then flag and optional thumbnail.
            return new MediaFolder(MediaType2.valueOf(in.readString()), in.readInt() == 0 ? null : in.readLong(), in.readString(), in.readInt(), in.readInt() == 0 ? null : MediaFile.CREATOR.createFromParcel(in));
        }

        @Override
        public final MediaFolder[] newArray(int size) {
            return new MediaFolder[size];
        }
    }
}
