/*
 * Parcelable location fields carried inside an IpBean, stored with it in MMKV.
 */
package com.ralbenex.analytics.ip

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Parcelize
@Keep
data class IpBeanData(
    var country: String,
    var region: String,
    var province: String,
    var city: String,
    var isp: String
) : Parcelable
