/*
 * Packs a slider event type and a float value into one Long; the constructor encodes both halves
 * and the getters decode them.
 */
package unnamed

import androidx.compose.runtime.Stable
import kotlin.jvm.JvmInline
import kotlin.math.roundToInt

/**
 * 一个轻量级的值类，将 SliderAction 包装为单个 Long 值。
 * 高32位用于变化类型，低32位用于变化值。
 */
@JvmInline
@Stable
value class SliderAction(val packedValue: Long) {

    // 类型以浮点数的位形式存放在高32位
    constructor(@SliderActionType type: Int, value: Float) : this(
        (type.toFloat().toRawBits().toLong() shl 32) or (value.toRawBits().toLong() and 0xFFFFFFFFL)
    )

    companion object {
        /** 默认值 */
        val DEFAULT = SliderAction(SliderActionType.TYPE_0, 0f)
    }

    /**
     * The shift brings the high half down, and toInt keeps those bits, which are read as a float
     * and rounded, so type 3 returns 3.
     */
    val type: Int
        get() = Float.fromBits((packedValue shr 32).toInt()).roundToInt()

    /**
     * In the constructor, the same mask stops a negative value's sign extension from overwriting
     * the type half.
     */
    val value: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())

    /**
     * This compares packed bits, so a value of -0f is not default even though it equals 0f
     * numerically.
     */
    val isDefault: Boolean
        get() = this == DEFAULT

    override fun toString(): String = "SliderAction(type=$type, value=$value)"

    /** 用于类型字段的注解。 */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SliderActionType {
        companion object {
            // 滑块事件类型
            const val TYPE_0 = 0
            const val TYPE_1 = 1
            const val TYPE_2 = 2
            const val TYPE_3 = 3
            const val TYPE_4 = 4
            const val TYPE_5 = 5
            const val TYPE_6 = 6
            const val TYPE_7 = 7
            const val TYPE_8 = 8
        }
    }
}
