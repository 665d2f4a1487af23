/*
 * Wraps one float amount as a beautify filter. Binding sets it as the filter's preset level and
 * unbinding sets that level back to 0. A parcel carries only that float.
 */
package unnamed

import android.os.Parcel

class FloatFilter(var amount: Float = 0f) : BeautifyFilterAdapter() {
    /**
     * Only a positive amount counts as a change.
     */
    override fun hasChange(): Boolean = amount > 0f

    override fun onBindFilter(filter: FaceBeautyFilter2) {
        super.onBindFilter(filter)
        filter.setPresetLevel(amount)
    }

    override fun onUnBindFilter(filter: FaceBeautyFilter2) {
        super.onUnBindFilter(filter)
        filter.setPresetLevel(0f)
    }

    override suspend fun readFromParcel(parcel: Parcel) {
        amount = parcel.readFloat()
    }

    override suspend fun writeToParcel(parcel: Parcel) {
        parcel.writeFloat(amount)
    }
}
