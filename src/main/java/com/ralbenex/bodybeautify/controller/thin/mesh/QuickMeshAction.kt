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
    private var mappedRadius: Float = 0.0f
    private var strength: Float = baseRadius

    override fun beginStroke(x: Float, y: Float, M: ObservableMatrix) {
        // Radius and strength are mapped once, here, through M.snapshot. Later moves in the same
        // stroke use these values, even if M changes meanwhile.
        mesh().beginEdit()

        active = true
        previousPos = Offset(x, y)
        smearOrigin = mapToMesh(M, previousPos)
        mappedRadius = M.snapshot.mapRadius(radius)
        strength = M.snapshot.mapRadius(baseRadius)

        invalidate()
    }

    fun applyStroke(x: Float, y: Float, M: ObservableMatrix) {
        currentPos = Offset(x, y)
        smearTarget = mapToMesh(M, currentPos)
        // The origin is moved to the target after each segment, so every segment pushes the mesh
        // only by its own movement.
        smudge(smearOrigin, smearTarget, mappedRadius)

        previousPos = currentPos
        smearOrigin = smearTarget
    }

    open fun smudge(origin: Offset, target: Offset, radius: Float) {
        // A zero-length segment would move nothing.
        if (origin == target) return

        val originX = origin.x
        val originY = origin.y
        val targetX = target.x
        val targetY = target.y

        val spaceW = mesh().width().toFloat()
        val spaceH = mesh().height().toFloat()
        val radiusSq = radius * radius
        // dx * spaceW later gives back targetX - originX. Each vertex moves by the segment vector
        // times power.
        val dx = (targetX - originX) / spaceW
        val dy = (targetY - originY) / spaceH
        val l = 0
        val t = 0

        // The vertex-index window covers the segment's bounding box grown by radius. Loops are
        // inclusive, so indices can reach columns() and rows().
        val startX =
            ((minOf(originX, targetX) - radius) / spaceW * mesh().columns()).toInt().coerceAtLeast(l)
        val endX =
            ((maxOf(originX, targetX) + radius) / spaceW * mesh().columns()).toInt()
                .coerceAtMost(mesh().columns())
        val startY =
            ((minOf(originY, targetY) - radius) / spaceH * mesh().rows()).toInt().coerceAtLeast(t)
        val endY =
            ((maxOf(originY, targetY) + radius) / spaceH * mesh().rows()).toInt()
                .coerceAtMost(mesh().rows())

        for (y in startY..endY) {
            for (x in startX..endX) {
                val relX = mesh().vertexX(x, y)
                val relY = mesh().vertexY(x, y)

                // Vertices inside the freeze region never move.
                if (mesh().isFrozen(relX, relY)) continue

                val deltaX = relX - originX
                val deltaY = relY - originY
                val distSq = deltaX * deltaX + deltaY * deltaY

                if (distSq > radiusSq) continue

                // Smoothstep falloff: full strength at the origin, zero at the radius. At a
                // distance of 0.25 * radius, v = 0.75, giving 0.84375 * strength.
                val v = 1 - sqrt(distSq) / radius
                val power = (v * v * (3 - 2 * v)) * strength
                // Vertices are kept inside the mesh bounds.
                val dstX = (relX + (dx * power * spaceW)).coerceIn(0f, spaceW)
                val dstY = (relY + (dy * power * spaceH)).coerceIn(0f, spaceH)

                mesh().moveVertex(x, y, dstX, dstY)
            }
        }
    }

    override fun extendStroke(x: Float, y: Float, M: ObservableMatrix) {
        applyStroke(x, y, M)
        invalidate()
    }

    override fun draw(
        scope: DrawScope,
        bitmap: Bitmap,
        M: ObservableMatrix,
        paint: Paint,
    ) {
        drawMesh(scope, bitmap, M, paint)

        // During a stroke the circle follows the last touch at full opacity. Otherwise it is the
        // radius preview, drawn at the centre.
        if (isPreviewingRadius() || active) {
            val origin = if (active) {
                previousPos
            } else {
                scope.center
            }
            drawBrushCircle(
                scope,
                origin.x,
                origin.y,
                radius,
                true,
                if (active) {
                    1f
                } else {
                    previewAlpha()
                }
            )
        }
    }

    override fun resetStroke() {
        active = false
    }

    override fun finishStroke(x: Float, y: Float, M: ObservableMatrix) {
        applyStroke(x, y, M)
        active = false
        invalidate()
    }
}
