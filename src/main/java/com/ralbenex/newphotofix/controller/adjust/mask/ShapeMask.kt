/*
 * Base for shape masks, handling visibility, a one-time draw preparation, opacity slider binding
 * and pushing draw calls into a renderer's uniform surface. attach stores the session and requests
 * a render. requestRenderImpl reads the real-time flag from the session, sets the mask mode, draws
 * base then overlay under the uniforms lock, and asks the session to render. renderOnce runs
 * prepareDraw only after both sizes are non-empty and only while pending is set. Slider callbacks
 * hide the mask during a press, restore it afterwards, and push alpha changes through
 * refreshOverlay.
 */
package com.ralbenex.newphotofix.controller.adjust.mask

import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.annotation.IntRange
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import unnamed.AdjustRenderDelegate
import unnamed.Logger3
import unnamed.TelsaTecColors
import unnamed.Range2D
import unnamed.RenderSurface
import unnamed.SliderScope

/**
 * Subclasses supply the drawing (prepareDraw, drawFilterBase, drawFilterOverlay) and alpha
 * storage, while this class decides when they run.
 */
abstract class ShapeMask(s: MaskConstantState) : BaseMask(s) {


    // ShapeState类定义: a shape's saved state (its layer is the mask mode, alpha the slider value)
    class Data(
        val layer: Int,
        @IntRange(from = 0, to = 255) val alpha: Int,
        val points: FloatArray
    ) {

        /**
         * points is compared with contentEquals because FloatArray equality is identity, so two
         * states with equal coordinates still count as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            val that = other as Data

            if (layer != that.layer) return false
            if (alpha != that.alpha) return false
            if (!points.contentEquals(that.points)) return false

            return true
        }

        /**
         * Mixes the fields with the multiplier 31 and hashes points by content so it agrees with
         * equals; for layer 1 and alpha 2 the running value is 31 * 1 + 2 = 33 before the points
         * hash is added.
         */
        override fun hashCode(): Int {
            var result = layer
            result = 31 * result + alpha
            result = 31 * result + points.contentHashCode()
            return result
        }
    }

    // 抽象方法声明

    @get:IntRange(from = 0, to = 255)
    abstract val alpha: Int

    abstract val state2: Data

    abstract fun prepareDraw()

    abstract fun drawFilterBase(c: RenderSurface)

    abstract fun drawFilterOverlay(c: RenderSurface)

    abstract fun setAlpha(@IntRange(from = 0, to = 255) alpha: Int)

    abstract fun onRenderSkippedHook()

    abstract fun setState(state: Data)

    // 非抽象方法实现


    var visible2: Boolean = true
        set(value) {
            // Returning on an equal value skips the invalidate call, so repeated show calls cost
            // nothing.
            if (field == value) return // 避免无效更新
            field = value
            invalidate()
        }

    var session: AdjustRenderDelegate? = null

    /** 实时渲染标志 */
    var realTimeUpdate: Boolean = false

    /**
     * 是否未开启实时渲染
     */
    val isNotRealTimeUpdate: Boolean
        get() = !realTimeUpdate
    // *** 状态查询方法 ***
    val isRenderable: Boolean
        get() {
            // Because pending is part of the condition, this becomes false once renderOnce has
            // succeeded, which limits preparation to one run.
            return !isEmptySize(size) && !isEmptySize(viewSize) && pending
        }

    // *** 透明滑块值变化回调 ***
    val onOpacityChanged: (SliderScope, Float, Boolean) -> Unit = { _, value, _ ->
        val newAlpha = value.roundToInt().coerceIn(0, 255)
        setAlpha(newAlpha)
        visible = newAlpha == 0
        refreshOverlay()
    }

    /**
     * 触摸命中半径，单位为 px，由 5dp 转换得到。
     */
    val touchRadius: Float = 5.dp.toPx()

    // 是否仍需执行首次渲染准备
    private var pending: Boolean = true

    // 预览可见性记录
    private var pendingVisible: Boolean = false
    /**
     * Saves the current visibility before hiding the mask, so onPressUp can put back whatever
     * state was there before.
     */
    val onPressDown: (SliderScope) -> Unit = {
        pendingVisible = visible2
        visible2 = false
    }

    val onPressUp: (SliderScope) -> Unit = {
        visible2 = pendingVisible
    }
    override fun onSizeChanged(size: Long) {
        super.onSizeChanged(size)
        // A new size may be the first non-empty one, which lets the pending preparation run now.
        renderOnce()
    }

    override fun onPositionChanged(position: Long) {
        super.onPositionChanged(position)
        // Once preparation has already run, renderOnce returns false, so every later move goes to
        // onRenderSkippedHook.
        if (!renderOnce()) onRenderSkippedHook()
    }

    override fun attach(session: AdjustRenderDelegate) {
        this.session = session

        requestRender()
    }

    override fun onPrepare() {
        // Drops the session only when one is held.
        if (session != null) release()
    }

    override fun onUpdate() {
        show()
        // Prepares on the first update that finds the sizes ready, then always requests a render.
        if (pending) renderOnce()
        requestRenderImpl()
    }

    override fun release() {
        session = null
    }

    /**
     * 配置填充画笔的样式和颜色
     */
    fun Paint.applyFillPaint() {
        color = TelsaTecColors.primaryColor.toArgb()
        style = Paint.Style.FILL
        shader = null
    }

    /**
     * 配置边框画笔的样式和颜色
     */
    fun Paint.applyStrokePaint() {
        color = Color.WHITE
        style = Paint.Style.STROKE
        shader = null
    }

    open fun RenderSurface.renderTo() {
        drawFilterBase(this)

        drawFilterOverlay(this)
    }

    /**
     * 实时渲染时刷新叠加层
     */
    fun refreshOverlay() {
        // Outside real-time mode nothing is drawn here; the overlay is then only produced by a
        // full requestRenderImpl pass.
        if (isNotRealTimeUpdate) return
        val delegate = session ?: return
        val renderer = delegate.renderer
        // Locks on the uniforms object, the same monitor requestRenderImpl uses, so overlay
        // drawing does not interleave with a full render.
        synchronized(renderer.getUniforms()) {
            drawFilterOverlay(renderer.getUniforms())
        }
        delegate.requestRender()
    }

    /**
     * 实时渲染时刷新底图
     */
    fun refreshBase() {
        // Same gating and locking as refreshOverlay, but only the base layer is redrawn.
        if (isNotRealTimeUpdate) return
        val delegate = session ?: return
        val renderer = delegate.renderer
        synchronized(renderer.getUniforms()) {
            drawFilterBase(renderer.getUniforms())
        }
        delegate.requestRender()
    }

    // *** 2D 点集与碰撞检测辅助方法 ***

    /**
     * 判断点是否在圆形区域内
     */
    fun isPointInCircle(pX: Float, pY: Float, cX: Float, cY: Float, r: Float): Boolean {
        val dX = pX - cX
        val dY = pY - cY
        // Compares squared lengths, so no square root is needed; point (3,4) against centre (0,0)
        // with r 5 gives 25 <= 25, which counts as inside.
        return dX * dX + dY * dY <= r * r
    }

    /**
     * 按范围对偏移量施加位移
     */
    fun transformOffset(range: Range2D, offset: Offset, dX: Float, dY: Float): Offset {
        // Each axis is moved by its own range's moveWithin, so x and y are handled independently.
        val tx = range.xRange.moveWithin(offset.x, dX)
        val ty = range.yRange.moveWithin(offset.y, dY)
        return Offset(tx, ty)
    }

    // *** 辅助扩展方法 ***

    /**
     * 映射 Alpha [0, 255] 到比例范围 [0, 1]，并确保范围合法
     */
    fun Int.mapAlpha2Ratio(): Float = (this.toFloat()/ 255f).coerceIn(0f, 1f)

    /**
     * 检查该 MotionEvent 是否为点击 (Tap) 事件
     */
    fun MotionEvent.isTapEvent(): Boolean {
        // A tap is an ACTION_UP that arrives less than the system tap timeout after the gesture's
        // down time.
        return actionMasked == MotionEvent.ACTION_UP && eventTime - downTime < ViewConfiguration.getTapTimeout()
    }

    /**
     * 满足条件时执行首次渲染准备
     */
    fun renderOnce(): Boolean {
        return if (isRenderable) {
            prepareDraw()
            // visible is set to whether alpha is 0, which re-evaluates it each time preparation
            // runs.
            visible = alpha == 0
            // Clearing pending makes isRenderable false, so later calls return false.
            pending = false
            true
        } else {
            false
        }
    }


    fun requestRender() {
        requestRenderImpl()
    }

    fun requestRenderImpl() {
        val delegate = session
        // With no session there is nothing to render into, so the method only logs and returns.
        if (delegate == null) {
            // 输出日志期间暂存并还原日志配置
            val logger = Logger3
            val level = logger.config.level
            val depth = logger.config.depth
            // When logging is disabled, the method returns before the log call.
            if (!logger.config.isEnabled) return
            val savedLevel: Int
            val savedDepth: Int
            synchronized(logger.config) {
                savedLevel = logger.config.level
                savedDepth = logger.config.depth
            }
            logger.config.level = level
            logger.config.depth = depth
            try {
                Logger3.log("ShapeMask", "requestRenderImpl: renderer is null, skipping render request", this)
            } catch (e: Throwable) {
                synchronized(logger.config) {
                    if (logger.config.level == level && logger.config.depth == depth) {
                        logger.config.level = savedLevel
                        logger.config.depth = savedDepth
                    }
                }
                throw e
            }
            synchronized(logger.config) {
                if (logger.config.level == level && logger.config.depth == depth) {
                    logger.config.level = savedLevel
                    logger.config.depth = savedDepth
                }
            }
            return
        }

        // The real-time flag is refreshed on every request from the session's pending local
        // adjustments, and it gates refreshOverlay and refreshBase.
        realTimeUpdate = delegate.localAdjust.hasChanges()
        // 输出日志期间暂存并还原日志配置
        val logger = Logger3
        val level = logger.config.level
        val depth = logger.config.depth
        if (logger.config.isEnabled) {
            val savedLevel: Int
            val savedDepth: Int
            synchronized(logger.config) {
                savedLevel = logger.config.level
                savedDepth = logger.config.depth
            }
            logger.config.level = level
            logger.config.depth = depth
            try {
                Logger3.log("ShapeMask", "requestRenderImpl: realTimeUpdateFilter=$realTimeUpdate", this)
            } catch (e: Throwable) {
                synchronized(logger.config) {
                    if (logger.config.level == level && logger.config.depth == depth) {
                        logger.config.level = savedLevel
                        logger.config.depth = savedDepth
                    }
                }
                throw e
            }
            synchronized(logger.config) {
                if (logger.config.level == level && logger.config.depth == depth) {
                    logger.config.level = savedLevel
                    logger.config.depth = savedDepth
                }
            }
        }

        val renderer = delegate.renderer
        // Sets the mode and draws base then overlay inside one lock, so the surface holds one
        // consistent frame.
        synchronized(renderer.getUniforms()) {
            val surface = renderer.getUniforms()
            surface.setMaskMode(getMode())
            surface.renderTo()
        }
        // The render request is made after the lock is released.
        delegate.requestRender()
    }

    fun show() {
        visible2 = true
    }

    open fun showAndRender() {
        // Unlike show, this also pushes a full render.
        visible2 = true
        requestRender()
    }

    /**
     * 绑定透明度滑块：设置初始值并注册监听
     */
    fun SliderScope.attach() {
        // 绑定透明度滑块初始值
        this.coerceAndSetValue(this@ShapeMask.alpha.toFloat())

        // 绑定滑块事件
        this.addResetListener(onPressDown)
        // Visibility saved in onPressDown is restored when dragging ends.
        this.addDragEndListener(onPressUp)
        // Value changes are rounded and clamped to 0..255, so 127.6 becomes alpha 128.
        this.addOnValueChangedListener(onOpacityChanged)
    }

    /**
     * 解绑透明度滑块的监听
     */
    fun SliderScope.detach() {
        // The listeners are stored in properties, so the same lambda instances that attach
        // registered are the ones removed here.
        this.removeResetListener(onPressDown)
        this.removeDragEndListener(onPressUp)
        this.removeOnValueChangedListener(onOpacityChanged)
    }

}
