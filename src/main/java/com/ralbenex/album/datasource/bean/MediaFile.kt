/*
 * Holds one media item's metadata as a Parcelable value, and picks the uri or the path as its
 * loadable source by platform level.
 */
package com.ralbenex.album.datasource.bean

import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.Stable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import unnamed.MediaType

/**
 * Equality, hashing and copy cover only the constructor properties, so two items differing only in
 * tag compare equal.
 */
@Keep
@Parcelize
data class MediaFile(
    var rowId: Long,
    var mediaType: MediaType,
    var displayName: String,
    var path: String,
    var uri: Uri,
    var bucketId: Long,
    var bucketName: String?,
    var duration: Long,
    var mimeType: String,
    var size: Long,
    var modifiedData: Long
) : Parcelable {
    /**
     * Not written to the parcel, so a copy rebuilt from one starts with tag null.
     */
    @IgnoredOnParcel
    var tag: Any? = null

    // Android 10 (API 29) and newer use the content Uri, older versions the file path.
    @get:Stable
    val source: Any
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) uri else path
}
