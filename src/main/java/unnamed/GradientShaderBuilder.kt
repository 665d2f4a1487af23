package unnamed

import android.graphics.Color
import android.graphics.RadialGradient
import android.graphics.Shader

/**
 * Builds the feathered circle shader centred on the origin: opaque white inside, fading to
 * transparent over the last [feather] units before [radius].
 */
class GradientShaderBuilder(private var radius: Float) {
    private var feather: Float = 0f

    fun radius(value: Float): GradientShaderBuilder = apply { radius = value }

    fun withRadius(value: Float): GradientShaderBuilder = radius(value)

    fun feather(value: Float): GradientShaderBuilder = apply { feather = value }

    fun withFeather(value: Float): GradientShaderBuilder = feather(value)

    fun build(): Shader {
        // RadialGradient needs a positive radius.
        val r = radius.coerceAtLeast(0.001f)
        val innerStop = ((r - feather) / r).coerceIn(0f, 1f)
        return RadialGradient(
            0f, 0f, r,
            intArrayOf(Color.WHITE, Color.WHITE, Color.TRANSPARENT),
            floatArrayOf(0f, innerStop, 1f),
            Shader.TileMode.CLAMP
        )
    }
}
