/*
 * Describes one mosaic option by type, drawable and VIP flag; @Parcelize generates its Parcelable
 * code.
 */
package com.ralbenex.photoeraser.searchmaterial

import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class MosaicMaterial(val mosaicType :Int ,
                          @DrawableRes val res : Int ,
                          val isVIP : Boolean = false) : Parcelable
