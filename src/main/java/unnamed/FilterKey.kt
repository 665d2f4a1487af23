package unnamed

import androidx.compose.runtime.Immutable

@Immutable
@JvmInline
value class FilterKey(val packed: Long) {

    // Upper 32 bits of the packed value
    val filterType: Int
        get() = (packed shr 32).toInt()

    // Lower 32 bits of the packed value
    val filterId: Int
        get() = (packed and 0xFFFFFFFFL).toInt()

    override fun toString(): String = "FilterKey(filterType=$filterType, filterId=$filterId)"

    companion object {

        /**
         * INVALID is a raw packed Long, not a FilterKey, so compare it with packed.
         */
        val INVALID: Long = IdPacker.pack(-1, Int.MIN_VALUE)
    }
}
