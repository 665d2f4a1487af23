/*
 * Parcelable reply telling the camera whether it should close too.
 */
package com.ralbenex.beautycamera

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class BeautyCameraResultResponse(
    val shouldFinishCamera: Boolean,
) : Parcelable
