package com.ralbenex.account.virtualfragment

import android.os.Parcelable

/**
 * A page of the virtual-fragment stack kept by [VirtualFragmentManager]; saved with the stack in a Bundle.
 */
interface VirtualFragmentRoute : Parcelable {
    /** Results waiting for a route are kept under this number. */
    val routeType: Int

    /** Routes of one class share one fragment instance and one entry state. */
    fun clazzContentKey(): Any = javaClass.name
}
