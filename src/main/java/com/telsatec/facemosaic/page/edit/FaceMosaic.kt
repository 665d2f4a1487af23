package com.telsatec.facemosaic.page.edit

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** Route of the face mosaic edit page, an activity of the face de-blur feature module (FaceMosaicEditNav). */
@Serializable
@Keep
data class FaceMosaic(val data: FaceMosaicRouteData)
