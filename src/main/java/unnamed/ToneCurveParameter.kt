/*
 * Holds four curves of normalized points, plus the active curve type and a selected point index
 * for each curve.
 */
package unnamed

import androidx.compose.ui.geometry.Offset

data class ToneCurveParameter(
    val activeCurveType: Int,
    val rgb: List<Offset>,
    val red: List<Offset>,
    val green: List<Offset>,
    val blue: List<Offset>,
    val rgbSelectedPointIndex: Int,
    val redSelectedPointIndex: Int,
    val greenSelectedPointIndex: Int,
    val blueSelectedPointIndex: Int
) {
    /**
     * The active type and the selected indices are left out, so states that differ only in
     * selection count as the same curves.
     */
    fun hasSameCurves(other: ToneCurveParameter): Boolean =
        this.rgb == other.rgb &&
                red == other.red &&
                green == other.green &&
                blue == other.blue

    val isDefault: Boolean
        get() = isDefaultCurve(rgb) &&
                isDefaultCurve(red) &&
                isDefaultCurve(green) &&
                isDefaultCurve(blue)

    /**
     * A curve is default only with exactly two points, (0,0) then (1,1), so a reversed order or an
     * added midpoint such as (0.5,0.5) returns false.
     */
    fun isDefaultCurve(curve: List<Offset>): Boolean {
        // 默认曲线只有左下角和右上角两个点
        if (curve.size != 2) return false

        val point1 = curve[0]
        val point2 = curve[1]

        // 左下角点与右上角点
        return point1 == Offset.Zero && point2 == Offset(1f, 1f)
    }
}
