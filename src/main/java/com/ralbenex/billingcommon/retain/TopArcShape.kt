/*
 * Builds a closed outline whose top edge curves downward between the two top corners and whose
 * bottom corners are rounded. It falls back to square bottom corners when the radius cannot fit.
 */
package com.ralbenex.billingcommon.retain

import androidx.compose.runtime.Stable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.min

/**
 * 顶部凹陷的矩形，底部圆角
 */
@Stable
class TopArcShape(
    val arcDepth: Dp,
    val cornerRadius: Dp,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val path = Path()
        val width = size.width
        val height = size.height

        val arcDepthPx = with(density) { arcDepth.toPx() }
        val cornerRadiusPx = with(density) { cornerRadius.toPx() }

        // 顶部凹陷
        path.moveTo(width, 0f)
        // Quadratic curve from top-right to top-left with the control point at depth arcDepth. The
        // lowest point of the curve, at mid-width, is only arcDepth / 2 deep.
        path.quadraticTo(width / 2, arcDepthPx, 0f, 0f)

        // 左侧边
        val clampRadius = min(min(cornerRadiusPx, width / 2f), height / 2f - arcDepthPx)
        if (clampRadius > 0f) {
            path.lineTo(0f, height - clampRadius)
            // 左下圆角
            path.arcTo(
                rect = Rect(
                    offset = Offset(0f, height - 2f * clampRadius),
                    size = Size(2f * clampRadius, 2f * clampRadius)
                ),
                startAngleDegrees = 180f,
                sweepAngleDegrees = -90f,
                forceMoveTo = false
            )

            // 底部
            path.lineTo(width - clampRadius, height)

            // 右下圆角
            path.arcTo(
                rect = Rect(
                    offset = Offset(width - 2f * clampRadius, height - 2f * clampRadius),
                    size = Size(2f * clampRadius, 2f * clampRadius)
                ),
                startAngleDegrees = 90f,
                sweepAngleDegrees = -90f,
                forceMoveTo = false
            )
        } else {
            // 无圆角的直角矩形
            path.lineTo(0f, height)
            path.lineTo(width, height)
        }

        // close draws the right edge back up to the top-right starting point.
        path.close()
        return Outline.Generic(path)
    }
}
