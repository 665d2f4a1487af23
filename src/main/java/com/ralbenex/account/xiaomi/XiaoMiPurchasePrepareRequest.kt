/*
 * Carries two optional, mutable string identifiers, both null by default; it is parcelable, and
 * Java callers get overloaded constructors.
 */
package com.ralbenex.account.xiaomi

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Parcelize
@Keep
data class XiaoMiPurchasePrepareRequest @JvmOverloads constructor(
    var bindOpenIdXiaomi: String? = null,
    var miAccountInfoUid: String? = null,
) : Parcelable
