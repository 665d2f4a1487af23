/*
 * Parcelable record pairing a result with the route it comes from and the route it targets.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class FragmentResult(
    val from: VirtualFragmentRoute,
    val to: VirtualFragmentRoute,
    val result: VirtualFragmentResult,
) : Parcelable
