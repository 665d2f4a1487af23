/*
 * Parcelable tree that StyleData carries through a Parcel: a style id, groups each with an
 * intensity from 0 to 100, and per-filter pairs of display values.
 */
package com.ralbenex.bodybeautify.controller.onekey.data

import android.os.Parcelable
import androidx.annotation.FloatRange
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class StyleParameter(
    val style: Int,
    val groupedParameters: List<GroupedParameter>,
    val vip: Boolean = false
) : Parcelable {
    @Keep
    @Parcelize
    data class GroupedParameter(
        val group: Int,
        @FloatRange(from = .0, to = 100.0) val groupIntensity: Float,
        val parameters: List<FilterParameter>
    ) : Parcelable

    @Keep
    @Parcelize
    data class FilterParameter(
        val paramId: Int,
        val fromDisplayValue: Float,
        val toDisplayValue: Float
    ) : Parcelable
}
