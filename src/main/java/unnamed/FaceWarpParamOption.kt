/*
 * Holds one face-warp parameter with its display resources and polarity, which decides the range
 * clampToRange allows.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class FaceWarpParamOption(
    val paramString: String,
    val strengthMode: StrengthMode = FaceWarpMappings.getPolarity(paramString),
    val classification: Int,
    @StringRes val nameResInt: Int,
    @DrawableRes val iconResInt: Int,
    val limitInt: Int
) {
    /**
     * 将数值限制在合理范围内
     * 单极模式：限制在[0, 100]
     * 双极模式：限制在[-100, 100]
     */
    fun clampToRange(value: Float): Float {
        return when (strengthMode) {
            StrengthMode.UNIPOLAR -> value.coerceIn(0f, 100f)
            StrengthMode.BIPOLAR -> value.coerceIn(-100f, 100f)
        }
    }
}
