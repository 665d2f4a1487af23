/*
 * Parcelable input for the result screen: the captured image Uri and its orientation, with an
 * optional comparison path and margins.
 */
package com.ralbenex.beautycamera

import android.graphics.Rect
import android.net.Uri
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class BeautyCameraResultRequest(
    val capturedUri: Uri,
    val comparingPath: String? = null,
    val margins: Rect? = null,
    val capturedInPortrait: Boolean,
) : Parcelable
