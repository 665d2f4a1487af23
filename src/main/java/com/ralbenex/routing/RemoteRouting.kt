package com.ralbenex.routing

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * The parameters of a routed call, carried to the opened screen in its intent under
 * "cc_extra_remote_cc".
 */
@Parcelize
class RemoteRouting(val params: @RawValue Map<String, Any?>) : Parcelable
