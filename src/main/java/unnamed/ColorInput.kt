package unnamed

import androidx.annotation.ColorInt
import com.ralbenex.bodybeautify.controller.hairstyle.slider.StainParameterPool

/**
 * The hair dye parameters the sliders produce: [value1] intensity, [value2] brightness, [value3]
 * saturation and [value4] hue (the slider types 0 to 3 of [HairSliderConfig]), the dye [color]
 * (0 for none) and whether the colour is a VIP one ([enabled]).
 */
open class ColorInput(
    var value1: Float,
    var value2: Float,
    var value3: Float,
    var value4: Float,
    @ColorInt var color: Int,
    var enabled: Boolean,
) {
    /** Copies every field into [other]. */
    fun copyTo(other: ColorInput) {
        other.value1 = value1
        other.value2 = value2
        other.value3 = value3
        other.value4 = value4
        other.color = color
        other.enabled = enabled
    }

    /** Called once the parameters have been applied; a pooled instance goes back to its pool. */
    open fun markApplied() {}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorInput) return false
        return value1 == other.value1 && value2 == other.value2 && value3 == other.value3 &&
            value4 == other.value4 && color == other.color && enabled == other.enabled
    }

    override fun hashCode(): Int {
        var result = value1.hashCode()
        result = 31 * result + value2.hashCode()
        result = 31 * result + value3.hashCode()
        result = 31 * result + value4.hashCode()
        result = 31 * result + color
        result = 31 * result + enabled.hashCode()
        return result
    }

    override fun toString(): String =
        "ColorInput(value1=$value1, value2=$value2, value3=$value3, value4=$value4, color=$color, enabled=$enabled)"
}

/**
 * A [ColorInput] handed out by a [StainParameterPool]; it goes back to the pool once applied.
 */
class PooledColorInput(private val pool: StainParameterPool) : ColorInput(0f, 0f, 0f, 0f, 0, false) {
    override fun markApplied() {
        pool.release(this)
    }
}
