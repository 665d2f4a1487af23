/*
 * Smooth-warps a liquify mesh along a drag: vertices inside a circle around the drag midpoint are
 * pushed in the drag direction, with a falloff that reaches zero at the circle's edge. The stroke
 * is skipped when either point is unspecified or the two points coincide, and the mesh path is
 * rebuilt once after all vertices have moved.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import com.ralbenex.newphotofix.controller.liquify.LiquifyController2
import kotlin.math.sqrt

class LiquifySmoothTool(radius: Float = 100f) : RadialLiquifyTool(radius) {

    override val strength = 0.015f

    override fun warp(controller: LiquifyController2) {
        if (!Offset(anchor).isSpecified || !Offset(current).isSpecified) return
        if (controller.distance(anchor, current) <= 0f) return


        val center = controller.midpoint(anchor, current)

        // 🔸 当前触点半径，转换到 mesh 网格空间
        val radiusAtInverse = controller.inverseMatrix.mapRadius(radius)

        // 🔸 理论最大位移距离（strength 的 1.5 倍）
        val potentialAtInverse = controller.inverseMatrix.mapRadius(strength * 1.5f)

        // 🔸 滑动方向
        val dir = controller.directionOf(anchor, current)

        // 🔸 实际滑动距离
        val dist = controller.distance(anchor, current)

        // 🔸 宽高中的较大值
        val gridSize = controller.width.coerceAtLeast(controller.height)

        // 🔸 滑动距离相对于理论最大距离的进度，上限为 1
        val r = (dist / (radiusAtInverse / controller.width * gridSize)).coerceAtMost(1f)

        // Example for r: with radiusAtInverse 50, width 100 and height 200, the divisor is 50 /
        // 100 * 200 = 100, so a drag of 40 gives r = 0.4.
        val scale = (controller.matrix.mapRadius(r)).coerceAtMost(1f)

        val radiusSq = radiusAtInverse * radiusAtInverse

        for (row in 0..controller.getGridRows()) {
            for (col in 0..controller.getGridCols()) {
                // Border vertices are skipped, so the mesh edges stay fixed.
                if (col == 0 || col == controller.getGridCols() || row == 0 || row == controller.getGridRows()) continue

                val origOffset = controller.getOrigOffset(col, row)
                val origVertex = controller.normalizeOffset(origOffset)

                // 判断顶点是否在圆圈范围内
                val distSq = controller.distanceSquared(center, origOffset)
                if (distSq > radiusSq) continue
                if (controller.isInFreezeAt(origOffset)) continue

                // smoothStep 衰减：边缘平滑到 0
                val t = 1f - sqrt(distSq) / radiusAtInverse
                val smoothFactor = (3 - 2 * t) * t
                // The warp is t²(3 − 2t) times the maximum, which gives the full amount at the
                // centre (t = 1), half at half radius and zero at the edge.
                val warp = t * (smoothFactor * potentialAtInverse)

                val target = Offset(
                    origVertex.x + dir.x * warp * scale,
                    origVertex.y + warp * dir.y * scale
                )

                controller.moveVertex(col, row, controller.scaleOffset(target), true)
            }
        }
        controller.rebuildMeshPath()
    }
}
