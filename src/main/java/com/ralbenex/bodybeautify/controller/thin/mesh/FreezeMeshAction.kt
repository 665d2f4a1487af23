/*
 * Lets the user paint or erase a freeze mask on the mesh with a round brush while a magnifier
 * follows the finger. onPress and onDragMove build strokePath in touch coordinates and move the
 * magnifier. onHover maps the finished stroke through M.getSnapshot(), turns it into a filled
 * outline, and adds it to or subtracts it from the mesh path depending on paintMode.
 * drawMeshWithHandles records the canvas size the magnifier needs. While a stroke is active, it
 * routes drawContent through drawClipped so the magnified view shows the same overlay.
 * strokeActive is set on press and cleared by onHover or onEnd, and it chooses how drawContent
 * previews the mask.
 */
package com.ralbenex.bodybeautify.controller.thin.mesh

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import kotlin.math.roundToInt
import unnamed.ErrorReporter
import unnamed.Magnifier
import unnamed.ObservableMatrix
import unnamed.PathAction
import unnamed.BaseProcessor

class FreezeMeshAction(
    context: Context,
    base: BaseMeshAction,
) : MeshActionWrapper(base) {

    companion object {
        /**
         * Wraps the given path in a PathAction with null as its first argument; the factory
         * returned by snapshot() calls it on each invocation.
         */
        private fun wrapSnapshot(path: android.graphics.Path?): PathAction {
            return PathAction(null, path)
        }

        /**
         * Forwards to drawContent with this DrawScope, so the lambda passed to drawClipped can
         * draw the overlay with the scope as receiver.
         */
        private fun DrawScope.drawFrozenLayer(
            action: FreezeMeshAction,
            bitmap: Bitmap,
            M: ObservableMatrix,
            paint: android.graphics.Paint,
        ) {
            action.drawContent(this, bitmap, M, paint)
        }
    }

    /**
     * Setting the same value does nothing. A new value drops cachedStroke so obtainStroke rebuilds
     * the Stroke with the new width, then requests a redraw.
     */
    override var radius: Float = 0f
        set(value) {
            if (field == value) return
            field = value
            cachedStroke = null
            invalidate()
        }

    /**
     * Used only in onHover to turn the stroke's centre line into a filled outline. The width set
     * here is computed while radius is still 0 and is overwritten with the mapped width before
     * each use.
     */
    private val strokePaint = Paint().apply {
        style = PaintingStyle.Stroke
        strokeCap = StrokeCap.Round
        strokeJoin = StrokeJoin.Round
        strokeWidth = strokeWidth()
    }

    private val warper = Magnifier(context)
    private val strokePath = Path()
    private val maskPath = Path()
    /**
     * 255 * 0.4 rounds to 102, the same opacity as overlayColor, so the layer used while stroking
     * over an existing mask looks as opaque as the plain overlay.
     */
    private val overlayAlpha = 255f.times(0.4f).roundToInt()
    private val overlayColor = Color.Red.copy(alpha = 0.4f)

    /**
     * Brush diameter scaled by 0.6; for radius 50 this gives 100 * 0.6 = 60.
     */
    private fun strokeWidth(): Float = radius * 2 * 0.6f

    /**
     * Built lazily by obtainStroke and cleared by the radius setter.
     */
    private var cachedStroke: Stroke? = null
    /**
     * True from onPress until onHover or onEnd. While true, the overlay shows the live stroke and
     * the magnifier is drawn.
     */
    private var strokeActive = false

    /**
     * Size of the last DrawScope passed to drawMeshWithHandles. The touch handlers pass it to the
     * magnifier, so it is Size.Zero until the first draw.
     */
    private var canvasSize: Size = Size.Zero
    /**
     * True adds strokes to the mesh path; false subtracts them.
     */
    var paintMode = true

    /**
     * Erasing needs an existing mesh path to subtract from, so in erase mode all input is ignored
     * while getMesh().hasNoPath() is true.
     */
    fun canDraw(): Boolean {
        return if (paintMode) true else !getMesh().hasNoPath()
    }

    /**
     * Draws the scene twice. The first pass is normal. The second pass is inside the magnifier
     * window: the canvas is clipped to the magnifier shape, shifted so the touch point lands at
     * the shape's centre, and enlarged by the magnifier scale about that point.
     */
    fun DrawScope.drawClipped(draw: DrawScope.() -> Unit) {
        val canvas = drawContext.canvas.nativeCanvas
        val self = warper

        draw.invoke(this)

        // draw effect
        val offX = self.drawOffsetX
        val offY = self.drawOffsetY

        // Restoring in finally keeps the clip and transforms from leaking onto the shared canvas
        // if draw throws.
        val count = canvas.save()
        canvas.translate(offX, offY)

        try {
            // clip path
            canvas.clipPath(self.shape.path)

            // translate
            val tX: Float = self.shape.centerX - self.touchPoint.x
            val tY: Float = self.shape.centerY - self.touchPoint.y
            canvas.translate(tX, tY)
            canvas.scale(self.scale, self.scale, self.touchPoint.x, self.touchPoint.y)
            // Fills the clipped window with the magnifier's paint before the second pass of draw.
            canvas.drawPaint(self.paint)
            draw.invoke(this)
        } finally {
            canvas.restoreToCount(count)
        }

        // composite drawable
        val count1 = canvas.save()
        canvas.translate(self.drawOffsetX, self.drawOffsetY)

        try {
            if (self.showContent) {
                val drawable = self.drawable
                if (drawable != null) {
                    // A contentScale of zero or less leaves the drawable at its own size; a
                    // positive one scales it about the centre of its bounds.
                    if (self.contentScale > 0) {
                        val bounds = drawable.bounds
                        canvas.scale(
                            self.contentScale,
                            self.contentScale,
                            bounds.exactCenterX(),
                            bounds.exactCenterY()
                        )
                    }
                    drawable.draw(canvas)
                }
            }
        } finally {
            canvas.restoreToCount(count1)
        }
    }

    fun obtainStroke(): Stroke {
        return cachedStroke ?: Stroke(
            width = strokeWidth(),
            cap = StrokeCap.Round,
            join = StrokeJoin.Round
        ).also { cachedStroke = it }
    }

    /**
     * Draws the mesh overlay and then the freeze mask in one of three ways. With no stroke in
     * progress, it draws the mesh path in 40%-alpha red under M, clipped to the bitmap. During a
     * stroke with no mesh path yet, it draws only the stroke. During a stroke over an existing
     * path, it draws both inside one alpha layer.
     */
    fun drawContent(
        scope: DrawScope,
        bitmap: Bitmap,
        M: ObservableMatrix,
        paint: android.graphics.Paint,
    ) {
        drawMeshOverlay(scope, bitmap, M, paint)
        val path = getMesh().getComposePath()

        if (!strokeActive) {
            path?.let {
                val canvas = scope.drawContext.canvas.nativeCanvas
                val count = canvas.save()
                canvas.concat(M)

                try {
                    canvas.clipRect(
                        0f,
                        0f,
                        bitmap.width.toFloat(),
                        bitmap.height.toFloat()
                    )
                    scope.drawPath(it, overlayColor)
                } finally {
                    canvas.restoreToCount(count)
                }
            }
        } else {
            // No mesh path yet: the stroke is drawn without M, in the touch coordinates strokePath
            // holds.
            if (path == null) {
                scope.drawPath(
                    path = strokePath,
                    color = overlayColor,
                    style = obtainStroke()
                )
            } else {
                val canvas = scope.drawContext.canvas.nativeCanvas
                val count = canvas.save()
                canvas.concat(M)
                try {
                    // Path and stroke are drawn opaque into a layer composited at overlayAlpha, so
                    // the red does not get darker where they overlap. In erase mode,
                    // BlendMode.Clear cuts the stroke out of the path inside this layer,
                    // previewing the subtraction.
                    val saveId = canvas.saveLayerAlpha(
                        0f,
                        0f,
                        bitmap.width.toFloat(),
                        bitmap.height.toFloat(),
                        overlayAlpha
                    )

                    scope.drawPath(path, Color.Red)

                    // The stroke is drawn with M.getSnapshot() concatenated after M, while the
                    // mesh path above uses M alone.
                    canvas.concat(M.getSnapshot())
                    scope.drawPath(
                        path = strokePath,
                        color = Color.Red,
                        style = obtainStroke(),
                        blendMode = if (paintMode) {
                            DrawScope.DefaultBlendMode
                        } else {
                            BlendMode.Clear
                        }
                    )

                    // Restoring to saveId composites the layer; the outer finally then undoes the
                    // save made before concat(M).
                    canvas.restoreToCount(saveId)
                } finally {
                    canvas.restoreToCount(count)
                }
            }
        }

        // The handle sits at the scope's centre with radius strokeWidth() / 2, which is 0.6 *
        // radius.
        if (isActive()) {
            drawHandle(
                scope,
                scope.center.x,
                scope.center.y,
                strokeWidth() * 0.5f,
                true,
                getAlpha()
            )
        }
    }

    // override

    override fun onPress(x: Float, y: Float, M: ObservableMatrix) {
        // Starts a new stroke at the touch point, discarding the previous one, and sizes and
        // places the magnifier for it.
        if (!canDraw()) {
            return
        }

        strokeActive = true
        strokePath.reset()
        strokePath.moveTo(x, y)

        warper.updateStrokeWidth(strokeWidth())
        warper.updateTouchPosition(x, y, canvasSize.width.toInt(), canvasSize.height.toInt())

        invalidate()
    }

    override fun onDragMove(x: Float, y: Float, M: ObservableMatrix) {
        if (!canDraw()) {
            return
        }

        // Extends the stroke with a straight segment. Points stay in touch coordinates and are
        // mapped only in onHover.
        strokePath.lineTo(x, y)

        warper.updateTouchPosition(x, y, canvasSize.width.toInt(), canvasSize.height.toInt())

        invalidate()
    }

    override fun drawMeshWithHandles(
        scope: DrawScope,
        bitmap: Bitmap,
        M: ObservableMatrix,
        paint: android.graphics.Paint,
    ) {
        // Recorded on every draw so the touch handlers can pass the current canvas bounds to the
        // magnifier.
        canvasSize = scope.size
        // During a stroke, the overlay goes through drawClipped so it appears both in place and
        // magnified.
        if (strokeActive) {
            scope.drawClipped {
                scope.drawFrozenLayer(this@FreezeMeshAction, bitmap, M, paint)
            }
        } else {
            drawContent(scope, bitmap, M, paint)
        }
    }

    /**
     * Ends the stroke without changing the mesh path; only onHover merges strokePath into it.
     */
    override fun onEnd() {
        strokeActive = false
        invalidate()
    }

    /**
     * The path is read when snapshot() runs, not when the returned function is called; each call
     * wraps that same object in a new PathAction.
     */
    override fun snapshot(): () -> BaseProcessor {
        val path = getMesh().pathCopy
        return { wrapSnapshot(path) }
    }

    /**
     * Adds the final point, maps the stroke into mesh coordinates, converts it to a filled outline
     * with strokePaint, and merges it into the mesh path.
     */
    override fun onHover(x: Float, y: Float, M: ObservableMatrix) {
        if (!canDraw()) {
            return
        }

        strokePath.lineTo(x, y)

        warper.updateTouchPosition(x, y, canvasSize.width.toInt(), canvasSize.height.toInt())

        // The Compose paths must be AndroidPath to reach the framework path; any other type is
        // reported and the mesh path stays unchanged.
        when (val path = strokePath) {
            is AndroidPath -> {
                when (val fstmp = maskPath) {
                    is AndroidPath -> {
                        // Maps the stroke and its width through M.getSnapshot(), the mapping the mesh
                        // coordinates are taken from. An empty mapped stroke changes nothing.
                        path.internalPath.transform(M.getSnapshot(), fstmp.internalPath)
                        if (!fstmp.isEmpty) {
                            // mapRadius converts the brush width into mesh units; for example,
                            // under a uniform 2x snapshot, a width of 60 becomes 120.
                            strokePaint.strokeWidth = M.getSnapshot().mapRadius(strokeWidth())
                            val outPath = Path()
                            val paint = strokePaint.asFrameworkPaint()

                            when (outPath) {
                                is AndroidPath -> {
                                    // getFillPath turns the stroked centre line into the outline
                                    // of its covered area, with round caps and joins, so the mesh
                                    // receives a fillable shape.
                                    paint.getFillPath(fstmp.internalPath, outPath.internalPath)
                                    if (!outPath.isEmpty) {
                                        if (paintMode) {
                                            getMesh().addPath(outPath.internalPath)
                                        } else {
                                            getMesh().subtractPath(outPath.internalPath)
                                        }
                                    }
                                }

                                else -> {
                                    ErrorReporter.report("Unable to obtain android.graphics.Path")
                                    return
                                }
                            }
                        }
                        // Cleared whether or not anything was merged, so an empty mapped stroke
                        // also ends here.
                        strokeActive = false
                        invalidate()
                    }

                    else -> {
                        ErrorReporter.report("Unable to obtain android.graphics.Path")
                    }
                }
            }

            else -> {
                ErrorReporter.report("Unable to obtain android.graphics.Path")
            }
        }
    }
}
