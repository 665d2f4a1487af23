/*
 * Parcelable result a page sends back to the route below it, holding a result code and an optional
 * Intent.
 */
package com.ralbenex.account.virtualfragment

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class VirtualFragmentResult(val code: Int, val data: Intent? = null) : Parcelable {

    companion object {
        const val RESULT_OK = Activity.RESULT_OK
    }
}
