/*
 * Drives a perspective-correction view by combining a PerspectiveTransformer crop state, a blurred
 * image drawable and an animated display transform (offset, scale and rotation measured against
 * the container). Slider callbacks tilt the crop state on x or y. Touch events go to a gesture
 * detector whose pan, zoom and rotation snap the animator, and when the gesture ends ensureDisplay
 * fits the transform so the image covers the crop rect, then animates to it. startRendering must
 * run first, because it sets the image, host, sizes and layer renderer; runLifecycle then redraws
 * on each animator value and follows stability changes until cancelled, after which the blur
 * bitmap is recycled. Drawing reads cropState and animatedTransform, and skips any canvas
 * transform when the animated value equals currentTransform.
 */
package com.ralbenex.commont.render.correction

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import androidx.annotation.DrawableRes
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import com.ralbenex.commont.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AnimatedValue
import unnamed.AnimationState2
import unnamed.AppFeatures
import unnamed.AppLog
import unnamed.EmptyLayer
import unnamed.ImageWrapper
import unnamed.Invalidatable
import unnamed.Logger2
import unnamed.Logger3
import unnamed.PerspectiveTransformer
import unnamed.PolygonUtils
import unnamed.ScaledBitmapRenderer
import unnamed.TransformGestureDetector

/**
 * 矫正界面的渲染控制器
 *
 * 滑条：
 *     [onAxisMoved] -> 滑动滑条，按方向旋转矫正框
 *     [onAxisPressed] -> 清除当前方向并重新计算显示变换
 *     [onAxisReleased] -> 记录当前方向
 * 触摸矫正：
 *     [onTransform] -> 矫正触摸
 *     [onComplete] -> 触摸结束
 */
class CorrectionDraw(context: Context) :
    CorrectionAxesState.CorrectionListener,
    Density,
    TransformGestureDetector.TransformListener {


    /**
     * Holder for shared flags: touching, activeAxis and animationRunning are read and written
     * through it, and observeEnabled suspends on its settle notifications.
     */
    private val delegate = BlurCorrector()
    /** 矫正框的渲染 */
    private val surface = CorrectionBlurDrawable(EmptyLayer.EMPTY)
    /** 用于变换操作的临时矩阵 */
    private val tempMatrix = Matrix()

    /** 矫正控制器，用于执行滑条动画 */
    private var controller: CorrectionAxesState? = null

    /** 渲染宿主，用于刷新视图 */
    private var host: Invalidatable? = null

    /** 控制矫正框的状态 */
    private val cropState = PerspectiveTransformer()
    /** 内容绘制画笔 */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /** 矫正框的描边 */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.White.toArgb()
        // The width set here is replaced on every drawBorder call with 1dp at the density current
        // at that moment, so density updates reach the border and the grid.
        strokeWidth = 1f.dp.toPx()

        // Zero offsets with a 10px blur put a translucent dark halo evenly around every border and
        // grid line.
        setShadowLayer(
            10f,
            0f,
            0f,
            android.graphics.Color.parseColor("#26000000")
        )
    }

    /**
     * Non-null only while runLifecycle's coroutineScope is active; restartAnimation launches the
     * slider animation into it, and the launch is skipped outside rendering.
     */
    private var scope: CoroutineScope? = null

    /**
     * Size of the view in pixels, used by toMatrix, applyToCanvas and toState. Zero makes
     * ensureDisplay and onTransform return early.
     */
    private var containerSize: IntSize = IntSize.Zero

    /** 用于 [ensureDisplay] 的画布尺寸 */
    private var canvasSize: IntSize = IntSize.Zero

    // Handle 拖动的图标
    private val topLeftHandle = loadDrawable(context,R.drawable.ic_left_top)
    private val bottomLeftHandle  = loadDrawable(context,R.drawable.ic_left_bottom)
    private val topRightHandle = loadDrawable(context,R.drawable.ic_right_top)
    private val bottomRightHandle = loadDrawable(context,R.drawable.ic_right_bottom)

    /** 可动画化的显示变换 */
    private val animator = AnimatedValue().apply { setAnimationSpec(tween(300)) }
    /** 以容器中心为基准的变换（触摸结束后恢复到该变换） */
    private var currentTransform: AnimationState2 = AnimationState2.identity

    /** 密度与字体缩放，由 [updateDensity] 更新 */
    override var density: Float = 1f
    /**
     * updateDensity compares both density and fontScale to decide whether handle bounds need
     * resetting.
     */
    override var fontScale: Float = 1f

    /** 缩放/旋转检测器 */
    internal val gestureHelper by lazy { TransformGestureDetector(context).setListener(this).setRotationEnabled(true) }

    /** 矫正框存在倾斜，或当前变换与基准变换不一致时需要更新 */
    val needsUpdate: Boolean get() = cropState.hasTilt() || animatedTransform() != currentTransform

    /** 画布和容器尺寸是否有效 */
    val hasValidSize: Boolean get() = surface.width > 0 && surface.height > 0 && containerSize.let { it.width > 0 && it.height > 0 }

    /** 网格在 x 轴上的步长 */
    fun gridStepX(width: Float) = width / 3f

    /** 网格在 y 轴上的步长 */
    fun gridStepY(height: Float) = height / 3f

    /**
     * 绑定矫正控制器，并同步其当前角度。
     */
    fun attachController(controller: CorrectionAxesState) {
        // The previous controller is detached first so it stops calling back; syncWithController
        // then applies the new controller's angles to the crop state at once.
        this.controller?.attachListener(null)
        this.controller = controller
        controller.attachListener(this)
        syncWithController()
    }

    /**
     * 将 [AnimationState2] 的参数写入 Matrix。
     */
    fun AnimationState2.toMatrix(matrix: Matrix = tempMatrix): Matrix {
        // With the default argument the shared tempMatrix is overwritten, so a result from an
        // earlier argument-less call is invalid once this runs again.
        AnimationState2.writeMatrix(matrix, this, containerSize)
        return matrix
    }

    /**
     * 计算显示变换矩阵，包含旋转/缩放及透视矫正矩阵。
     *
     * @return 成功则返回对应的 [AnimationState2]，否则返回 null
     */
    fun AnimationState2.computeDisplayTransform(): AnimationState2? {
        // preConcat applies the crop perspective matrix to points before the display transform,
        // giving the full image-to-view mapping that computeFitMatrix tests against the crop rect.
        val matrix = toMatrix()
        matrix.preConcat(cropState.matrix)
        val canvasRectF = RectF(0f, 0f, canvasSize.width.toFloat(), canvasSize.height.toFloat())
        val cropRectF = cropState.cropRect.toAndroidRectF()
        // The timing is used only for the debug log below.
        val startTime = System.currentTimeMillis()
        val calculateRes = PolygonUtils.INSTANCE.computeFitMatrix(canvasRectF, matrix, cropRectF)
        val elapsed = System.currentTimeMillis() - startTime

        // 输出耗时日志期间临时设置日志配置，输出后若未被他处修改则恢复
        val logConfig = AppLog.config
        val stackOffset = logConfig.stackOffset
        val stackDepth = logConfig.stackDepth
        if (logConfig.enabled) {
            val (savedOffset, savedDepth) = synchronized(logConfig) {
                logConfig.stackOffset to logConfig.stackDepth
            }
            logConfig.stackOffset = stackOffset
            logConfig.stackDepth = stackDepth
            try {
                AppLog.debug(
                    "PerspectiveTransformerRenderDelegate",
                    "ensureDisplay 耗时: ${elapsed}ms, 结果: ${calculateRes != null}"
                )
            } finally {
                synchronized(logConfig) {
                    // Compare-and-restore under the config lock: if another thread changed either
                    // field during the log call, its values are kept rather than overwritten.
                    if (logConfig.stackOffset == stackOffset && logConfig.stackDepth == stackDepth) {
                        logConfig.stackOffset = savedOffset
                        logConfig.stackDepth = savedDepth
                    }
                }
            }
        }
        // Null means no fitting correction was found; ensureDisplay then leaves the animator
        // target unchanged.
        val res = calculateRes ?: return null

        // toMatrix rewrites the matrix without the crop perspective part, and postConcat applies
        // the fit correction after the display transform, in view coordinates, before decomposing
        // back to a state.
        toMatrix(matrix)
        matrix.postConcat(res)
        return matrix.toState()
    }

    /** 由矩阵还原出 [AnimationState2] */
    /** Scratch space for [toState]. */
    private val matrixValues = FloatArray(4)

    fun Matrix.toState(): AnimationState2 = AnimationState2.fromMatrix(this, containerSize, matrixValues)

    /** 收集动画变换并刷新视图 */
    suspend fun collectTransforms() = animator.apply { setEnabledCallback { delegate.animationRunning = it } }.collect { invalidateView() }

    /**
     * Suspends for as long as notifyAfterSettle does; runLifecycle launches it as a child.
     * surface.isEnabled mirrors stability, and drawGrid hides the grid while it is true.
     */
    suspend fun observeEnabled(): Unit = delegate.notifyAfterSettle(object : BlurCorrector.StableListener {
        override fun onStableChanged(isStable: Boolean) {
            val wasEnabled = surface.isEnabled
            surface.isEnabled = isStable
            // A redraw is requested only on an actual change, so repeated reports of the same
            // state do not cause extra frames.
            if (wasEnabled != isStable) invalidateView()
        }
    })

    /** 标记 [host] 需要重绘 */
    private fun invalidateView() {
        host?.invalidate()
    }

    private fun isTouching(): Boolean = delegate.touching

    private fun setTouching(touching: Boolean) {
        delegate.touching = touching
    }

    /**
     * onAxisPressed passes -1 to clear the axis; onAxisReleased stores the released axis.
     */
    fun setActiveAxis(axis: Int) {
        delegate.activeAxis = axis
    }

    fun activeAxis(): Int = delegate.activeAxis

    /** 变换的渲染实现 */
    fun drawWithTransform(canvas: Canvas, state: AnimationState2, draw: Canvas.() -> Unit) {
        // Fast path: the base transform needs no canvas change, so the save/restore is skipped.
        if (state == currentTransform) { canvas.draw(); return }
        val sc = canvas.save()
        try {
            state.applyToCanvas(canvas, containerSize)
            canvas.draw()
        } finally {
            // Restoring in finally keeps an exception in draw from leaving the transform on the
            // caller's canvas.
            canvas.restoreToCount(sc)
        }
    }

    /** 绘制所有内容 */
    fun drawAll(canvas: Canvas) {
        // Content is drawn first so the border and grid lines land on top of it.
        drawContent(canvas)
        drawBorder(canvas)
        drawGrid(canvas)
    }


    // ------------------------------------------ 绘制 ---------------------------------------

    /** 绘制矫正框中的内容 */
    fun drawContent(canvas: Canvas) {
        cropState.draw(canvas, fillPaint)
    }


    /**
     * 绘制选框的边框。
     */
    fun drawBorder(canvas: Canvas) {
        val cropRect = cropState.cropRect
        // At density 2 the stroke is 2px; with crop left at 100 the line is drawn at 99 and covers
        // 98 to 100, so the stroke sits fully outside the crop rect and its inner edge meets it.
        val strokeWidth = 1f.dp.toPx()
        val halfStroke = strokeWidth / 2
        val l = cropRect.left - halfStroke
        val t = cropRect.top - halfStroke
        val r = cropRect.right + halfStroke
        val b = cropRect.bottom + halfStroke

        strokePaint.strokeWidth = strokeWidth
        canvas.drawRect(l, t, r, b, strokePaint)
    }

    /** 绘制 3*3 网格 */
    fun drawGrid(canvas: Canvas) {
        // The grid shows only while the surface is not enabled, which observeEnabled ties to the
        // corrector's stability.
        if (surface.isEnabled) return

        val rect = cropState.cropRect
        // A width of 300 gives a step of 100, so the two inner vertical lines fall at left+100 and
        // left+200; the outer edges are left to the border.
        val stepX = gridStepX(rect.width)
        val stepY = gridStepY(rect.height)
        for (i in 1..2) {
            val x = rect.left + i * stepX
            canvas.drawLine(x, rect.top, x, rect.bottom, strokePaint)
        }
        for (i in 1..2) {
            val y = rect.top + i * stepY
            canvas.drawLine(rect.left, y, rect.right, y, strokePaint)
        }
    }

    /**
     * 以 (x, y) 为中心绘制 handle 图标。
     *
     * @param x 以视图坐标表示的 X
     * @param y 以视图坐标表示的 Y
     */
    fun drawHandle(canvas: Canvas, drawable: Drawable?, x: Float, y: Float) {
        // A null drawable draws nothing.
        if (drawable == null) return

        val bounds = drawable.bounds
        // The translation puts the drawable's centre at (x, y): bounds 0,0,120,120 with x = 50
        // give cx = -10. Subtracting bounds.left also handles bounds that do not start at 0, and
        // halving is integer division.
        val cx = x - bounds.width() / 2 - bounds.left
        val cy = y - bounds.height() / 2 - bounds.top

        val sc = canvas.save()
        canvas.translate(cx, cy)
        try {
            drawable.draw(canvas)
        } finally {
            canvas.restoreToCount(sc)
        }
    }

    /**
     * Clears the active axis and refits the display transform before the slider drag starts;
     * ensureDisplay also stops the animator and starts the slider animation through
     * restartAnimation.
     */
    override fun onAxisPressed(axis: Int) {
        setActiveAxis(-1)
        ensureDisplay()
        invalidateView()
    }

    /**
     * Axis 0 drives the x tilt and axis 1 the y tilt with the delta negated. Any other axis
     * returns without a redraw.
     */
    override fun onAxisMoved(axis: Int, normalizedDelta: Float) {
        when (axis) {
            0 -> translateX(
                cropState,
                normalizedDelta
            )
            1 -> translateY(
                cropState,
                -normalizedDelta
            )

            else -> return
        }
        invalidateView()
    }

    override fun onAxisReleased(axis: Int) {
        setActiveAxis(axis)
        invalidateView()
    }

    /**
     * 更新密度及字体缩放。只有当字体缩放或密度变化时才重新计算。
     */
    fun updateDensity(density: Density) {
        // The new values are stored before the comparison, so an unchanged Density returns early
        // with the fields already current. A change resets handle bounds and redraws.
        val oldDensity = this.density
        val oldFontScale = fontScale
        this.density = density.density
        fontScale = density.fontScale
        if (oldDensity == density.density && oldFontScale == density.fontScale) return
        resetHandleBounds()
        invalidateView()
    }

    /** x 轴变换 */
    fun translateX(transformer: PerspectiveTransformer, normalizedDelta: Float) {
        // gridStepX divides by three here, so a normalized delta of 0.9 passes 0.3 to
        // setRotationX.
        transformer.setRotationX(gridStepX(normalizedDelta))
    }

    /** y 轴变换 */
    fun translateY(transformer: PerspectiveTransformer, normalizedDelta: Float) {
        transformer.setRotationY(gridStepY(normalizedDelta))
    }

    /**
     * Ends a gesture: the crop state is refreshed if tilted, and the animator jumps to the
     * centered base transform without animating, discarding the gesture's pan and zoom.
     */
    override fun onComplete() {
        cropState.refreshIfTilted()
        animator.snapTo(currentTransform)
        invalidateView()
    }

    // ---------------------------------------------  Action --------------------------------------------

    /**
     * 开始渲染。必须在协程中调用，内部使用 [runLifecycle]。
     *
     * @param image 渲染的图片
     * @param container 容器
     * @param containerSize 容器尺寸
     */
    suspend fun startRendering(image: ImageWrapper, container: Invalidatable, containerSize: IntSize = IntSize.Zero) = withContext(Dispatchers.Main) {
        surface.layer = image
        host = container
        this@CorrectionDraw.containerSize = containerSize
        // canvasSize has to be set before updateSize, whose transform-preserving branch and the
        // later ensureDisplay both require a non-zero image size.
        canvasSize = IntSize(image.width, image.height)
        cropState.setTarget(surface)
        updateSize(containerSize)
        surface.generateBlurAsync()
        // Same fast path as drawWithTransform, but animatedTransform is read on every draw, so the
        // image follows the animator frame by frame.
        surface.renderer = object : CorrectionBlurDrawable.LayerRenderer {
            override fun draw(canvas: Canvas, matrix: Matrix, paint: Paint?, surface: CorrectionBlurDrawable.LayerRenderer.LayerDrawer) {
                val state = animatedTransform()

                if (state == currentTransform) {
                    surface.draw(canvas, matrix, paint)
                    return
                }
                val sc = canvas.save()
                try {
                    state.applyToCanvas(canvas, this@CorrectionDraw.containerSize)
                    surface.draw(canvas, matrix, paint)
                } finally {
                    canvas.restoreToCount(sc)
                }
            }
        }
        invalidateView()
        // runLifecycle suspends until the scope is cancelled; the finally recycles the blur bitmap
        // even on cancellation.
        try {
            runLifecycle()
        } finally {
            surface.recycleBlurBitmap()
        }
    }

    /**
     * 在协程内部管理渲染流程：同步启用状态并收集动画变换。
     */
    suspend fun runLifecycle() {
        // coroutineScope does not return until the launched observeEnabled child finishes as well;
        // scope is exposed for restartAnimation only during this block.
        coroutineScope {
            scope = this
            try {
                launch { observeEnabled() }
                collectTransforms()
            } finally {
                scope = null
            }
        }
    }

    /**
     * 更新容器尺寸，并按矫正框宽度的缩放比例保持当前的平移。
     */
    fun updateSize(containerSize: IntSize) {
        val oldContainerSize = this.containerSize

        // 在覆盖 containerSize 之前，保存当前的渲染变换和基准变换。
        val oldCallbackTransform = currentTransform
        val oldVisualTransform = animator.currentValue
        // 保存旧的裁剪框状态，在 cropState.updateSize 之前获取
        val oldCropRectForScaling = cropState.cropRect

        this.containerSize = containerSize
        // Packs the two float bit patterns into one Long, width in the high 32 bits and height in
        // the low 32 bits, masking the height so its sign bits do not spill over.
        cropState.setSize(containerSize.toSize().let { (it.width.toRawBits().toLong() shl 32) or (it.height.toRawBits().toLong() and 0xFFFFFFFFL) })
        // The surface clip follows the new crop rect.
        surface.clipRect = cropState.cropRect.toAndroidRectF()
        // 以容器中心为基准的新变换
        val center = containerSize.center
        this.currentTransform = AnimationState2(Offset(center.x.toFloat(), center.y.toFloat()), 1f, 0f)

        // A base still equal to identity means updateSize has not centered a transform before, so
        // there is no previous offset worth keeping.
        val isFirstTime = oldCallbackTransform == AnimationState2.identity
        val wasEmpty = oldContainerSize.width <= 0 || oldContainerSize.height <= 0
        val isEmpty = this.containerSize.width <= 0 || this.containerSize.height <= 0
        val hasValidCanvasSize = canvasSize.width > 0 && canvasSize.height > 0

        // Translation is carried over only when both old and new container sizes and the canvas
        // size are non-zero; otherwise the view snaps to the new center.
        if (!isFirstTime && !wasEmpty && !isEmpty && hasValidCanvasSize) {
            val oldCropWidth = oldCropRectForScaling.width
            val newCropWidth = cropState.cropRect.width
            if (oldCropWidth > 0 && newCropWidth > 0) {
                // Example: crop width 200 becoming 300 gives 1.5; an old visual offset of
                // (550,400) over an old base of (500,400) is a translation of (50,0), which
                // becomes (75,0) added to the new center. Scale and rotation are kept by copy.
                val renderMatrixScaleFactor = (newCropWidth / oldCropWidth)
                val oldTranslation = oldVisualTransform.offset - oldCallbackTransform.offset
                val newVisualTranslation = oldTranslation * renderMatrixScaleFactor
                val newVisualTransform = oldVisualTransform.copy(
                    offset = currentTransform.offset + newVisualTranslation
                )

                animator.snapTo(newVisualTransform)
            } else {
                // A zero crop width would make the ratio meaningless, so this falls back to the
                // centered base.
                animator.snapTo(currentTransform)
            }
        } else {
            animator.snapTo(currentTransform)
        }

        invalidateView()
    }

    /** 计算并应用显示变换，包括缩放和矫正矩阵 */
    fun ensureDisplay(): Boolean {
        if (containerSize.width <= 0 || containerSize.height <= 0) return false
        if (canvasSize.width <= 0 || canvasSize.height <= 0) return false

        // Stopping the animation first lets currentValue serve as a fixed starting point for the
        // fit.
        restartAnimation()

        val originalState = animator.currentValue

        // A zero-scale transform cannot be fitted.
        if (originalState.isEmpty) return false

        var current: AnimationState2 = originalState
        var finalTransform: AnimationState2? = null
        var attempt = 0
        // The loop body runs at most once: success increments attempt to 1 and the loop exits; a
        // null result or an exception breaks. Exceptions are reported and treated as no result.
        while (attempt < 1) {
            try {
                val res = current.computeDisplayTransform()
                if (res != null) {
                    attempt++
                    current = res
                    finalTransform = res
                    continue
                }
            } catch (e: Exception) {
                AppFeatures.reportException(e, "CorrectionDraw.ensureDisplay")
            }
            break
        }
        if (finalTransform != null) {
            val isValid = finalTransform.isValid
            // Release builds enter the block whatever the validity and return false if the result
            // is invalid; debug builds log invalid results instead. A valid result starts the
            // 300ms tween and returns true.
            if (!AppFeatures.isDebugBuildCached() || isValid) {
                if (!finalTransform.isValid) return false
                animator.setTargetValue(finalTransform)
                return true
            }
            Logger3.warn("Calculated target transform data is invalid: ", finalTransform)
        }
        return false
    }

    /** 停止当前动画，并让控制器执行滑条动画 */
    fun restartAnimation() {
        animator.disableAnimations()
        // Main.immediate starts the slider animation without a dispatch when already on the main
        // thread; nothing is launched if scope or controller is null.
        scope?.launch(Dispatchers.Main.immediate) { controller?.animateSliders() }
    }


    fun resetHandleBounds() {
        // Fixed 120×120 pixel bounds at the origin, so drawHandle shifts each handle by 60px to
        // center it.
        topLeftHandle?.setBounds(0, 0, 120, 120)
        bottomLeftHandle?.setBounds(0, 0, 120, 120)
        topRightHandle?.setBounds(0, 0, 120, 120)
        bottomRightHandle?.setBounds(0, 0, 120, 120)
    }

    /**
     * 根据当前的动画变换计算裁剪结果。
     */
    fun createCropRect(): ScaledBitmapRenderer? {
        // A fresh matrix leaves tempMatrix untouched, and using animatedTransform captures the
        // frame currently shown, even mid-animation.
        val mat = Matrix()
        AnimationState2.writeMatrix(mat, animatedTransform(), containerSize)
        return cropState.computeTransform(mat)
    }

    fun copyMatrixTo(matrix: Matrix) {
        // Copies only the crop perspective matrix, without the display transform.
        matrix.set(cropState.matrix)
    }

    fun loadDrawable(context: Context, @DrawableRes res: Int): Drawable? = null

    /** 获取包含动画的当前变换 */
    fun animatedTransform() = animator.currentValue

    fun onTouchEvent(event: MotionEvent): Boolean {
        // DOWN marks touching and stops the animator so the gesture starts from a still value;
        // every event then reaches the detector, and UP or CANCEL refits before clearing touching.
        // Returning true keeps the rest of the event stream coming to this view.
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            setTouching(true)
            restartAnimation()
        }
        gestureHelper.onTouchEvent(event)
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ensureDisplay()
            setTouching(false)
        }
        return true
    }

    fun syncWithController() {
        // The vertical angle is negated just as in onAxisMoved, so syncing and sliding give the
        // same tilt.
        val c = controller ?: return
        translateX(cropState, c.horizontalAngle)
        translateY(cropState, -c.verticalAngle)
    }

    override fun onTransform(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        // 确保视图尺寸有效，否则直接返回
        if (containerSize.width <= 0 || containerSize.height <= 0) return
        if (canvasSize.width <= 0 || canvasSize.height <= 0) return

        // When the animator is disabled and settled, the gesture builds on targetValue; otherwise
        // it builds on the value being shown.
        val animatedValue = if (!animator.enabled && animator.settled) animator.targetValue else animator.currentValue

        val currentScale = animatedValue.scaleValue
        val newScale = currentScale * zoom
        var scaleRatio = zoom

        // 限制缩放范围在 [0.2, 20.0] 之间
        val minScale = 0.2f
        val maxScale = 20.0f
        // Example: scale 15 with zoom 2 would reach 30, so the ratio becomes 20/15 ≈ 1.33 and the
        // result is 20. Scale 0.3 with zoom 0.5 gives a ratio of 0.2/0.3 ≈ 0.67.
        if (newScale < minScale) {
            scaleRatio = minScale / currentScale
        } else if (newScale > maxScale) {
            scaleRatio = maxScale / currentScale
        }
        val newAnimatedValue = animatedValue.resize(scaleRatio, rotation, pan, centroid)
        // snapTo applies the change without animation, so the image tracks the fingers directly.
        animator.snapTo(newAnimatedValue)
    }

    companion object {
        const val STABLE_VERSION = 0
        const val DEBUG_ENABLED = false
    }


    /** A transform that places nothing: zero scale. */
    private val AnimationState2.isEmpty: Boolean get() = scaleValue == 0f

    /** A transform with finite values and a positive scale. */
    private val AnimationState2.isValid: Boolean
        get() = offset.x.isFinite() && offset.y.isFinite() && scaleValue.isFinite() && scaleValue > 0f &&
            rotationValue.isFinite()
}
