/*
 * Keeps a parcelable list of search strings, newest first, capped at MAX_COUNT entries; add trims
 * the input and moves a repeat to the front.
 */
package com.telsatec.search.historical

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class HistoricalRecordsCache @JvmOverloads constructor(
    val data:MutableList<String> = mutableListOf()
): Parcelable {
    companion object {
        const val MAX_COUNT = 10
    }


    fun add(data: String):Boolean {
        if (data.isBlank()) {
            return false
        }
                // 先查询当前data 是否存在
        val dataTrim = data.trim()
                val index = this.data.indexOf(dataTrim)
                // The entry is already at the front, so the list is left as it is and false is
                // returned.
                if (index == 0) {
                    return false
                }

                if (index != -1) {
                    this.data.remove(dataTrim)
                }

                // With 10 entries, the last and oldest one is dropped before the insert, so the
                // size stays at 10.
                if (this.data.size >= MAX_COUNT) {
                    this.data.removeAt(this.data.size -1)
                }
                this.data.add(0, dataTrim)
        return true
    }
}
