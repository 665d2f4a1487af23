/*
 * Parcelable member status record with two membership flags and a validity time stored as text.
 */
package com.ralbenex.accountaervice.moudle

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class MemberData(

    var isMember: Boolean,
    var validTime: String,
    var isPMember: Boolean

) : Parcelable
