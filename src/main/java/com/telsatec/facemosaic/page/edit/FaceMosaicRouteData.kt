package com.telsatec.facemosaic.page.edit

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** What the face mosaic edit page opens on: the picked image and the chosen blur level (0 mild, 1 severe). */
@Parcelize
@Serializable
@Keep
data class FaceMosaicRouteData(
    val imageUri: String,
    val blurAmbiguity: Int,
) : Parcelable
