/*
 * Holds one remote configuration snapshot, with addresses, nested VIP, unlock, ads and purchase
 * configs, feature flags and a price map, and moves it between components as an Android Parcel.
 * writeToParcel and the Parcel constructor walk the fields in the same fixed order, and the
 * CREATOR companion rebuilds instances from a parcel through that constructor.
 */
package com.ralbenex.telsatec.impl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.core.os.ParcelCompat

@Keep
data class BaseUriBean(
    val netip: String?,
    val fileUpdateUrl: String?,
    val vipConfig: VipConfig? = null,
    val ChangeTime: String?,
    val unlockConfig: UnlockConfig? = null,
    val adsConfig: AdsConfig? = null,
    val singlePurchaseConfig: SingerPurchaseConfig? = null,
    val mainAIEntry: Boolean = true,
    val freeTrial: Boolean = true,

    // ai 消除盖章的支付配置
    val aiErasePurchaseConfig: HashMap<String, Long>? = null,
    val switchConfig: String? = null


) : Parcelable {

    /**
     * Declared in the body, so it is not written to the parcel, always comes back false after
     * unparceling, and is left out of equals, hashCode, copy and toString.
     */
    var isRealTime = false

    /**
     * Each read must match the write order in writeToParcel; swapping two string reads here would
     * silently put fileUpdateUrl into netip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        ParcelCompat.readParcelable(
            parcel,
            VipConfig::class.java.classLoader,
            VipConfig::class.java
        ),
        parcel.readString(),
        ParcelCompat.readParcelable(
            parcel,
            UnlockConfig::class.java.classLoader,
            UnlockConfig::class.java
        ),
        ParcelCompat.readParcelable(
            parcel,
            AdsConfig::class.java.classLoader,
            AdsConfig::class.java
        ),
        ParcelCompat.readParcelable(
            parcel,
            SingerPurchaseConfig::class.java.classLoader,
            SingerPurchaseConfig::class.java
        ),
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        ParcelCompat.readHashMap(
            parcel,
            null,
            String::class.java,
            Long::class.javaObjectType
        ),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(netip)
        parcel.writeString(fileUpdateUrl)
        parcel.writeParcelable(vipConfig, flags)
        parcel.writeString(ChangeTime)
        parcel.writeParcelable(unlockConfig, flags)
        parcel.writeParcelable(adsConfig, flags)
        parcel.writeParcelable(singlePurchaseConfig, flags)
        // Booleans go out as 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(if (mainAIEntry) 1 else 0)
        parcel.writeInt(if (freeTrial) 1 else 0)
        // Read back with String keys and boxed Long values.
        parcel.writeMap(aiErasePurchaseConfig)
        parcel.writeString(switchConfig)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseUriBean> {
        override fun createFromParcel(parcel: Parcel): BaseUriBean {
            return BaseUriBean(parcel)
        }

        override fun newArray(size: Int): Array<BaseUriBean?> {
            return arrayOfNulls(size)
        }
    }
}
