/*
 * Folder with no bucket id whose name is filled lazily from the album_recent_projects string
 * resource.
 */
package com.ralbenex.album.datasource.bean;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.album.R;

import org.jetbrains.annotations.Nullable;

import unnamed.MediaType2;
import unnamed.NonNull2;
import unnamed.StringResolver2;

@Keep
@StabilityInferred(parameters = 0)
public final class AllMediaFolder extends MediaFolder {
    public static final int $stable = 8;

    public AllMediaFolder(@NonNull2 MediaType2 mediaType, int mediaCount, @Nullable MediaFile mediaFile) {
        super(mediaType, null, null, mediaCount, mediaFile);
    }

    @Override
    @NonNull2
    public String getDisplayName() {
        // The name is looked up on the first call and cached in bucketName, so later calls skip
        // the lookup; a name set beforehand is kept.
        if (getBucketName() == null) {
            setBucketName(StringResolver2.getString(R.string.album_recent_projects));
        }
        String bucketName = getBucketName();
        return bucketName == null ? "" : bucketName;
    }
}
