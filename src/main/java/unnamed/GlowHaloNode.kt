/*
 * Paints a white background overlaid with two radial glows, one centred on the top-left corner and
 * one on the right edge, through a cache draw node delegated from this node, so brushes are built
 * in the cache block and reused by each draw.
 */
package unnamed

import androidx.compose.ui.draw.CacheDrawModifierNode
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.DelegatingNode

/**
 * 以 CacheDrawModifierNode 作为 delegate 下沉缓存绘制能力，只在尺寸变化时重建渐变。
 */
internal class GlowHaloNode : DelegatingNode() {

    private val primaryColor: Color = Color(0xFF64B5F6)
    private val secondaryColor: Color = Color(0xFF64B5F6)
    private val radiusScale: Float = 1.0f

    private val haloNode = delegate(CacheDrawModifierNode {
        val cacheSize = size
        // The radius equals the shorter side times radiusScale, so at scale 1 the top-left glow
        // fades to transparent exactly at the shorter side's length.
        val coreBrush = Brush.radialGradient(
            colors = listOf(
                primaryColor.copy(alpha = 0.6f),
                primaryColor.copy(alpha = 0.3f),
                primaryColor.copy(alpha = 0.1f),
                Color.Transparent,
            ),
            center = Offset.Zero,
            radius = cacheSize.minDimension * radiusScale,
        )

        val rightColors = listOf(
            secondaryColor.copy(alpha = 0.6f),
            secondaryColor.copy(alpha = 0.3f),
            secondaryColor.copy(alpha = 0.1f),
            Color.Transparent,
        )
        // For a 400x300 size, minDimension is 300, so the radius is 300 and rightCenterY = 300 -
        // 150 = 150, placing the right glow half a radius above the bottom edge.
        val rightCenterY = cacheSize.height - ((cacheSize.minDimension * radiusScale) / 2f)
        val rightBrush = Brush.radialGradient(
            colors = rightColors,
            center = Offset(cacheSize.width, rightCenterY),
            radius = cacheSize.minDimension * radiusScale,
        )

        onDrawBehind {
            // The opaque white rect must be painted first; the translucent glows drawn after it
            // tint the white instead of the content beneath.
            drawRect(color = Color.White)
            drawCircle(
                brush = coreBrush,
                radius = cacheSize.minDimension * radiusScale,
                center = Offset.Zero
            )
            drawCircle(
                brush = rightBrush,
                radius = cacheSize.minDimension * radiusScale,
                center = Offset(cacheSize.width, rightCenterY)
            )
        }
    })
}
