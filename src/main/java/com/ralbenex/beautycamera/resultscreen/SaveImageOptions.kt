package com.ralbenex.beautycamera.resultscreen

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * saved options is used to determine result uri.
 */
@Keep
@Parcelize
data class SaveImageOptions(
    val saveHd: Boolean,
    val removeWatermark: Boolean,
) : Parcelable
