/*
 * Wraps one Long as an aspect ratio, reading width from its upper 32 bits and height from its
 * lower 32, with a float ratio, a "w:h" string and a fixed list of common presets.
 */
package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable

/**
 * 单值宽高： 高32位储存宽,低32位储存高
 */
@kotlin.jvm.JvmInline
@Immutable
value class AspectRatio constructor(val packed: Long) {

    @Stable
    val width: Int
        get() = (packed shr 32).toInt()

    @Stable
    val height: Int
        get() = (packed and 0xFFFFFFFFL).toInt()

    /**
     * This is float division, so a zero height gives Infinity, or NaN when width is also zero (the
     * case isZero detects).
     */
    @Stable
    val ratio: Float
        get() = width.toFloat() / height

    fun isZero(): Boolean {
        return width == 0 && height == 0
    }

    override fun toString(): String {
        return "$width:$height"
    }

    companion object {

        fun presets() = listOf(
            AspectRatio(IdPacker.pack(1, 1)),
            AspectRatio(IdPacker.pack(2, 3)),
            AspectRatio(IdPacker.pack(3, 2)),
            AspectRatio(IdPacker.pack(3, 4)),
            AspectRatio(IdPacker.pack(4, 3)),
            AspectRatio(IdPacker.pack(9, 16)),
            AspectRatio(IdPacker.pack(16, 9)),
        )
    }
}
