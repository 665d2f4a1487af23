/*
 * Bundles media files with a search flag (false by default) into a Parcelable value for Android
 * parcels.
 */
package com.ralbenex.album.strategy.puzzle

import android.os.Parcelable
import androidx.annotation.Keep
import com.ralbenex.album.datasource.bean.MediaFile
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class PuzzleGalleryParameter(
    val data: List<MediaFile>,
    val fromSearch: Boolean = false
) : Parcelable
