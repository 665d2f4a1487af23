/*
 * Holds the VIP list selections and the payment recall flags for two channels, and lets an
 * instance travel through an Android Parcel. The secondary constructor and writeToParcel must read
 * and write the fields in the same order and with the same types, or values land in the wrong
 * properties.
 */
package com.ralbenex.telsatec.impl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * ProbabilityOfWinning has no default, so every caller must pass it.
 */
@Keep
data class VipConfig(
    var vipListSelectPid :Int = 0,
    var xiaomiVipListSelectPid: Int = 0,//小米渠道
    var xiaomiVipSubListSelectId :String?  = null,//小米渠道
    var huaweiVipSubListSelectId: String?  = null,//华为渠道

    var xiaomiIsRecallPaySub :Boolean = false ,//小米渠道： 是否召回支付订阅
    var hauweiIsRecallPaySub:Boolean  = false ,//华为渠道： 是否召回支付订阅

    var xiaomiIsCloseVipRecall :Boolean = false ,//小米渠道：    是否关闭支付召回
    var huaweiIsCloseVipRecall :Boolean = false ,//华为渠道：    是否关闭支付召回
    var ProbabilityOfWinning:Int
):    Parcelable{

    /**
     * Fields are read back in the order writeToParcel writes them, and a nullable string comes
     * back as null if null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(vipListSelectPid)
        parcel.writeInt(xiaomiVipListSelectPid)
        parcel.writeString(xiaomiVipSubListSelectId)
        parcel.writeString(huaweiVipSubListSelectId)
        // Each Boolean becomes one byte, so true is written as 1 and false as 0, and the reading
        // constructor treats any nonzero byte as true.
        parcel.writeByte(if (xiaomiIsRecallPaySub) 1 else 0)
        parcel.writeByte(if (hauweiIsRecallPaySub) 1 else 0)
        parcel.writeByte(if (xiaomiIsCloseVipRecall) 1 else 0)
        parcel.writeByte(if (huaweiIsCloseVipRecall) 1 else 0)
        parcel.writeInt(ProbabilityOfWinning)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // ProbabilityOfWinning is not part of the text form
    override fun toString(): String {
        return "VipConfig(vipListSelectPid=" + vipListSelectPid + ", xiaomiVipListSelectPid=" + xiaomiVipListSelectPid +
            ", xiaomiVipSubListSelectId=" + xiaomiVipSubListSelectId + ", huaweiVipSubListSelectId=" +
            huaweiVipSubListSelectId + ", xiaomiIsRecallPaySub=" + xiaomiIsRecallPaySub +
            ", hauweiIsRecallPaySub=" + hauweiIsRecallPaySub + ", xiaomiIsCloseVipRecall=" +
            xiaomiIsCloseVipRecall + ", huaweiIsCloseVipRecall=" + huaweiIsCloseVipRecall + ")"
    }

    /**
     * The companion object is named CREATOR, so it becomes the Parcelable.Creator that Android
     * calls to rebuild instances, and newArray returns a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<VipConfig> {
        override fun createFromParcel(parcel: Parcel): VipConfig {
            return VipConfig(parcel)
        }

        override fun newArray(size: Int): Array<VipConfig?> {
            return arrayOfNulls(size)
        }
    }
}
