/*
 * A liquify brush that pushes interior mesh vertices near each drag segment along that segment's
 * direction, with a smooth falloff toward the radius edge. Press records the raw pointer position
 * and an anchor mapped by the controller. Each drag maps the new point, warps, and then makes that
 * point the next anchor, so every drag step warps only the latest short segment. Release hides the
 * outline and asks the controller to push its state. Draw shows the outline only while active.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.ralbenex.newphotofix.controller.liquify.LiquifyController2
import kotlin.math.sqrt

/**
 * 放射式液化笔刷。
 * 沿拖动方向推动笔刷半径内的网格点，越靠近中心位移越大。
 */
open class RadialLiquifyTool(
    override var radius: Float = 100f
) : LiquifyTool {

    /** 是否处于激活状态（是否正在按压中）。 */
    private var active = false

    /** 当前指针位置（像素坐标）。 */
    private var position = Offset.Unspecified.packedValue

    /** 起点锚点（按压起始点，经 controller.mapToLocal 映射）。 */
    var anchor: Long = Offset.Unspecified.packedValue

    /** 当前指针（对应锚点的终点）。 */
    var current: Long = Offset.Unspecified.packedValue

    /** 笔刷强度系数（影响位移幅度）。 */
    open val strength = 0.001f


    /**
     * The anchor is in the controller's local space, while position keeps raw pointer coordinates
     * for drawing the outline.
     */
    override fun onPress(x: Float, y: Float, controller: LiquifyController2) {
        active = true
        position = Offset(x, y).packedValue
        anchor = controller.mapToLocal(x, y)

    }

    override fun onDrag(
        x: Float,
        y: Float,
        controller: LiquifyController2,
    ) {
        position = Offset(x, y).packedValue
        val hasUnspecified = Offset(anchor).isUnspecified
        // If no anchor exists yet, for example after reset or a drag without a press, this drag
        // only sets the anchor and warps nothing.
        if (hasUnspecified) {
            anchor = controller.mapToLocal(x, y)
            return
        }

        current = controller.mapToLocal(x, y)

        // 应用放射形扭曲效果
        warp(controller)

        // 更新起始点
        anchor = current
    }


    override fun onFinish(controller: LiquifyController2) {
        super.onFinish(controller)
    }

    override fun onUpdate(controller: LiquifyController2) {
        super.onUpdate(controller)
    }

    /**
     * Clears the position so draw falls back to the canvas center, and marks the tool active.
     */
    override fun reset() {
        position = Offset.Unspecified.packedValue
        active = true
    }

    override fun deactivate() {
        active = false
    }

    /**
     * The controller's state is pushed once per release, after all drag steps of the gesture have
     * moved vertices.
     */
    override fun onRelease(x: Float, y: Float, controller: LiquifyController2) {
        active = false
        controller.pushCurrentState()
    }

    override fun draw(scope: DrawScope, controller: LiquifyController2) {
        if (!active) return
        val canvas: Canvas = scope.drawContext.canvas

        // Until a pointer position is known, the outline is drawn at the canvas center.
        val pos = if (!Offset(position).isUnspecified) position else scope.center.packedValue
        controller.drawBrush(canvas, pos, radius = radius, scope)
    }

    override fun onHover(x: Float, y: Float, controller: LiquifyController2) {
        super.onHover(x, y, controller)
    }

    open fun warp(controller: LiquifyController2) {
        // Both endpoints must be set, and a zero-length segment returns before any vertex is
        // touched.
        if (Offset(anchor).isUnspecified || Offset(current).isUnspecified) return

        // 计算 src 到 dst 的向量长度，如果为零则不需要变形
        val dist = controller.distance(anchor, current)
        if (dist <= 0f) return

        // 放射源为拖动路径的中点
        val main = controller.midpoint(anchor, current)

        // 直接将半径和强度转换为单位网格中的尺寸
        val inverseRadius = controller.inverseMatrix.mapRadius(radius)
        // Strength is multiplied by 1.5 before mapping, so the peak push is 1.5 times the declared
        // strength in mapped units.
        val inverseStrength = controller.inverseMatrix.mapRadius(strength * 1.5f)

        // 计算从锚点到最后位置的方向向量
        val orientation = controller.directionOf(anchor, current)

        // 预计算
        val radiusSqr = inverseRadius * inverseRadius

        // 处理网格中的每个顶点
        for (gridY in 0..controller.getGridRows()) {
            for (gridX in 0..controller.getGridCols()) {
                // 忽略边界点
                if (gridX == 0 || gridX == controller.getGridCols() || gridY == 0 || gridY == controller.getGridRows()) {
                    continue
                }

                val origPos = controller.getOrigOffset(gridX, gridY)

                // !!这里需要把原始点（图片像素坐标系）转换为网格坐标系
                val pointLocal = controller.normalizeOffset(origPos)
                pointLocal.getDistanceSquared()

                // 超出半径或在冻结区域内的点跳过
                val distSqr = controller.distanceSquared(main, origPos)
                // Squared distances are compared so that points outside the radius are rejected
                // without a square root.
                if (distSqr > radiusSqr || controller.isInFreezeAt(origPos)) {
                    continue
                }

                // 计算距离因子（0-1）：靠近中心为1，远离中心为0
                // 使用实际距离计算
                val actualDist = sqrt(distSqr)
                // normalized is 1 at the midpoint and 0 at the radius edge. The factor is
                // normalized² × (3 − 2·normalized) × strength, so the center gets the full
                // strength and a point halfway out gets half of it.
                val normalized = 1f - (actualDist / inverseRadius)
                // 平滑过渡后乘以强度
                val factor = normalized * ((3f - 2f * normalized) * normalized * inverseStrength)

                // 应用放射形变换
                val newMeshX = pointLocal.x + orientation.x * factor
                val newMeshY = pointLocal.y + orientation.y * factor
                val newMeshPos = Offset(newMeshX, newMeshY)

                // !!将新位置转换回原始坐标系（未除以网格大小的）
                val actualOrig = controller.scaleOffset(newMeshPos)

                // Each affected vertex is moved with record set to true. The mesh path is rebuilt
                // once after the loop, not once per vertex.
                controller.moveVertex(gridX, gridY, actualOrig, record = true)
            }
        }
        controller.rebuildMeshPath()
    }

}
