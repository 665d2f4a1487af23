/*
 * Warps a liquify mesh through LiquifyController2: for a non-zero drag from anchor to current,
 * each grid vertex whose original position lies within the radius (mapped through the inverse
 * matrix) of the drag midpoint is pulled part of the way toward its grid position. The mesh path
 * is rebuilt once, after every vertex has moved.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isUnspecified
import com.ralbenex.newphotofix.controller.liquify.LiquifyController2

class PinchBrush(
    radius: Float = 100f
) : RadialLiquifyTool(radius) {
    override val strength: Float = 0.2f

    override fun warp(controller: LiquifyController2) {

        // 验证输入
        if (Offset(anchor).isUnspecified) return
        if (Offset(current).isUnspecified) return

        val controlPointRadius = radius
        val dragDeltaVector = controller.distance(anchor, current)
        // A zero-length drag returns here, so a tap without movement leaves the mesh unchanged.
        if (dragDeltaVector <= 0f) return

        val inverseMatrixValue = controller.inverseMatrix
        val scaledRadiusValue = inverseMatrixValue.mapRadius(controlPointRadius)
        // The radius is squared so the per-vertex test below can compare squared distances without
        // a square root.
        val controlRadiusSquared = scaledRadiusValue * scaledRadiusValue

        // 计算收缩力
        val strengthFactor = 1.5f
        // 0.2 × 1.5 gives 0.3 before mapping, and this mapped value is the fraction each vertex
        // moves.
        val contractionStrength = inverseMatrixValue.mapRadius(strength * strengthFactor)
        val dragMidPointCoord = controller.midpoint(anchor, current)

        // 缓存一些计算结果
        val maxDistFromMid = controlRadiusSquared

        // Both ranges are inclusive, so rows + 1 by cols + 1 vertices are visited.
        for (oy in 0..controller.getGridRows()) {
            for (ox in 0..controller.getGridCols()) {
                val origPixelPos = controller.getOrigOffset(ox, oy)
                val origPixelPosNorm = controller.normalizeOffset(origPixelPos)

                // 快速距离检查
                val distSquared = controller.distanceSquared(origPixelPos, dragMidPointCoord)
                if (distSquared > maxDistFromMid) continue

                // 计算收缩向量
                val normalizedVertPos = controller.gridToOffset(ox, oy)
                val toVertVector = origPixelPosNorm - normalizedVertPos
                val negatedContraction = toVertVector * contractionStrength
                // new = pos − (pos − grid) × k moves the vertex a fraction k toward its grid
                // position; with k = 0.3, a vertex 10 units from its grid point moves 3 units
                // toward it.
                val newNormOrigPos = origPixelPosNorm - negatedContraction

                val scaledNewOrigPos = controller.scaleOffset(newNormOrigPos)

                // 更新位置
                controller.moveVertex(ox, oy, scaledNewOrigPos, true)
            }
        }

        controller.rebuildMeshPath()
    }
}
