/*
 * Holds an expiration time and two int-to-int count maps and moves them through an Android Parcel.
 * writeToParcel and readFromParcel share one fixed layout: the long, then remainingMap, then
 * preConsumptionMap, each map written as its size followed by key/value pairs. The two methods
 * must change together.
 */
package com.ralbenex.commont.unlock.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.collection.IntIntMap
import androidx.collection.MutableIntIntMap
import androidx.collection.mutableIntIntMapOf

@Keep
class LimitedTimeFreeDataHolder() : Parcelable {

    var expirationTime: Long = 0L
    val remainingMap = mutableIntIntMapOf()
    val preConsumptionMap = mutableIntIntMapOf()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(expirationTime)
        dest.writeIntIntMap(remainingMap)
        dest.writeIntIntMap(preConsumptionMap)
    }

    private fun Parcel.writeIntIntMap(map: IntIntMap) {
        writeInt(map.size)
        map.forEach { key, value ->
            writeInt(key)
            writeInt(value)
        }
    }

    fun readFromParcel(source: Parcel) {
        expirationTime = source.readLong()
        source.readIntIntMap(remainingMap)
        source.readIntIntMap(preConsumptionMap)
    }

    private fun Parcel.readIntIntMap(map: MutableIntIntMap) {
        // Clearing first makes a read replace whatever the map already holds rather than merge
        // with it.
        map.clear()
        val size = readInt()
        repeat(size) {
            val k = readInt()
            val v = readInt()
            map[k] = v
        }
    }

    /**
     * Named CREATOR so the Parcelable framework can find it, and each holder it builds is filled
     * by readFromParcel.
     */
    @Keep
    companion object CREATOR : Parcelable.Creator<LimitedTimeFreeDataHolder> {
        override fun createFromParcel(parcel: Parcel): LimitedTimeFreeDataHolder {
            val holder = LimitedTimeFreeDataHolder()
            holder.readFromParcel(parcel)
            return holder
        }

        override fun newArray(size: Int): Array<LimitedTimeFreeDataHolder?> = arrayOfNulls(size)
    }
}
