package unnamed

import android.os.Parcel
import android.util.SparseArray
import androidx.core.util.forEach

/**
 * The levels of several beauty effects at once, keyed by effect type; a type without a value
 * keeps the filter's default.
 */
class BeautifyParams(val values: SparseArray<Float> = SparseArray()) : BeautifyFilterAdapter() {

    /** Exact float comparison, as in SingleParameterData: any level off its default is a change. */
    override fun hasChange(): Boolean {
        values.forEach { type, level -> if (level != BeautyEffectMapper.INSTANCE.defaultIntensity(type)) return true }
        return false
    }

    override fun onBindFilter(filter: FaceBeautyFilter2) {
        super.onBindFilter(filter)
        values.forEach { type, level -> BeautyEffectMapper.INSTANCE.applyParam(filter, type, level) }
    }

    override fun onUnBindFilter(filter: FaceBeautyFilter2) {
        super.onUnBindFilter(filter)
        // Unbinding returns each type to its default intensity and keeps the values.
        values.forEach { type, _ -> BeautyEffectMapper.INSTANCE.applyParam(filter, type, BeautyEffectMapper.INSTANCE.defaultIntensity(type)) }
    }

    /** Must read in the order writeToParcel writes: the count, then type and level pairs. */
    override suspend fun readFromParcel(parcel: Parcel) {
        values.clear()
        repeat(parcel.readInt()) {
            val type = parcel.readInt()
            values.put(type, parcel.readFloat())
        }
    }

    override suspend fun writeToParcel(parcel: Parcel) {
        parcel.writeInt(values.size())
        values.forEach { type, level ->
            parcel.writeInt(type)
            parcel.writeFloat(level)
        }
    }
}
