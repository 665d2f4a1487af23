package com.ralbenex.photoeraser.controller.replacement

import android.graphics.BlurMaskFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.unit.IntSize
import androidx.core.graphics.withMatrix
import androidx.core.graphics.withSave

import kotlin.math.hypot
import kotlin.math.roundToInt

import unnamed.BitmapLayer
import unnamed.BlurFilterCache
import unnamed.ImageWrapper
import unnamed.LogUtils
import unnamed.ObservableMatrix
import unnamed.OrgDrawProxyView
import unnamed.ReplacementData
import unnamed.TouchGestureDetector

class ReplacementOverlay(
    private val srcPath: ReplacementPath,
    private val dstPath: ReplacementPath,
    paint: Paint,
    private val canvasView: OrgDrawProxyView,
) :
    TouchGestureDetector.GestureListener,
    ObservableMatrix.DeltaListener {

    // ===== Properties =====
    private val strokePaint = Paint(paint).apply {
        // Copied from the given paint, then forced to an opaque white stroke with no xfermode or
        // mask filter, so the caller's blending settings do not carry over.
        style = Paint.Style.STROKE
        color = Color.WHITE
        xfermode = null
        maskFilter = null
        alpha = 255
    }

    private val srcInXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    val indicator by lazy { IndicatorLine(dstPath.densityProvider) }
    private var activePath: ReplacementPath? = null
    private var mode: Int = 0  // 0: 描边, 1: 绘制

    private var multiTouch: Boolean = false
    private var visible: Boolean = false
    private var alpha: Int = 255
    private var hardness: Float = 100f // 硬度 0~100

    private var onChanged: (() -> Unit)? = null

    // 缩放范围缓存: x 为最小缩放, y 为最大缩放
    private var dirty: Boolean = true
    private var cachedOffset: Offset = Offset(0.1f, 5.0f)

    // Matrix Cache
    private var cachedSrcKey: Int = Int.MAX_VALUE
    private var cachedDstKey: Int = Int.MAX_VALUE
    private val srcPoints = FloatArray(8)
    private val dstPoints = FloatArray(8)
    private val mappingMatrix = Matrix()
    private val inverseMatrix = Matrix()
    private val tempMatrix = Matrix()

    // Gesture
    private val gestureHelper: TouchGestureDetector by lazy {
        TouchGestureDetector()
            .apply {
                setListener(this@ReplacementOverlay)
            }
    }

    fun isVisible(): Boolean = visible
    val isDstEmpty get() = dstPath.isEmpty
    val isSrcMirrorImage get() = srcPath.isMirrorImage

    fun getMode(): Int = mode

    override fun onDeltaChange(from: Matrix, to: Matrix, delta: Matrix) {
        srcPath.onDeltaChange(from, to, delta)
        dstPath.onDeltaChange(from, to, delta)
        markDirty()
    }

    // Presets
    fun setMode(mode: Int) {
        this@ReplacementOverlay.mode = mode
        srcPath.setMode(mode)
        dstPath.setMode(mode)
    }

    fun setVisible(visible: Boolean) {
        this@ReplacementOverlay.visible = visible
    }

    fun setOnChanged(listener: (() -> Unit)?) {
        onChanged = listener
    }

    fun onToggleVisible(x: Float, y: Float) {
        if (srcPath.isNotEmpty) {
            visible = !visible
            canvasView.invalidate()
        }
    }


    fun setSrcMirrorImage(flip: Boolean) {
        srcPath.setMirrorImage(flip)
        updateIndicator()
    }

    suspend fun renderTo(
        dst: BitmapLayer?,
        src: ImageWrapper?,
        matrix: Matrix,
        contentBounds: RectF,
    ) {
        if (dst == null || src == null) return


        val canvas = Canvas(dst.bitmap)
        canvas.withSave {
            // 转换到 bitmap 的坐标
            matrix.invert(tempMatrix)
            // Drawing through the inverse of the view matrix turns the view-space mapping into
            // bitmap pixels.
            withMatrix(tempMatrix) {
                drawImage(
                    canvas = canvas,
                    image = src,
                    matrix = matrix,
                    canvasBounds = contentBounds,
                )
            }
        }

        dst.bitmap = dst.bitmap.copy(Bitmap.Config.ARGB_8888, true)
        dst.bitmap.prepareToDraw()
        clearPaths()
    }

    fun clearPaths() {
        srcPath.reset()
        dstPath.reset()
    }

    fun reset() {
        srcPath.reset()
        dstPath.reset()
    }

    fun drawOverlay(canvas: Canvas, paint: Paint) {
        if (visible) {
            srcPath.draw(canvas)
            dstPath.draw(canvas)
            drawIndicator(canvas, paint)
        }
    }

    fun drawWithPath(
        canvas: Canvas,
        image: ImageWrapper?,
        matrix: Matrix,
        canvasBounds: RectF,
        paint: Paint,
    ) {
        val result = drawImage(
            canvas = canvas,
            image = image,
            matrix = matrix,
            canvasBounds = canvasBounds,
        )
        if (!result || !visible) return

        srcPath.draw(canvas)
        dstPath.draw(canvas)
        drawIndicator(canvas, paint)
    }


    // ===== Touch Event Handling =====

    fun onTouchEvent(event: MotionEvent): Boolean {
        if (!visible) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                multiTouch = false
                activePath = null
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                multiTouch = true
                // A path is chosen only when a second finger lands; a single finger never
                // activates one.
                if (activePath == null) onSelectActivatePath(event.x, event.y)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                multiTouch = false
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // pointerCount still includes the pointer being lifted, so more than 2 means at
                // least two remain down.
                multiTouch = event.pointerCount > 2
            }
        }

        if (activePath != null) {
            gestureHelper.onTouchEvent(event)
            canvasView.invalidate()
        }

        // Events are consumed only while a path is active; otherwise they pass on to the canvas.
        return activePath != null
    }


    override fun onScale(
        e: MotionEvent,
        factor: Float,
        px: Float,
        py: Float,
    ) {
        val active = activePath ?: return
        val oldScale = active.scale

        // 限制缩放范围
        if ((oldScale >= maxScale && factor >= 1f) ||
            (oldScale <= minScale && factor <= 1f)
        ) return

        val newScale = oldScale * factor

        if (newScale <= maxScale && minScale <= newScale) {
            // The other path gets the same factor but no pivot, so both shapes keep the same size
            // while only the touched one scales about the fingers.
            active.scaleAt(factor, factor, px, py)
            if (activePath == srcPath) dstPath.scale(factor, factor)
            else srcPath.scale(factor, factor)
        } else {
            val adjusted = newScale / oldScale
            active.scaleAt(adjusted, adjusted, px, py)
            if (activePath == srcPath) dstPath.scale(adjusted, adjusted)
            else srcPath.scale(adjusted, adjusted)
        }

        onChanged?.invoke()
    }

    override fun onRotate(
        e: MotionEvent,
        angle: Float,
        px: Float,
        py: Float,
    ) {
        if (activePath == srcPath) srcPath.rotateAt(angle, px, py)
        else srcPath.rotate(angle)

        onChanged?.invoke()
    }


    override fun onMove(
        e: MotionEvent,
        dx: Float,
        dy: Float,
    ) {
        val active = activePath ?: return

        val cx = active.getCenterX()
        val cy = active.getCenterY()

        val target = canvasView.renderer.contentBounds
        if (!target.isEmpty) {
            // 中心点限制在内容区域内
            val tx = (dx + cx).coerceIn(target.left, target.right)
            val ty = (dy + cy).coerceIn(target.top, target.bottom)

            val tdx = tx - cx
            val tdy = ty - cy

            activePath?.translate(tdx, tdy)

            onChanged?.invoke()
        }
    }

    // ===== Path Management =====

    fun onSelectActivatePath(x: Float, y: Float) {
        if (dstPath.isEmpty) return

        val result = when {
            srcPath.contains(x, y) -> {
                LogUtils.log("点击src路径内")
                srcPath
            }
            // 优先级2: 检查点是否在dst路径内
            dstPath.contains(x, y) -> {
                LogUtils.log("点击dst路径内")
                dstPath
            }
            // 优先级3: 检查点击点是否在src边框内
            srcPath.isContainer(x, y) -> {
                LogUtils.log("点击src边框内")
                srcPath
            }
            // 优先级4: 计算点击点到两个边框的距离，选择更近的边框
            else -> {
                val srcDistance = srcPath.getDistanceToEdge(x, y)
                val dstDistance = dstPath.getDistanceToEdge(x, y)
                // On equal distance the destination wins.
                if (dstDistance <= srcDistance) {
                    LogUtils.log("点击的位置跟dst的边框更近")
                    dstPath
                } else {
                    LogUtils.log("点击的位置跟src的边框更近")
                    srcPath
                }
            }
        }
        activePath = result
        markDirty()
    }

    fun drawImage(
        canvas: Canvas,
        image: ImageWrapper?,
        matrix: Matrix,
        canvasBounds: RectF,
        paint: Paint = strokePaint,
    ): Boolean {
        if (image == null) return false
        if (srcPath.isEmpty || dstPath.isEmpty) return false

        updateMatrices(matrix)

        // 新图层
        val saveLayer = canvas.saveLayer(null, null)

        // 裁剪到内容区域
        canvas.clipRect(canvasBounds)
        canvas.concat(mappingMatrix)

        // --- Clip ---
        if (image.width > 2 && image.height > 2) {
            // In mapped image space, insetting the clip by one pixel keeps the image's edge pixels
            // out of the result; images of 2 px or less use the full rect, because the inset would
            // leave nothing.
            canvas.clipRect(1f, 1f, image.width - 1f, image.height - 1f)
        } else {
            canvas.clipRect(0f, 0f, image.width.toFloat(), image.height.toFloat())
        }

        // Undoes the mapping so the destination path draws in view coordinates; the clip set above
        // stays in its mapped shape.
        canvas.concat(inverseMatrix)


        // --- Draw DST ---
        val strokeWidth = computeStrokeWidth()
        dstPath.drawContent(
            canvas = canvas,
            dstColor = Color.WHITE,  // 固定为白色
            strokeOffset = (OFFSET_FACTOR * strokeWidth / 2f),
            strokeWidth = strokeWidth,
            alpha = alpha,
        )

        // --- Draw SRC ---
        paint.alpha = 255
        paint.maskFilter = null
        // SRC_IN keeps image pixels only where the destination shape was drawn, scaled by that
        // shape's alpha, so the alpha set by setAlpha fades the result.
        paint.xfermode = srcInXfermode

        drawContent(canvas, image, mappingMatrix, paint)

        paint.xfermode = null

        canvas.restoreToCount(saveLayer)
        return true
    }

    fun drawIndicator(canvas: Canvas, paint: Paint) = indicator.draw(canvas, paint)

    fun drawContent(canvas: Canvas, image: ImageWrapper, matrix: Matrix, paint: Paint) {
        image.draw(canvas = canvas, matrix = matrix, paint = paint)
    }

    // ===== Parameter Setters =====

    fun applyPath(
        path:Path,
        paint: Paint,
        mode: Int,
    ): Boolean {
        setMode(mode)
        if (dstPath.begin(canvasView.renderer.currentImage.scale, path, paint)) {
            dstPath.matrixFrom(srcPath)
            val target = canvasView.renderer.contentBounds
            val bounds = RectF()
            dstPath.getBounds(bounds)

            val cx = dstPath.getCenterX()
            val cy = dstPath.getCenterY()
            val centerX = target.centerX()
            val centerY = target.centerY()

            // The source is pushed 200 px toward the content centre on each axis, then clamped.
            // Example: cx 50 against a centre of 300 gives +200; with a right edge of 180 the move
            // becomes 130.
            val dx = if (cx < centerX) 200f else -200f
            val dy = if (cy < centerY) 200f else -200f

            var ndx = dx
            var tdy = dy

            if (!target.isEmpty) {
                val newCenterX = (cx + ndx).coerceIn(target.left, target.right)
                ndx = newCenterX - cx

                val newCenterY = (cy + tdy).coerceIn(target.top, target.bottom)
                tdy = newCenterY - cy
            }

            LogUtils.log(ndx, tdy)
            srcPath.translate(ndx, tdy)

            canvasView.invalidate()

            setHardness(hardness)
            visible = true

            // The caller's path is reset whether or not begin succeeds.
            path.reset()
            updateIndicator()
            return true
        }
        path.reset()
        return false
    }

    fun setAlpha(alpha: Float) {
        this@ReplacementOverlay.alpha = alpha.roundToInt().coerceIn(0, 255)
        canvasView.invalidate()
    }

    fun setHardness(hardness: Float) {
        this@ReplacementOverlay.hardness = hardness
        canvasView.invalidate()
    }

    fun updateMatrices(matrix: Matrix) {
        // 检查缓存是否有效
        if (srcPath.key == cachedSrcKey && dstPath.key == cachedDstKey) {
            return
        }

        // 更新缓存键
        cachedSrcKey = srcPath.key
        cachedDstKey = dstPath.key

        srcPath.update()
        dstPath.update()

        // --- SRC mapping ---
        if (srcPath.isMirrorImage) {
            srcPath.getPoints(srcPoints)
            tempMatrix.set(srcPath.matrixOf)
            // The flip is applied in the path's own space, before its matrix, about the shape's
            // centre, so the mirrored shape stays where it was.
            tempMatrix.preScale(-1f, 1f, srcPath.width / 2f, srcPath.height / 2f)
            tempMatrix.mapPoints(srcPoints)
        } else {
            srcPath.pointsOf.copyInto(srcPoints, 0, 0, srcPoints.size)
        }

        // inverseMatrix briefly holds the inverse of the view matrix, to bring the source corners
        // into image space; it is overwritten two steps later, so this mapping must come first.
        matrix.invert(inverseMatrix)
        inverseMatrix.mapPoints(srcPoints)

        // --- DST mapping ---
        val srcDst = if (dstPath.isMirrorImage) {
            dstPath.getPoints(dstPoints)
            tempMatrix.set(dstPath.matrixOf)
            tempMatrix.preScale(-1f, 1f, dstPath.width / 2f, dstPath.height / 2f)
            tempMatrix.mapPoints(dstPoints)
            dstPoints
        } else {
            dstPath.pointsOf
        }

        // polyToPoly: SRC(0,1,2,3) -> DST
        mappingMatrix.setPolyToPoly(srcPoints, 0, srcDst, 0, 4)
        mappingMatrix.invert(inverseMatrix)

        updateIndicator()
    }


    // ===== Utility Methods =====

    private fun distance(from: Offset, to: Offset): Float =
        hypot(from.x - to.x, from.y - to.y)

    fun updateIndicator() {
        if (srcPath.accept(dstPath)) {
            indicator.reset()
            return
        }

        var minDistance: Float = Float.MAX_VALUE
        var bestSrcPoint: Offset = Offset.Unspecified
        var bestDstPoint: Offset = Offset.Unspecified

        // ===== SRC 映射 =====
        val srcMatrix = if (srcPath.isMirrorImage) {
            srcPath.matrixWithMirror.set(srcPath.matrixOf)
            srcPath.matrixWithMirror.preScale(
                -1f,
                1f,
                srcPath.width / 2f,
                srcPath.height / 2f,
            )
            srcPath.matrixWithMirror
        } else {
            srcPath.matrixOf
        }

        // 镜像时左右角点互换
        val srcCorners = if (srcPath.isMirrorImage) {
            // A mirrored shape has its left corner on the right, so the left and right corners
            // swap places to stay paired with the mirrored matrix.
            arrayOf(srcPath.rightPoint(), srcPath.topPoint(), srcPath.leftPoint(), srcPath.bottomPoint())
        } else {
            arrayOf(srcPath.leftPoint(), srcPath.topPoint(), srcPath.rightPoint(), srcPath.bottomPoint())
        }

        // ===== DST 映射 =====
        val dstMatrix = if (dstPath.isMirrorImage) {
            dstPath.matrixWithMirror.set(dstPath.matrixOf)
            dstPath.matrixWithMirror.preScale(
                -1f,
                1f,
                dstPath.width / 2f,
                dstPath.height / 2f,
            )
            dstPath.matrixWithMirror
        } else {
            dstPath.matrixOf
        }

        val dstCorners = if (dstPath.isMirrorImage) {
            arrayOf(dstPath.rightPoint(), dstPath.topPoint(), dstPath.leftPoint(), dstPath.bottomPoint())
        } else {
            arrayOf(dstPath.leftPoint(), dstPath.topPoint(), dstPath.rightPoint(), dstPath.bottomPoint())
        }

        // ===== 距离计算 =====
        for (srcCorner in srcCorners) {
            if (!srcCorner.isSpecified) continue
            val srcPoint = srcPath.mapPoint(srcMatrix, srcCorner)
            for (dstCorner in dstCorners) {
                if (!dstCorner.isSpecified) continue
                val dstPoint = dstPath.mapPoint(dstMatrix, dstCorner)
                val d = distance(srcPoint, dstPoint)
                if (d < minDistance) {
                    minDistance = d
                    bestSrcPoint = srcPoint
                    bestDstPoint = dstPoint
                }
            }
        }

        indicator.setPoints(
            srcStart = bestSrcPoint,
            dstEnd = bestDstPoint,
        )
    }

    fun computeStrokeWidth(): Float {
        // With hardness 100 the width is 0; with hardness 50 and a path stroke of 40 it is 50 * 40
        // / 100 * 0.6 = 12.
        return (100f - hardness) * dstPath.strokeWidth / 100f * 0.6f
    }

    fun markDirty() {
        dirty = true
    }

    // ===== Target Transform =====

    fun computeOffset(): Offset {
        // The dirty flag is cleared even with no active path, so the last range, or the 0.1..5
        // default, stays in use. Example: an image scale of 2 and a defaultScale of 1 give
        // 0.2..10.
        if (dirty) {
            val active = activePath
            if (active != null) {
                val imageScale = canvasView.renderer.currentImage.scale
                val minScale = imageScale / active.defaultScale * 0.1f
                val maxScale = imageScale / active.defaultScale * 5.0f
                cachedOffset = Offset(minScale, maxScale)
            }
            dirty = false
        }

        return cachedOffset
    }

    val maxScale: Float get() = computeOffset().y
    val minScale: Float get() = computeOffset().x

    fun buildBean(matrix: Matrix? = null): ReplacementBean {
        matrix?.let { updateMatrices(it) }

        val dstMatrix = Matrix()
        dstMatrix.set(dstPath.matrixOf)

        // Post-concatenating the inverse of drawMatrix moves both matrices from view space into
        // content space, so the bean does not depend on the current zoom or pan.
        canvasView.getDrawMatrix().invert(tempMatrix)
        dstMatrix.postConcat(tempMatrix)

        val outMatrix = Matrix(mappingMatrix)
        outMatrix.postConcat(tempMatrix)

        val strokeWidth = computeStrokeWidth()
        val outPath = if (mode == 0) {
            dstPath.buildOutline(dstMatrix)
        } else {
            dstPath.buildPath(
                dx = (strokeWidth * OFFSET_FACTOR) / 2f,
                matrix = dstMatrix,
            )
        }

        // With a path stroke of 40 and a computed width of 12 this is 40 - (-0.1 * 12) = 41.2,
        // before mapping into content space.
        val finalStrokeWidth = dstMatrix.mapRadius(dstPath.strokeWidth - OFFSET_FACTOR * strokeWidth)

        return ReplacementBean(
            mode = mode,
            path = outPath,
            strokeWidth = finalStrokeWidth,
            hardness = dstMatrix.mapRadius(strokeWidth),
            alpha = alpha,
            transformMatrix = outMatrix,
        )
    }

    // ===== View State =====

    fun applyState(state: ReplacementData?, matrix: Matrix) {
        if (state == null) { clearPaths(); return }

        val mappedBounds = FloatArray(8)

        setMode(state.mode)
        srcPath.setMode(state.mode)
        srcPath.updateSize(state.size.width, state.size.height)
        srcPath.update()
        // The stored bounds are mapped into view space, and the poly-to-poly matrix fits the
        // freshly sized path's corners onto them.
        matrix.mapPoints(mappedBounds, state.boundsSrc)
        tempMatrix.setPolyToPoly(srcPath.pointsOf, 0, mappedBounds, 0, 4)
        srcPath.updatePath(
            state.size,
            state.path,
            state.strokeWidth,
            state.defaultScale,
            tempMatrix,
        )
        srcPath.updatePoints(
            state.srcLeft,
            state.srcTop,
            state.srcRight,
            state.srcBottom,
        )

        dstPath.setMode(state.mode)
        dstPath.updateSize(state.size.width, state.size.height)
        dstPath.update()
        matrix.mapPoints(mappedBounds, state.boundsDst)
        tempMatrix.setPolyToPoly(dstPath.pointsOf, 0, mappedBounds, 0, 4)
        // Both paths are rebuilt from the same stored shape; they differ only by the matrix fitted
        // to their own bounds.
        dstPath.updatePath(
            state.size,
            state.path,
            state.strokeWidth,
            state.defaultScale,
            tempMatrix,
        )
        dstPath.updatePoints(
            state.dstLeft,
            state.dstTop,
            state.dstRight,
            state.dstBottom,
        )

        srcPath.setMirrorImage(state.mirrorImage)

        setAlpha(state.alpha.toFloat())
        setHardness(state.hardness)

        cachedSrcKey = Int.MAX_VALUE
        cachedDstKey = Int.MAX_VALUE
    }

    fun getState(state: ReplacementData?, matrix: Matrix): ReplacementData? {
        // A passed state object is filled in place and returned; nothing is saved while the
        // destination is empty.
        if (isDstEmpty) return null
        val result = state ?: ReplacementData()

        result.mode = mode
        result.size = IntSize(srcPath.width, srcPath.height)
        srcPath.getPath(result.path)
        result.strokeWidth = srcPath.strokeWidth
        result.defaultScale = srcPath.defaultScale

        // update() refreshes pointsOf before it is read.
        srcPath.update()
        dstPath.update()
        matrix.mapPoints(result.boundsSrc, srcPath.pointsOf)
        matrix.mapPoints(result.boundsDst, dstPath.pointsOf)

        result.srcLeft = srcPath.leftPoint()
        result.srcTop = srcPath.topPoint()
        result.srcRight = srcPath.rightPoint()
        result.srcBottom = srcPath.bottomPoint()
        result.dstLeft = dstPath.leftPoint()
        result.dstTop = dstPath.topPoint()
        result.dstRight = dstPath.rightPoint()
        result.dstBottom = dstPath.bottomPoint()

        result.mirrorImage = srcPath.isMirrorImage
        result.alpha = alpha
        result.hardness = hardness

        return result
    }

    fun getState(matrix: Matrix): ReplacementData? = getState(null, matrix)

    companion object {
        const val OFFSET_FACTOR: Float = -0.1f
    }

    // ===== Data Class =====

    data class ReplacementBean(
        val mode: Int,
        val path: Path,
        val strokeWidth: Float,
        val hardness: Float,
        val alpha: Int,
        val transformMatrix: Matrix,
    ) {
        fun fillPath(
            canvas: Canvas,
            paint: Paint,
            isStroke: Boolean = false,
        ) {
            if (isStroke) {
                paint.style = Paint.Style.FILL
                canvas.drawPath(path, paint)

                paint.style = Paint.Style.STROKE
                paint.strokeWidth = hardness
                // The extra stroke of width hardness grows the filled shape by hardness / 2 on
                // each side.
                canvas.drawPath(path, paint)
            } else {
                paint.style = Paint.Style.FILL
                canvas.drawPath(path, paint)
            }
        }

        fun strokePath(
            canvas: Canvas,
            paint: Paint,
            isStroke: Boolean = false,
        ) {
            paint.style = Paint.Style.STROKE
            // Adds hardness on each side. Example: a width of 20 and a hardness of 3 give 26.
            paint.strokeWidth = if (isStroke) strokeWidth + hardness * 2f else strokeWidth
            canvas.drawPath(path, paint)
        }

        fun draw(
            canvas: Canvas,
            paint: Paint,
            filterCache: BlurFilterCache?,
            resetAlpha: Boolean,
            isStroke: Boolean,
        ) {
            // Stroke width and mask filter are put back after drawing; alpha is left at the bean's
            // value when resetAlpha is set.
            val style = paint.style
            val strokeWidth = paint.strokeWidth
            val color = paint.color
            val maskFilter = paint.maskFilter

            if (resetAlpha) {
                paint.alpha = alpha
            }

            // 设置硬度（模糊效果）- 使用缓存
            // 硬度越低，模糊越大
            paint.maskFilter = if (isStroke) {
                // When isStroke is set, the extra stroke width stands in for the soft edge, so no
                // blur is applied.
                null // 描边填充不需要模糊来做效果
            } else {
                filterCache?.createFilter(
                    radius = hardness,
                    style = BlurMaskFilter.Blur.NORMAL,
                )
            }

            // 绘制路径
            if (mode == 0) {
                strokePath(canvas, paint, isStroke)
            } else {
                fillPath(canvas, paint, isStroke)
            }

            if (paint.style != Paint.Style.FILL) {
                paint.style = style
            }
            if (paint.strokeWidth != strokeWidth) {
                paint.strokeWidth = strokeWidth
            }
            if (paint.color != color) {
                paint.color = color
            }
            if (paint.maskFilter != maskFilter) {
                paint.maskFilter = maskFilter
            }
        }

        fun transform(matrix: Matrix): ReplacementBean {
            // The identity matrix returns this same instance rather than a copy.
            if (matrix.isIdentity) return this

            // 1. 变换路径
            val newModelPath = Path()
            path.transform(matrix, newModelPath)

            // 2. 变换线宽和硬度
            val newStrokeWidth = matrix.mapRadius(strokeWidth)
            val newHardness = matrix.mapRadius(hardness)

            // 3. 变换矩阵
            val newModelMatrix = Matrix(this.transformMatrix)
            newModelMatrix.postConcat(matrix)

            return copy(
                path = newModelPath,
                strokeWidth = newStrokeWidth,
                hardness = newHardness,
                transformMatrix = newModelMatrix,
            )
        }
    }
}
