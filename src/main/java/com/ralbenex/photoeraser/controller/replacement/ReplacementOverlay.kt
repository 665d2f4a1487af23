/*
 * Lets the user copy one region of an image onto another. Two ReplacementPath outlines, a source
 * and a destination, are moved by two-finger gestures, and drawImage warps the image so the source
 * quad lands on the destination quad, masked by the destination content. updateMatrices builds
 * that warp from four corner pairs and caches it on the two paths' revisions. drawWithPath and
 * renderTo both go through drawImage, and renderTo bakes the result into the bitmap and clears
 * both paths. applyPath starts a session from a drawn path, buildBean exports the result, and
 * getState/applyState save and restore it through ReplacementData.
 */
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

/**
 * Owns both paths, the gesture state, the warp matrices and the indicator line that links the
 * nearest source and destination corners. Gesture callbacks arrive through onTouchEvent, and
 * view-matrix changes arrive through onDelta.
 */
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
        // Paint(paint) makes a new Paint, so these overrides never reach the caller's paint; this
        // copy is drawImage's default paint for the SRC_IN pass.
        style = Paint.Style.STROKE
        color = Color.WHITE
        xfermode = null
        maskFilter = null
        alpha = 255
    }

    /**
     * SRC_IN keeps image pixels only where the layer already holds destination content, and scales
     * them by that content's alpha.
     */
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
    /**
     * Holds its defaults until computeOffset runs with an active path.
     */
    private var cachedOffset: Offset = Offset(0.1f, 5.0f)

    // Matrix Cache
    private var cachedSrcKey: Int = Int.MAX_VALUE
    /**
     * Int.MAX_VALUE forces the first updateMatrices call to compute; applyState sets it again for
     * the same reason.
     */
    private var cachedDstKey: Int = Int.MAX_VALUE
    /**
     * Four corners as x,y pairs, the form setPolyToPoly takes with a count of 4.
     */
    private val srcPoints = FloatArray(8)
    private val dstPoints = FloatArray(8)
    /**
     * Maps source-quad points in image coordinates onto destination-quad points on screen.
     */
    private val mappingMatrix = Matrix()
    /**
     * Briefly holds the inverse of the matrix passed to updateMatrices, then holds the inverse of
     * mappingMatrix.
     */
    private val inverseMatrix = Matrix()
    /**
     * Scratch matrix shared by renderTo, updateMatrices, buildBean and applyState; its value does
     * not survive from one of these calls to the next.
     */
    private val tempMatrix = Matrix()

    // Gesture
    private val gestureHelper: TouchGestureDetector by lazy {
        TouchGestureDetector()
            .withListener(this@ReplacementOverlay)
    }

    fun isVisible(): Boolean = visible
    val isDstEmpty get() = dstPath.isEmpty
    val isSrcMirrorImage get() = srcPath.isMirrored

    fun getMode(): Int = mode

    /**
     * A view-matrix change is forwarded to both paths, and the scale range is marked stale because
     * computeOffset reads the image scale.
     */
    override fun onDelta(from: Matrix, to: Matrix, delta: Matrix) {
        srcPath.onDelta(from, to, delta)
        dstPath.onDelta(from, to, delta)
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

    /**
     * The coordinates are ignored; visibility flips only once a source path exists.
     */
    fun onToggleVisible(x: Float, y: Float) {
        if (srcPath.isNotEmpty) {
            visible = !visible
            canvasView.invalidate()
        }
    }


    fun setSrcMirrorImage(flip: Boolean) {
        srcPath.isMirrored = flip
        // The indicator depends on which corners face each other, so it is rebuilt as soon as
        // mirroring changes.
        updateIndicator()
    }

    suspend fun renderTo(
        dst: BitmapLayer?,
        src: ImageWrapper?,
        matrix: Matrix,
        contentBounds: RectF,
    ) {
        if (dst == null || src == null) return


        // Draws straight into the layer's current bitmap, which is then replaced by a copy.
        val canvas = Canvas(dst.getBitmap())
        canvas.withSave {
            // 转换到 bitmap 的坐标
            matrix.invert(tempMatrix)
            withMatrix(tempMatrix) {
                drawImage(
                    canvas = canvas,
                    image = src,
                    matrix = matrix,
                    canvasBounds = contentBounds,
                )
            }
        }

        // The result of drawImage is not checked, so the bitmap is copied and both paths are
        // cleared even when nothing was drawn.
        dst.setBitmap(dst.getBitmap().copy(Bitmap.Config.ARGB_8888, true))
        dst.getBitmap().prepareToDraw()
        clearPaths()
    }

    fun clearPaths() {
        srcPath.reset3()
        dstPath.reset3()
    }

    fun reset() {
        srcPath.reset3()
        dstPath.reset3()
    }

    /**
     * Draws only the outlines and the indicator, not the replaced image.
     */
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
        // The image is drawn even while the overlay is hidden; outlines appear only when drawing
        // succeeded and visible is set.
        if (!result || !visible) return

        srcPath.draw(canvas)
        dstPath.draw(canvas)
        drawIndicator(canvas, paint)
    }


    // ===== Touch Event Handling =====

    fun onTouchEvent(event: MotionEvent): Boolean {
        if (!visible) return false

        // A path is picked only when a second finger lands, at the first pointer's position. A
        // one-finger touch returns false, which leaves the event to other handlers. The chosen
        // path stays active until the next ACTION_DOWN.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                multiTouch = false
                activePath = null
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                multiTouch = true
                if (activePath == null) onSelectActivatePath(event.x, event.y)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                multiTouch = false
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // During POINTER_UP, pointerCount still counts the finger being lifted, so three
                // fingers down leaves two.
                multiTouch = event.pointerCount > 2
            }
        }

        if (activePath != null) {
            gestureHelper.handleTouch(event)
            canvasView.invalidate()
        }

        return activePath != null
    }


    override fun onScale(
        e: MotionEvent,
        factor: Float,
        px: Float,
        py: Float,
    ) {
        val active = activePath ?: return
        val oldScale = active.getUniformScale()

        // 限制缩放范围
        if ((oldScale >= maxScale && factor >= 1f) ||
            (oldScale <= minScale && factor <= 1f)
        ) return

        val newScale = oldScale * factor

        if (newScale <= maxScale && minScale <= newScale) {
            active.scaleAt(factor, factor, px, py)
            if (activePath == srcPath) dstPath.scaleAtCenter(factor, factor)
            else srcPath.scaleAtCenter(factor, factor)
        } else {
            // Clamps the step so the result lands exactly on the limit. Example: oldScale 4.8,
            // maxScale 5, factor 1.1 gives 5.28, so the factor used becomes 5 / 4.8 ≈ 1.042.
            val adjusted = newScale.coerceIn(minScale, maxScale) / oldScale
            active.scaleAt(adjusted, adjusted, px, py)
            // The other path gets the same factor about its own centre, so both quads keep the
            // same size ratio.
            if (activePath == srcPath) dstPath.scaleAtCenter(adjusted, adjusted)
            else srcPath.scaleAtCenter(adjusted, adjusted)
        }

        onChanged?.invoke()
    }

    override fun onRotate(
        e: MotionEvent,
        angle: Float,
        px: Float,
        py: Float,
    ) {
        // Only the source path is ever rotated here: about the pivot when it is active, otherwise
        // about its own centre.
        if (activePath == srcPath) srcPath.rotateAt(angle, px, py)
        else srcPath.rotateAtCenter(angle)

        onChanged?.invoke()
    }


    override fun onMove(
        e: MotionEvent,
        dx: Float,
        dy: Float,
    ) {
        val active = activePath ?: return

        val cx = active.getCenterX()
        val cy = active.centerY

        val target = canvasView.renderer.displayRect()
        // The move is skipped while the display rect is empty.
        if (!target.isEmpty) {
            // 中心点限制在内容区域内
            val tx = (dx + cx).coerceIn(target.left, target.right)
            val ty = (dy + cy).coerceIn(target.top, target.bottom)

            val tdx = tx - cx
            val tdy = ty - cy

            activePath?.translateBy(tdx, tdy)

            onChanged?.invoke()
        }
    }

    // ===== Path Management =====

    fun onSelectActivatePath(x: Float, y: Float) {
        // Nothing is selected until a destination path exists.
        if (dstPath.isEmpty) return

        val result = when {
            srcPath.containsPoint(x, y) -> {
                LogUtils.log("点击src路径内")
                srcPath
            }
            // 优先级2: 检查点是否在dst路径内
            dstPath.containsPoint(x, y) -> {
                LogUtils.log("点击dst路径内")
                dstPath
            }
            // 优先级3: 检查点击点是否在src边框内
            srcPath.hitTestBase(x, y) -> {
                LogUtils.log("点击src边框内")
                srcPath
            }
            // 优先级4: 计算点击点到两个边框的距离，选择更近的边框
            else -> {
                val srcDistance = srcPath.distanceToEdge(x, y)
                val dstDistance = dstPath.distanceToEdge(x, y)
                // A tie in distance selects dst.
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
        // The scale limits depend on the active path's scale, so they must be recomputed.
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
        // Returns false without drawing anything when there is no image or either path is empty.
        if (srcPath.isEmpty || dstPath.isEmpty) return false

        updateMatrices(matrix)

        // 新图层
        val saveLayer = canvas.saveLayer(null, null)

        // 裁剪到内容区域
        canvas.clipRect(canvasBounds)
        // The clip below is in image coordinates, so it becomes the image's rectangle warped onto
        // the destination quad. The next concat of the inverse brings the drawing transform back
        // to what it was.
        canvas.concat(mappingMatrix)

        // --- Clip ---
        if (image.width > 2 && image.height > 2) {
            // A one-pixel inset drops the image's edge pixels. At a width of 2 or less the inset
            // would leave an empty rect, so the full rect is used instead.
            canvas.clipRect(1f, 1f, image.width - 1f, image.height - 1f)
        } else {
            canvas.clipRect(0f, 0f, image.width.toFloat(), image.height.toFloat())
        }

        canvas.concat(inverseMatrix)


        // --- Draw DST ---
        val strokeWidth = computeStrokeWidth()
        // Draws the mask. Example: hardness 50 and dst stroke width 20 give a computed width of 6
        // and an offset of -0.1 * 6 / 2 = -0.3.
        dstPath.drawContent(
            canvas,
            Color.WHITE,  // 固定为白色
            (OFFSET_FACTOR * strokeWidth / 2f),
            strokeWidth,
            alpha,
        )

        // --- Draw SRC ---
        paint.alpha = 255
        paint.maskFilter = null
        paint.xfermode = srcInXfermode

        // The canvas transform is back to its starting state here, so the image is placed by
        // mappingMatrix alone.
        drawContent(canvas, image, mappingMatrix, paint)

        paint.xfermode = null

        // Composites the masked image back onto the canvas.
        canvas.restoreToCount(saveLayer)
        return true
    }

    fun drawIndicator(canvas: Canvas, paint: Paint) = indicator.draw(canvas, paint)

    fun drawContent(canvas: Canvas, image: ImageWrapper, matrix: Matrix, paint: Paint) {
        image.draw(canvas, matrix, paint)
    }

    // ===== Parameter Setters =====

    fun applyPath(
        path:Path,
        paint: Paint,
        mode: Int,
    ): Boolean {
        // Mode is set before setStrokePath so the new content is built for it.
        setMode(mode)
        if (dstPath.setStrokePath(canvasView.renderer.imageTransform().getUniformScale(), path, paint)) {
            // The source starts as a copy of the destination and is then offset so the two do not
            // overlap.
            dstPath.copyTo(srcPath)
            val target = canvasView.renderer.displayRect()
            val bounds = RectF()
            dstPath.computeBounds(bounds)

            val cx = dstPath.getCenterX()
            val cy = dstPath.centerY
            val centerX = target.centerX()
            val centerY = target.centerY()

            // Moves 200 px toward the display centre on each axis. Example: cx 100, display centre
            // 500 and right edge 250 give a target of 300, clamped to 250, so ndx is 150.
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
            srcPath.translateBy(ndx, tdy)

            canvasView.invalidate()

            // Re-applies the current hardness, which also invalidates the view.
            setHardness(hardness)
            visible = true

            // The caller's path is reset whether or not setStrokePath succeeds.
            path.reset()
            updateIndicator()
            return true
        }
        path.reset()
        return false
    }

    fun setAlpha(alpha: Float) {
        // Example: 127.6 becomes 128 and 300.4 becomes 255.
        this@ReplacementOverlay.alpha = alpha.roundToInt().coerceIn(0, 255)
        canvasView.invalidate()
    }

    fun setHardness(hardness: Float) {
        this@ReplacementOverlay.hardness = hardness
        canvasView.invalidate()
    }

    fun updateMatrices(matrix: Matrix) {
        // 检查缓存是否有效
        if (srcPath.revision == cachedSrcKey && dstPath.revision == cachedDstKey) {
            return
        }

        // 更新缓存键
        cachedSrcKey = srcPath.revision
        cachedDstKey = dstPath.revision

        srcPath.update()
        dstPath.update()

        // --- SRC mapping ---
        if (srcPath.isMirrored) {
            // When mirrored, the path's corners are mapped through its matrix after a horizontal
            // flip about its local centre (width / 2, height / 2).
            srcPath.fillCorners(srcPoints)
            tempMatrix.set(srcPath.matrix)
            tempMatrix.preScale(-1f, 1f, srcPath.width / 2f, srcPath.height / 2f)
            tempMatrix.mapPoints(srcPoints)
        } else {
            srcPath.corners.copyInto(srcPoints, 0, 0, srcPoints.size)
        }

        matrix.invert(inverseMatrix)
        // Turns the source corners from view coordinates into image coordinates, so the mapping
        // samples the image itself.
        inverseMatrix.mapPoints(srcPoints)

        // --- DST mapping ---
        val srcDst = if (dstPath.isMirrored) {
            dstPath.fillCorners(dstPoints)
            tempMatrix.set(dstPath.matrix)
            tempMatrix.preScale(-1f, 1f, dstPath.width / 2f, dstPath.height / 2f)
            tempMatrix.mapPoints(dstPoints)
            dstPoints
        } else {
            // Destination corners stay in view coordinates.
            dstPath.corners
        }

        // polyToPoly: SRC(0,1,2,3) -> DST
        mappingMatrix.setPolyToPoly(srcPoints, 0, srcDst, 0, 4)
        // Overwrites the inverse of matrix held a few lines above; drawImage needs this inverse to
        // undo the concat before it draws the mask.
        mappingMatrix.invert(inverseMatrix)

        updateIndicator()
    }


    // ===== Utility Methods =====

    private fun distance(from: Offset, to: Offset): Float =
        hypot(from.x - to.x, from.y - to.y)

    fun updateIndicator() {
        // When accept returns true the indicator is cleared and no corners are compared.
        if (srcPath.accept(dstPath)) {
            indicator.reset()
            return
        }

        var minDistance: Float = Float.MAX_VALUE
        var bestSrcPoint: Offset = Offset.Unspecified
        var bestDstPoint: Offset = Offset.Unspecified

        // ===== SRC 映射 =====
        val srcMatrix = if (srcPath.isMirrored) {
            srcPath.scratchMatrix.set(srcPath.matrix)
            srcPath.scratchMatrix.preScale(
                -1f,
                1f,
                srcPath.width / 2f,
                srcPath.height / 2f,
            )
            srcPath.scratchMatrix
        } else {
            srcPath.matrix
        }

        // 镜像时左右角点互换
        val srcCorners = if (srcPath.isMirrored) {
            // Both orders hold the same four corners, so the exhaustive search below changes only
            // in which pair wins a tie.
            arrayOf(srcPath.cornerBottomLeft, srcPath.cornerTopRight, srcPath.cornerTopLeft, srcPath.cornerBottomRight)
        } else {
            arrayOf(srcPath.cornerTopLeft, srcPath.cornerTopRight, srcPath.cornerBottomLeft, srcPath.cornerBottomRight)
        }

        // ===== DST 映射 =====
        val dstMatrix = if (dstPath.isMirrored) {
            dstPath.scratchMatrix.set(dstPath.matrix)
            dstPath.scratchMatrix.preScale(
                -1f,
                1f,
                dstPath.width / 2f,
                dstPath.height / 2f,
            )
            dstPath.scratchMatrix
        } else {
            dstPath.matrix
        }

        val dstCorners = if (dstPath.isMirrored) {
            arrayOf(dstPath.cornerBottomLeft, dstPath.cornerTopRight, dstPath.cornerTopLeft, dstPath.cornerBottomRight)
        } else {
            arrayOf(dstPath.cornerTopLeft, dstPath.cornerTopRight, dstPath.cornerBottomLeft, dstPath.cornerBottomRight)
        }

        // ===== 距离计算 =====
        for (srcCorner in srcCorners) {
            // Checks all 16 corner pairs, skipping unspecified corners. If none are specified,
            // both points stay Unspecified and are passed on as they are.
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

        indicator.setPoints(bestSrcPoint.packedValue, bestDstPoint.packedValue)
    }

    fun computeStrokeWidth(): Float {
        // The result is zero at hardness 100 and grows as hardness drops. Example: hardness 40 and
        // stroke width 10 give 60 * 10 / 100 * 0.6 = 3.6.
        return (100f - hardness) * dstPath.getStrokeWidth() / 100f * 0.6f
    }

    fun markDirty() {
        dirty = true
    }

    // ===== Target Transform =====

    fun computeOffset(): Offset {
        if (dirty) {
            val active = activePath
            // With no active path, the previous range is kept but dirty is still cleared.
            if (active != null) {
                val imageScale = canvasView.renderer.imageTransform().getUniformScale()
                // Example: image scale 2 and active.scale 4 give a range of 0.05 to 2.5.
                val minScale = imageScale / active.scale * 0.1f
                val maxScale = imageScale / active.scale * 5.0f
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
        dstMatrix.set(dstPath.matrix)

        // Appending the inverse of the view's draw matrix moves screen geometry into image
        // coordinates.
        canvasView.getDrawMatrix().invert(tempMatrix)
        dstMatrix.postConcat(tempMatrix)

        // The mapping followed by that inverse carries the source region's image coordinates onto
        // the destination region's image coordinates.
        val outMatrix = Matrix(mappingMatrix)
        outMatrix.postConcat(tempMatrix)

        val strokeWidth = computeStrokeWidth()
        val outPath = if (mode == 0) {
            dstPath.buildOutline(dstMatrix)
        } else {
            dstPath.buildFillOutline((strokeWidth * OFFSET_FACTOR) / 2f, dstMatrix)
        }

        // OFFSET_FACTOR is negative, so this widens the stroke. Example: width 20 and computed
        // width 6 give 20.6 before mapRadius scales it.
        val finalStrokeWidth = dstMatrix.mapRadius(dstPath.getStrokeWidth() - OFFSET_FACTOR * strokeWidth)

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

    internal fun applyState(state: ReplacementData?, matrix: Matrix) {
        // A null state clears both paths and leaves alpha and hardness as they were.
        if (state == null) { clearPaths(); return }

        val mappedBounds = FloatArray(8)

        setMode(state.mode)
        srcPath.setMode(state.mode)
        srcPath.setSize(state.size.width, state.size.height)
        srcPath.update()
        // getState stores corners mapped through its matrix, and this maps them through this
        // matrix. A round trip restores the same corners only when the two matrices are inverses.
        matrix.mapPoints(mappedBounds, state.srcBoundsPoints)
        // Fits the path's local corners, refreshed by update(), onto the stored quad; the result
        // places the restored content.
        tempMatrix.setPolyToPoly(srcPath.corners, 0, mappedBounds, 0, 4)
        srcPath.updateContent(
            state.size,
            state.path,
            state.strokeWidth,
            state.defaultScale,
            tempMatrix,
        )
        srcPath.setCorners(
            state.srcLeftOffset,
            state.srcTopOffset,
            state.srcRightOffset,
            state.srcBottomOffset,
        )

        dstPath.setMode(state.mode)
        dstPath.setSize(state.size.width, state.size.height)
        dstPath.update()
        matrix.mapPoints(mappedBounds, state.dstBoundsPoints)
        tempMatrix.setPolyToPoly(dstPath.corners, 0, mappedBounds, 0, 4)
        dstPath.updateContent(
            state.size,
            state.path,
            state.strokeWidth,
            state.defaultScale,
            tempMatrix,
        )
        dstPath.setCorners(
            state.dstLeftOffset,
            state.dstTopOffset,
            state.dstRightOffset,
            state.dstBottomOffset,
        )

        // Only the source mirror flag is restored, matching what getState saves.
        srcPath.isMirrored = state.isMirrorImage

        setAlpha(state.alpha.toFloat())
        setHardness(state.hardness)

        // Forces the next updateMatrices call to rebuild, whatever the restored paths' revisions
        // are.
        cachedSrcKey = Int.MAX_VALUE
        cachedDstKey = Int.MAX_VALUE
    }

    internal fun getState(state: ReplacementData?, matrix: Matrix): ReplacementData? {
        if (isDstEmpty) return null
        // Writes into the given object when there is one, otherwise into a new one.
        val result = state ?: ReplacementData()

        result.mode = mode
        result.size = IntSize(srcPath.width, srcPath.height)
        // Only the source path's content is saved; applyState loads it into both paths.
        srcPath.getPath(result.path)
        result.strokeWidth = srcPath.getStrokeWidth()
        result.defaultScale = srcPath.scale

        // update() refreshes corners before they are read.
        srcPath.update()
        dstPath.update()
        matrix.mapPoints(result.srcBoundsPoints, srcPath.corners)
        matrix.mapPoints(result.dstBoundsPoints, dstPath.corners)

        // Saved as top-left, top-right, bottom-left, bottom-right under these field names, the
        // same order that setCorners takes them back.
        result.srcLeftOffset = srcPath.cornerTopLeft
        result.srcTopOffset = srcPath.cornerTopRight
        result.srcRightOffset = srcPath.cornerBottomLeft
        result.srcBottomOffset = srcPath.cornerBottomRight
        result.dstLeftOffset = dstPath.cornerTopLeft
        result.dstTopOffset = dstPath.cornerTopRight
        result.dstRightOffset = dstPath.cornerBottomLeft
        result.dstBottomOffset = dstPath.cornerBottomRight

        result.isMirrorImage = srcPath.isMirrored
        result.alpha = alpha
        result.hardness = hardness

        return result
    }

    internal fun getState(matrix: Matrix): ReplacementData? = getState(null, matrix)

    companion object {
        // Negative, so the mask is offset by -0.1 of the computed width over two and the exported
        // stroke grows by 0.1 of it.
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
            // The fill covers the shape, and a stroke of width hardness grows it by hardness / 2
            // on each side.
            if (isStroke) {
                paint.style = Paint.Style.FILL
                canvas.drawPath(path, paint)

                paint.style = Paint.Style.STROKE
                paint.strokeWidth = hardness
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
            // Example: strokeWidth 10 and hardness 3 give a width of 16 when isStroke is set.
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
            val style = paint.style
            val strokeWidth = paint.strokeWidth
            val color = paint.color
            // Saves the fields this call may change so they can be put back. Alpha lives in color,
            // so restoring color also undoes resetAlpha.
            val maskFilter = paint.maskFilter

            if (resetAlpha) {
                paint.alpha = alpha
            }

            // 设置硬度（模糊效果）- 使用缓存
            // 硬度越低，模糊越大
            paint.maskFilter = if (isStroke) {
                null // 描边填充不需要模糊来做效果
            } else {
                // With a null cache there is no blur at all.
                filterCache?.blurMask(hardness)
            }

            // 绘制路径
            if (mode == 0) {
                strokePath(canvas, paint, isStroke)
            } else {
                fillPath(canvas, paint, isStroke)
            }

            if (paint.style != style) {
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
            // Returns the same instance for an identity matrix; otherwise the path, both widths
            // and the matrix are remapped into a new bean.
            if (matrix.isIdentity) return this

            // 1. 变换路径
            val newModelPath = Path()
            path.transform(matrix, newModelPath)

            // 2. 变换线宽和硬度
            val newStrokeWidth = matrix.mapRadius(strokeWidth)
            // mapRadius gives one length for both axes, so a non-uniform scale reaches the widths
            // only approximately.
            val newHardness = matrix.mapRadius(hardness)

            // 3. 变换矩阵
            val newModelMatrix = Matrix(this.transformMatrix)
            // The new matrix is applied after the stored one, so the bean keeps describing where
            // content ends up.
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
