/*
 * A parcelable, serializable pop-up login route whose defaults are popType 0 and routeType 25.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
@Keep
data class XiaoMiLoginRoute(
    override val popType: Int = 0,
    override val routeType: Int = 25,
) : PopLoginRoute, Parcelable {

    @Stable
    override fun clazzContentKey(): Any = super.clazzContentKey()
}
