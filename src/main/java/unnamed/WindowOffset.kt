/*
 * Finds where the first region's center lands in window pixels and stores it as the smear state's
 * offset. The point goes through the draw matrix, then the view's padding matrix, then gets the
 * view's window location added and is rounded to whole pixels.
 */
package unnamed

import android.graphics.Matrix
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Kotlin form of WindowOffsetKt.java (which stays excluded: Java cannot call IntOffset's
 * value-class members). 计算首个区域中心点在窗口中的偏移量，只有在中心点有效而且只有一个区域的时候才需要加上偏移量，否则偏移量为零。
 */
fun updateWindowOffset(smearState: SmearState, drawView: OrgDrawProxyView) {
    val center = smearState.getFirstRegionCenter()
    if ((center.x == -1 && center.y == -1) || !smearState.isSingleRegion()) {
        smearState.setOffset(IntOffset.Zero)
        return
    }
    val view = drawView.proxyView
    if (view == null) {
        smearState.setOffset(IntOffset.Zero)
        return
    }
    val points = floatArrayOf(center.x.toFloat(), center.y.toFloat())
    drawView.getDrawMatrix().mapPoints(points)
    // The matrix starts as identity, so the points only move by whatever postPaddingMatrix adds to
    // it.
    val matrix = Matrix()
    view.postPaddingMatrix(matrix)
    matrix.mapPoints(points)
    val location = IntArray(2)
    view.getLocationInWindow(location)
    smearState.setOffset(IntOffset((points[0] + location[0]).roundToInt(), (points[1] + location[1]).roundToInt()))
}
