/*
 * Smudges the mesh grid along a drag, pushing grid points near the stroke in the direction the
 * finger moved, with a smooth falloff toward the brush edge. onPress maps the start point and the
 * brush radius into mesh space and fixes them for the stroke. onDragMove, and a final onHover,
 * call applyStroke, which smudges from the last mapped point to the new one and then advances.
 * drawMeshWithHandles shows the brush under the finger while a stroke is active.
 */
package com.ralbenex.bodybeautify.controller.thin.mesh

import android.graphics.Bitmap
import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.sqrt
import unnamed.ObservableMatrix

open class QuickMeshAction(
    base: BaseMeshAction,
    var baseRadius: Float = 0.1f,
) : MeshActionWrapper(base) {

    private var active = false
    private var previousPos: Offset = Offset.Zero
    private var currentPos: Offset = Offset.Zero
    private var smearOrigin: Offset = Offset.Zero
    private var smearTarget: Offset = Offset.Zero
    /**
     * Brush radius in mesh units, fixed at onPress.
     */
    private var mappedRadius: Float = 0.0f
    /**
     * Displacement factor for the stroke, copied from baseRadius on each press, so changes to
     * baseRadius take effect at the next press.
     */
    private var strength: Float = baseRadius

    override fun onPress(x: Float, y: Float, M: ObservableMatrix) {
        // Radius is mapped once, here, through M.getSnapshot(). Later moves in the same
        // stroke use these values, even if M changes meanwhile.
        getMesh().clearName()

        active = true
        previousPos = Offset(x, y)
        smearOrigin = mapToMesh(M, previousPos)
        mappedRadius = M.getSnapshot().mapRadius(radius)
        strength = baseRadius

        invalidate()
    }

    /**
     * Builds the mesh-space offset from getDistanceOf and getRadiusOf of the points that mapPoint
     * returns.
     */
    private fun mapToMesh(M: ObservableMatrix, pos: Offset): Offset {
        val points = mapPoint(M, pos.x, pos.y)
        return Offset(getDistanceOf(points), getRadiusOf(points))
    }

    /**
     * Advancing smearOrigin after each smudge chains the segments, so a drag is applied as
     * consecutive short pushes rather than one push from the press point.
     */
    fun applyStroke(x: Float, y: Float, M: ObservableMatrix) {
        currentPos = Offset(x, y)
        smearTarget = mapToMesh(M, currentPos)
        smudge(smearOrigin, smearTarget, mappedRadius)

        previousPos = currentPos
        smearOrigin = smearTarget
    }

    /**
     * A zero-length move returns early. dx and dy are the move as fractions of the bitmap size.
     * The loop covers the move's box widened by radius, converted to grid indices and clamped to
     * 0..meshWidth and 0..meshHeight; for example, bitmap width 1000, meshWidth 50, x from 400 to
     * 420 and radius 100 give columns 15 to 26.
     */
    open fun smudge(origin: Offset, target: Offset, radius: Float) {
        if (origin == target) return

        val originX = origin.x
        val originY = origin.y
        val targetX = target.x
        val targetY = target.y

        val spaceW = getMesh().bitmapWidth.toFloat()
        val spaceH = getMesh().bitmapHeight.toFloat()
        val radiusSq = radius * radius
        val dx = (targetX - originX) / spaceW
        val dy = (targetY - originY) / spaceH
        val l = 0
        val t = 0

        val startX =
            ((minOf(originX, targetX) - radius) / spaceW * getMesh().meshWidth).toInt().coerceAtLeast(l)
        val endX =
            ((maxOf(originX, targetX) + radius) / spaceW * getMesh().meshWidth).toInt()
                .coerceAtMost(getMesh().meshWidth)
        val startY =
            ((minOf(originY, targetY) - radius) / spaceH * getMesh().meshHeight).toInt().coerceAtLeast(t)
        val endY =
            ((maxOf(originY, targetY) + radius) / spaceH * getMesh().meshHeight).toInt()
                .coerceAtMost(getMesh().meshHeight)

        for (y in startY..endY) {
            for (x in startX..endX) {
                val relX = getMesh().getX(x, y)
                val relY = getMesh().getY(x, y)

                // Points inside the clip are left where they are.
                if (getMesh().isInsideClip(relX, relY)) continue

                // Falloff is measured from the origin of the move, not its target.
                val deltaX = relX - originX
                val deltaY = relY - originY
                val distSq = deltaX * deltaX + deltaY * deltaY

                if (distSq > radiusSq) continue

                // v runs from 1 at the origin to 0 at the radius. The smoothstep 3v²−2v³ times
                // strength is the share of the move applied; at half the radius with strength 0.1,
                // v = 0.5 and smoothstep = 0.5, so the point moves 5% of the segment.
                val v = 1 - sqrt(distSq) / radius
                val power = (v * v * (3 - 2 * v)) * strength
                // dx * spaceW is the raw move in x, so each point gains power times the move,
                // clamped to the bitmap.
                val dstX = (relX + (dx * power * spaceW)).coerceIn(0f, spaceW)
                val dstY = (relY + (dy * power * spaceH)).coerceIn(0f, spaceH)

                getMesh().movePoint(x, y, dstX, dstY)
            }
        }
    }

    override fun onDragMove(x: Float, y: Float, M: ObservableMatrix) {
        applyStroke(x, y, M)
        invalidate()
    }

    override fun drawMeshWithHandles(
        scope: DrawScope,
        bitmap: Bitmap,
        M: ObservableMatrix,
        paint: Paint,
    ) {
        drawMeshOverlay(scope, bitmap, M, paint)

        // During a stroke, the handle follows the last touch at full alpha. Otherwise, if the
        // wrapped action is active, it sits at the centre with getAlpha().
        if (isActive() || active) {
            val origin = if (active) {
                previousPos
            } else {
                scope.center
            }
            drawHandle(
                scope,
                origin.x,
                origin.y,
                radius,
                true,
                if (active) {
                    1f
                } else {
                    getAlpha()
                }
            )
        }
    }

    /**
     * Stops the stroke without applying a last point or redrawing.
     */
    override fun onEnd() {
        active = false
    }

    /**
     * Applies the final point only if a stroke is in progress, then ends it and redraws.
     */
    override fun onHover(x: Float, y: Float, M: ObservableMatrix) {
        if (active) applyStroke(x, y, M)
        active = false
        invalidate()
    }
}
