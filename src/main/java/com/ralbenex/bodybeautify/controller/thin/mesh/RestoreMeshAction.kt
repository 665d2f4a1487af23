/*
 * Brush that pulls mesh points back toward their evenly spaced grid positions, reusing
 * QuickMeshAction's stroke handling with its own smudge.
 */
package com.ralbenex.bodybeautify.controller.thin.mesh

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.util.lerp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class RestoreMeshAction(
    base: BaseMeshAction,
    baseRadius: Float = 0.5f,
) : QuickMeshAction(base = base, baseRadius = baseRadius) {

    /**
     * Only the target is used, so even a zero-length move restores. spaceW and spaceH are one
     * cell's size, and the range covers target ± radius; for example, cell 20, target x 400 and
     * radius 60 give columns 17 to 24.
     */
    override fun smudge(origin: Offset, target: Offset, radius: Float) {
        val targetX = target.x
        val targetY = target.y
        val spaceW = getMesh().bitmapWidth.toFloat() / getMesh().meshWidth.toFloat()
        val spaceH = getMesh().bitmapHeight.toFloat() / getMesh().meshHeight.toFloat()
        val radiusSq = radius * radius
        val l = 0
        val t = 0

        val startX = max(l, ((targetX - radius) / spaceW).toInt())
        val endX = min(getMesh().meshWidth, ((targetX + radius) / spaceW).toInt() + 1)
        val startY = max(t, ((targetY - radius) / spaceH).toInt())
        val endY = min(getMesh().meshHeight, ((targetY + radius) / spaceH).toInt() + 1)

        for (y in startY..endY) {
            for (x in startX..endX) {
                val relX = getMesh().getX(x, y)
                val relY = getMesh().getY(x, y)
                val deltaX = relX - targetX
                val deltaY = relY - targetY
                val distSq = deltaX * deltaX + deltaY * deltaY

                if (distSq > radiusSq) continue

                // Each call moves a point by power of the way toward (x * spaceW, y * spaceH);
                // with baseRadius 0.5, a point at the target moves halfway. Unlike the parent,
                // points inside the clip are included.
                val v = 1 - sqrt(distSq) / radius
                val power = (v * v * (3 - 2 * v)) * baseRadius
                val dstX = lerp(relX, x * spaceW, power)
                val dstY = lerp(relY, y * spaceH, power)

                getMesh().setPoint(x, y, dstX, dstY)
            }
        }
    }
}
