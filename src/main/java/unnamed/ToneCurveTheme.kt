/*
 * Holds the colors, sizes and limits used to draw an editable tone curve and its control points;
 * Presets.create sets only the curve color from a flag and keeps every other default.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class ToneCurveTheme(
    val curveColor: Color,
    val curveWidth: Dp = 2.dp,
    val curveBorderColor: Color = Color(0x99E0E0E0),
    val curveBorderWidth: Dp = 0.5.dp,
    val curveInactiveAlpha: Float = 0.5f,
    val pointRadius: Dp = 6.dp,
    val pointColor: Color = Color.White,
    val pointBorderColor: Color = Color(0x990F172A),
    val pointBorderWidth: Dp = 1.5.dp,
    val pointSelectedColor: Color = Color(0xFF3D73FF),
    val pointSelectedBorderColor: Color = Color.White,
    val pointMinDistance: Dp = 2.5.dp,
    val clickTolerance: Dp = 5.dp,
    val pointRemoveThresholdMultiplier: Float = 4.0f,
    val curveSamplingCount: Int = 256
) {
    companion object Presets {
        /**
         * Only the exact values 1, 2, 4 and 8 get their own colors, so a value such as 3 or 0
         * gives a black curve.
         */
        fun create(colorFlag: Int): ToneCurveTheme {
            return ToneCurveTheme(
                curveColor = when (colorFlag) {
                    1 -> Color.White
                    2 -> Color(0xFFFF8A80)
                    4 -> Color(0xFF81C784)
                    8 -> Color(0xFF7BAAF7)
                    else -> Color.Black
                }
            )
        }
    }
}
