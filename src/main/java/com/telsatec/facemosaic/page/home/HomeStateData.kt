/*
 * Bundles the home page's blur setting, VIP flag and two counts into one parcelable value.
 */
package com.telsatec.facemosaic.page.home

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code; Keep stops shrinking from removing or renaming this
 * class.
 */
@Parcelize
@Keep
data class HomeStateData(
    val blurAmbiguity: Int,
    val isVipUser: Boolean,
    val mildFreeCount: Int,
    val severeFreeCount: Int,
) : Parcelable
