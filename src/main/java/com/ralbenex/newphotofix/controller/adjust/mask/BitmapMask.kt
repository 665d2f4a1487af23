/*
 * Keeps a paintable mask in an ALPHA_8 bitmap and lets touch strokes add to it or erase from it.
 * Touch events go to flowAdapter, which is built on this object. onDown resets the stroke, onMove
 * grows strokePath once movement passes the touch slop, and onUp writes the path into the bitmap
 * through applyPathToMask. While a stroke is in progress, draw previews it over the stored bitmap
 * without changing that bitmap. The bitmap lives in layer along with a cached key, and the code
 * treats a true isVisible as an empty mask, setting it true whenever there is no bitmap.
 */
package com.ralbenex.newphotofix.controller.adjust.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.annotation.ColorInt
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat
import com.ralbenex.commont.detection.DetectionOutline
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.google.android.renderscript.Toolkit
import java.util.UUID
import kotlin.math.abs
import kotlin.math.hypot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AdjustRenderDelegate
import unnamed.BitmapCache
import unnamed.GenerationCachedString
import unnamed.LogUtils2
import unnamed.SourceFlow
import unnamed.SourceFlowAdapter

/**
 * `BitmapMask` 类表示基于位图的遮罩，支持绘制、擦除和填充操作。
 */
class BitmapMask(state: MaskConstantState) : BaseMask(state), SourceFlow {
    /**
     * Nothing in this class assigns it, so getMode reports 0 and attach passes 0 to the renderer.
     */
    private var maskMode = 0

    /**
     * 获取遮罩的模式。
     *
     * @return 遮罩的模式。
     */
    override fun getMode(): Int = maskMode

    /**
     * 设置笔刷的大小。
     *
     * @param size 要设置的笔刷大小。
     */
    fun setBrushSize(size: Float) {
        // strokeWidth keeps the brush width: the outline and cursor drawing change
        // maskPaint.strokeWidth for a moment and then restore this value, and the cursor radius is
        // half of it.
        strokeWidth = size
        maskPaint.strokeWidth = size
        invalidate()
    }

    /**
     * 将路径应用到遮罩位图上。
     */
    fun applyPathToMask() {
        // Creates the bitmap at image size on first use, and returns early while the size is still
        // unknown.
        val bitmap = ensureMaskBitmap() ?: return
        // When isVisible is true the mask counts as empty, so an erase stroke has nothing to
        // remove and is dropped without drawing.
        if (eraseMode && isVisible) {
            // 擦除模式下遮罩已为空，重置路径并返回。
            val depth = LogUtils2.traceState.depth
            val offset = LogUtils2.traceState.offset
            if (LogUtils2.traceState.isEnabled) {
                val savedDepth: Int
                val savedOffset: Int
                synchronized(LogUtils2.traceState) {
                    savedDepth = LogUtils2.traceState.depth
                    savedOffset = LogUtils2.traceState.offset
                }
                // 输出日志前临时写入当前状态，结束后若未被改动则恢复原值
                LogUtils2.traceState.depth = depth
                LogUtils2.traceState.offset = offset
                try {
                    LogUtils2.d("AdjustMaskHelper", "Mask is already empty, skipping applyPathToMask")
                } finally {
                    synchronized(LogUtils2.traceState) {
                        if (LogUtils2.traceState.depth == depth && LogUtils2.traceState.offset == offset) {
                            LogUtils2.traceState.depth = savedDepth
                            LogUtils2.traceState.offset = savedOffset
                        }
                    }
                }
            }
            strokePath.reset()
            return
        }
        // getSnapshot maps strokePath from touch coordinates into bitmap pixels. draw uses the
        // same matrix, so the committed stroke lands where the preview showed it.
        val canvas = Canvas(bitmap)
        canvas.concat(listener.getSnapshot())
        // An ALPHA_8 bitmap stores only alpha, so white paints full coverage, and DST_OUT clears
        // coverage wherever the path is drawn.
        maskPaint.color = android.graphics.Color.WHITE
        if (eraseMode) {
            maskPaint.xfermode = eraseXfermode
        } else {
            maskPaint.xfermode = null
        }
        canvas.drawPath(strokePath, maskPaint)
        // maskPaint is shared with draw, so the preview color and a null xfermode must be restored
        // before the next frame.
        maskPaint.color = translucentColor
        maskPaint.xfermode = null
        // Clearing the path after committing keeps draw from previewing the same stroke again on
        // top of the bitmap.
        strokePath.reset()

        // 仅当绘制可能改变遮罩的空状态时重新检查
        if (eraseMode) {
            // 擦除只可能使原本非空的遮罩变空
            if (!isVisible) {
                refreshEmptyState()
            }
        } else {
            // 当非擦除绘制可能使遮罩变为非空时检查
            if (isVisible) {
                refreshEmptyState()
            }
        }
        invalidate()
        val depth = LogUtils2.traceState.depth
        val offset = LogUtils2.traceState.offset
        if (LogUtils2.traceState.isEnabled) {
            val savedDepth: Int
            val savedOffset: Int
            synchronized(LogUtils2.traceState) {
                savedDepth = LogUtils2.traceState.depth
                savedOffset = LogUtils2.traceState.offset
            }
            LogUtils2.traceState.depth = depth
            LogUtils2.traceState.offset = offset
            try {
                LogUtils2.d("AdjustMaskHelper", "Mask is empty: $isVisible")
            } finally {
                synchronized(LogUtils2.traceState) {
                    if (LogUtils2.traceState.depth == depth && LogUtils2.traceState.offset == offset) {
                        LogUtils2.traceState.depth = savedDepth
                        LogUtils2.traceState.offset = savedOffset
                    }
                }
            }
        }
    }

    /**
     * 检查笔画移动是否有效。
     *
     * @param x 触摸点的 x 坐标。
     * @param y 触摸点的 y 坐标。
     * @return 笔画移动是否有效。
     */
    fun checkStrokeMove(x: Float, y: Float): Boolean {
        if (!strokeStarted) {
            // Erasing an empty mask never starts a stroke, so onMove adds nothing to the path.
            if (eraseMode && isVisible) return false
            val last = lastPoint
            val point = Offset(x, y)
            // 两个点的坐标都不是 NaN 时才累计移动距离
            if (!last.x.isNaN() && !last.y.isNaN() && !point.x.isNaN() && !point.y.isNaN()) {
                val dx: Float = point.x - last.x
                val dy: Float = point.y - last.y
                // Distance is summed along the path, not measured straight from startPoint. With a
                // touch slop of 8 and moves of 3, 4 and 3 pixels, the total goes 3, 7, 10, and the
                // third move starts the stroke.
                strokeDistance += hypot(dx.toDouble(), dy.toDouble()).toFloat()
                strokeStarted = abs(strokeDistance) > touchSlop
                // lastPoint advances only when both points are numbers, so a NaN sample is skipped
                // instead of spoiling the sum.
                lastPoint = point
            }
        }
        return strokeStarted
    }

    /**
     * Returns true when there is no bitmap. Otherwise it stores the result of Toolkit.zero on the
     * bitmap through setVisible and returns the flag. If anything throws, the error is logged and
     * the flag is returned as it was.
     */
    fun refreshEmptyState(): Boolean {
        try {
            var bitmap = getLayerBitmap() ?: return true
            // Every config other than ALPHA_8 is counted as four bytes per pixel.
            val bytesPerPixel = if (bitmap.config == Bitmap.Config.ALPHA_8) 1 else 4
            // A padded row fails this test, for example an ALPHA_8 bitmap 100 pixels wide with
            // rowBytes 104. The copy then replaces the layer bitmap and is the one checked.
            if (bitmap.rowBytes != bytesPerPixel * bitmap.width) {
                // 行字节数与像素宽度不一致时，复制为新的可变位图
                bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ALPHA_8, true)
                setLayerBitmap(bitmap)
            }
            setVisible(Toolkit.zero(bitmap))
        } catch (e: Exception) {
            LogUtils2.e("AdjustMaskHelper", "Error checking mask empty state: ${e.message}", e)
        }
        return isVisible
    }

    /**
     * 绘制笔画的轮廓。
     *
     * @param canvas 要绘制到的画布。
     * @param matrix 要应用的变换矩阵（可选）。
     */
    fun drawStrokeOutline(canvas: Canvas, matrix: android.graphics.Matrix?) {
        // Only filled strokes get an outline. The matrix is concatenated without a save, so the
        // caller must restore the canvas, as draw does with restoreToCount.
        if (!filled) return
        if (matrix != null) {
            canvas.concat(matrix)
        }
        // Draws the edge of the path as a 4dp line in outlineColor, then resets width, color and
        // style. The style ends as FILL, which matches filled mode, the only mode that reaches
        // this line.
        maskPaint.style = Paint.Style.STROKE
        maskPaint.strokeWidth = outlineWidth
        maskPaint.color = outlineColor
        canvas.drawPath(strokePath, maskPaint)
        maskPaint.strokeWidth = strokeWidth
        maskPaint.color = translucentColor
        maskPaint.style = Paint.Style.FILL
    }

    /**
     * Draws a white 1dp ring at the view center whose diameter equals the brush width. draw calls
     * it after restoring the canvas, so it is placed in view coordinates, not bitmap coordinates.
     */
    fun drawCursor(canvas: Canvas) {
        if (!showCursor) return
        val outlineWidth = 1f.dp.toPx()
        val radius = strokeWidth / 2f
        maskPaint.color = android.graphics.Color.WHITE
        maskPaint.style = Paint.Style.STROKE
        maskPaint.strokeWidth = outlineWidth
        canvas.drawCircle(viewSize.width / 2f, viewSize.height / 2f, radius, maskPaint)
        maskPaint.color = translucentColor
        // Restores the brush style chosen by setFilled.
        maskPaint.style = if (filled) Paint.Style.FILL else Paint.Style.STROKE
        maskPaint.strokeWidth = strokeWidth
    }

    override fun onPrepare() {
        updateVisibility(true, false)
        release()
    }

    override fun onUpdate() {
    }

    /**
     * When the flag turns true, the bitmap goes back to Glide's pool and the layer, with its
     * cached key, is dropped.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            getLayerBitmap()?.let {
                bitmapPool.put(it)
                setLayerBitmap(null)
            }
        }
    }

    /**
     * Created on first use, so Glide is looked up only when a pooled bitmap is needed.
     */
    private val bitmapPool: BitmapPool by lazy {
        Glide.get(context).bitmapPool
    }

    /**
     * Red at alpha 100 of 255, about 39% opacity, used for the brush and for showing the stored
     * mask.
     */
    @ColorInt
    private val translucentColor = Color.argb(100, 255, 0, 0)

    /**
     * The same red, fully opaque. draw uses it inside a layer of alpha 100, so where the bitmap
     * and the stroke preview overlap they show at one even opacity instead of stacking.
     */
    @ColorInt
    private val opaqueColor = Color.argb(
        255,
        Color.red(translucentColor),
        Color.green(translucentColor),
        Color.blue(translucentColor)
    )

    /**
     * DST_OUT removes destination coverage wherever the source is drawn, which is how erase
     * strokes clear the mask.
     */
    private val eraseXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private var strokeWidth = 10f

    /**
     * Built lazily, so it takes filled and strokeWidth as they are at first use, and setFilled and
     * setBrushSize keep it in step afterwards. Round caps and joins make a tap draw a dot and keep
     * corners smooth.
     */
    private val maskPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            style = if (filled) Paint.Style.FILL else Paint.Style.STROKE
            strokeWidth = this@BitmapMask.strokeWidth
            color = translucentColor
        }
    }

    /**
     * Holds the stroke in progress, in touch coordinates. onDown, cancel and applyPathToMask clear
     * it.
     */
    val strokePath by lazy { Path() }

    private val outlineWidth = 4f.dp.toPx()

    @ColorInt
    private val outlineColor = Color.parseColor("#CCDA3535")

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Where the last onDown landed. A stroke path always begins here, so movement made before the
     * slop is crossed still becomes part of the stroke.
     */
    private var startPoint = Offset.Zero

    private var lastPoint = Offset.Zero

    /**
     * Passes raw touch events to the SourceFlow callbacks of this object.
     */
    val flowAdapter: SourceFlowAdapter by lazy {
        SourceFlowAdapter(this)
    }

    /**
     * 确保存在遮罩位图。
     *
     * @return 遮罩位图，如果不存在则为 null。
     */
    fun ensureMaskBitmap(): Bitmap? {
        val existing = getLayerBitmap()
        if (existing != null) {
            return existing
        }

        val width = size.width
        val height = size.height
        // A size of zero or less means the image is not known yet, so callers such as
        // applyPathToMask do nothing.
        if (width <= 0 || height <= 0) {
            return null
        }
        // setLayerBitmap sets the flag to false here, so the new mask counts as non-empty until
        // refreshEmptyState runs.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        setLayerBitmap(bitmap)
        return bitmap
    }

    /**
     * 将遮罩应用到画布上。
     *
     * @param canvas 要绘制到的画布。
     */
    override fun draw(canvas: Canvas) {
        // With no valid size there is nothing to clip to. The frame draws nothing, not even the
        // cursor, and only logs when tracing is enabled.
        if (size.width <= 0 || size.height <= 0) {
            val depth = LogUtils2.traceState.depth
            val offset = LogUtils2.traceState.offset
            if (!LogUtils2.traceState.isEnabled) {
                return
            }
            val savedDepth: Int
            val savedOffset: Int
            synchronized(LogUtils2.traceState) {
                savedDepth = LogUtils2.traceState.depth
                savedOffset = LogUtils2.traceState.offset
            }
            LogUtils2.traceState.depth = depth
            LogUtils2.traceState.offset = offset
            try {
                LogUtils2.v("AdjustMaskHelper", "Image size is not set or invalid: ${size.toString()}")
            } finally {
                synchronized(LogUtils2.traceState) {
                    if (LogUtils2.traceState.depth == depth && LogUtils2.traceState.offset == offset) {
                        LogUtils2.traceState.depth = savedDepth
                        LogUtils2.traceState.offset = savedOffset
                    }
                }
            }
            return
        }
        val bitmap = getLayerBitmap()
        // A non-empty path means a stroke is in progress, and it is previewed here rather than
        // committed.
        if (!strokePath.isEmpty) {
            if (bitmap != null) {
                val matrix = listener
                val maskArea = canvas.save()
                // listener maps bitmap pixels onto the view, and the clip keeps drawing inside the
                // image bounds.
                canvas.concat(matrix)
                try {
                    canvas.clipRect(0f, 0f, size.width.toFloat(), size.height.toFloat())

                    // 在半透明图层中以不透明颜色绘制遮罩
                    val width = bitmap.width.toFloat()
                    val height = bitmap.height.toFloat()
                    val bitmapAlpha = Color.alpha(translucentColor)
                    // Everything drawn until restoreToCount is composited once at alpha 100, so
                    // the opaque bitmap and path merge into one translucent area.
                    val count = canvas.saveLayerAlpha(
                        0f,
                        0f,
                        width,
                        height,
                        bitmapAlpha
                    )

                    maskPaint.color = opaqueColor
                    canvas.drawBitmap(bitmap, 0f, 0f, maskPaint)

                    // 擦除模式下在当前图层中挖空
                    canvas.concat(listener.getSnapshot())
                    // In erase mode, DST_OUT cuts the path out of the bitmap's pixels inside this
                    // layer only. The preview shows the erased result while the bitmap itself
                    // stays untouched until onUp.
                    if (eraseMode) {
                        maskPaint.xfermode = eraseXfermode
                    }
                    canvas.drawPath(strokePath, maskPaint)
                    maskPaint.xfermode = null
                    maskPaint.color = translucentColor

                    canvas.restoreToCount(count)
                    if (filled) {
                        drawStrokeOutline(canvas, listener.getSnapshot())
                    } else {
                        maskPaint.style = Paint.Style.STROKE
                    }
                } finally {
                    canvas.restoreToCount(maskArea)
                }
            } else if (!eraseMode) {
                val matrix = listener
                val maskArea = canvas.save()
                canvas.concat(matrix)
                try {
                    canvas.clipRect(0f, 0f, size.width.toFloat(), size.height.toFloat())
                    canvas.concat(listener.getSnapshot())
                    canvas.drawPath(strokePath, maskPaint)
                    // The matrix is already on the canvas, so null is passed to avoid applying
                    // getSnapshot twice.
                    drawStrokeOutline(canvas, null)
                } finally {
                    canvas.restoreToCount(maskArea)
                }
            }
            drawCursor(canvas)
            return
        }

        // With no stroke in progress, the stored bitmap is drawn with maskPaint's translucent red,
        // since an ALPHA_8 bitmap takes its color from the paint.
        if (bitmap != null) {
            val matrix = listener
            val maskArea = canvas.save()
            canvas.concat(matrix)
            try {
                canvas.clipRect(0f, 0f, size.width.toFloat(), size.height.toFloat())

                canvas.drawBitmap(bitmap, 0f, 0f, maskPaint)
            } finally {
                canvas.restoreToCount(maskArea)
            }
        }
        drawCursor(canvas)
    }

    /**
     * 将检测轮廓应用于遮罩。
     *
     * @param outline 检测轮廓。
     * @param visible 轮廓是否可见。
     */
    fun applyStroke(outline: DetectionOutline, visible: Boolean) {
        // The outline path is drawn without any matrix, so its coordinates are taken as bitmap
        // pixels.
        var bitmap = getLayerBitmap()
        // visible true adds the outline area to the mask; false cuts it out.
        if (visible) {
            if (bitmap != null) {
                val canvas = Canvas(bitmap)
                canvas.drawPath(outline.path, createPathPaint())
            } else {
                // Glide's BitmapPool.get returns a cleared bitmap, so the new mask holds only the
                // outline.
                bitmap = bitmapPool.get(
                    size.width,
                    size.height,
                    Bitmap.Config.ALPHA_8
                ).apply {
                    val canvas = Canvas(this)
                    val paint = createPathPaint()
                    canvas.drawPath(outline.path, paint)
                    setLayerBitmap(this)
                }
            }
        } else {
            // Removal happens only when a bitmap exists and the flag is false, since an empty mask
            // has nothing to remove.
            if (!isVisible && bitmap != null) {
                val canvas = Canvas(bitmap)
                val paint = createPathPaint().apply {
                    PaintCompat.setBlendMode(this, BlendModeCompat.DST_OUT)
                }
                canvas.drawPath(outline.path, paint)
            }
        }
        // Adding always leaves the flag false. After a removal the bitmap is rechecked, because
        // cutting may have cleared it completely.
        if (visible) {
            setVisible(false)
        } else {
            if (!isVisible) {
                refreshEmptyState()
            }
        }
    }

    /**
     * Inverts the mask, so covered areas become uncovered and the reverse. Does nothing while
     * isEmptySize reports the size as empty.
     */
    fun resetMask() {
        if (isEmptySize(size)) return
        val bitmap = getLayerBitmap()
        if (bitmap == null) {
            // With no bitmap the mask counts as empty, so its inverse is full coverage. getDirty
            // is enough because eraseColor overwrites every pixel.
            bitmapPool.getDirty(
                size.width,
                size.height,
                Bitmap.Config.ALPHA_8
            ).apply {
                eraseColor(Color.WHITE)
                setLayerBitmap(this)
            }
        } else {
            bitmapPool.get(
                size.width,
                size.height,
                Bitmap.Config.ALPHA_8
            ).let {
                // 反转 alpha 通道，RGB 保持不变
                val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                    // The last row gives A' = 255 - A, so alpha 200 becomes 55, 0 becomes 255, and
                    // 255 becomes 0.
                    colorFilter = ColorMatrixColorFilter(
                        floatArrayOf(
                            1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
                            0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
                            0.0f, 0.0f, 0.0f, -1.0f, 255.0f
                        )
                    )
                }
                // The old bitmap is drawn into the new one through the filter, then returned to
                // the pool, and the new one becomes the layer bitmap.
                Canvas(it).drawBitmap(bitmap, 0f, 0f, paint)
                bitmapPool.put(bitmap)
                setLayerBitmap(it)
            }
        }
        // If the flag reads true here the result is false. Otherwise, with a bitmap, the inverted
        // pixels are rechecked, and with none the mask counts as empty.
        setVisible(
            if (isVisible) {
                false
            } else {
                if (getLayerBitmap() != null) {
                    refreshEmptyState()
                } else {
                    true // 没有位图时视为空
                }
            }
        )
        invalidate()
    }

    /**
     * fill true covers the whole image and false clears it. The bitmap is kept either way and only
     * its pixels change.
     */
    fun fillMask(fill: Boolean) {
        var bitmap = getLayerBitmap()
        if (fill){
            if (bitmap == null) {
                bitmap = bitmapPool.getDirty(
                    size.width,
                    size.height,
                    Bitmap.Config.ALPHA_8
                ).apply {
                    eraseColor(Color.WHITE)
                    setLayerBitmap(this)
                }
            } else {
                bitmap.eraseColor(Color.WHITE)
            }
        } else {
            // Clearing is skipped when there is no bitmap or the flag already says empty.
            if (!isVisible && bitmap != null) {
                bitmap.eraseColor(Color.TRANSPARENT)
            }
        }
        // The flag is set from the request, without scanning pixels.
        setVisible(!fill)
        invalidate()
    }

    /**
     * 获取遮罩位图。
     *
     * @return 遮罩位图，如果不存在则为 null。
     */
    fun getMaskBitmap(): Bitmap? {
        return getLayerBitmap()
    }

    /**
     * 获取遮罩 ID。
     *
     * @param bitmapCache 用于缓存遮罩位图的接口。
     * @return 遮罩 ID，如果位图不存在则为 null。
     */
    suspend fun getMaskId(bitmapCache: BitmapCache): String? {
        // Returns null when there is no layer. A key already cached on the layer is reused, so the
        // bitmap is stored only once per key.
        val maskLayer = layer ?: return null
        maskLayer.getCachedValue()?.let { return it }
        return withContext(Dispatchers.IO) {
            // A fresh random UUID string becomes the key. The bitmap is put into bitmapCache on
            // the IO dispatcher, and the key is then cached on the layer for later calls and for
            // attach.
            val id = UUID.randomUUID().toString()
            bitmapCache.put(id, maskLayer.getBitmap())
            id
        }
            .also { maskLayer.setCachedValue(it) }
    }

    /**
     * 获取缓存的遮罩 ID。
     *
     * @return 缓存的遮罩 ID，如果不存在则为 null。
     */
    fun getCachedMaskId(): String? {
        // Returns only what getMaskId or setMaskBitmap already stored, and never writes to the
        // cache.
        return layer?.getCachedValue()
    }

    /**
     * A gesture that never crossed the slop counts as a tap on ACTION_UP and commits a segment
     * from startPoint to the lift point. Other events that reach here without a stroke commit
     * nothing.
     */
    override fun onUp(x: Float, y: Float, event: MotionEvent) {
        if (strokeStarted) {
            applyPathToMask()
        } else if (event.actionMasked == MotionEvent.ACTION_UP) {
            strokePath.moveTo(startPoint.x, startPoint.y)
            strokePath.lineTo(x, y)
            applyPathToMask()
        }
        strokeStarted = false
    }

    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        return flowAdapter.onTouchEvent(motionEvent)
    }

    /**
     * Starts a new gesture: clears the path and distance, and sets lastPoint to startPoint so
     * checkStrokeMove measures from here.
     */
    override fun onDown(x: Float, y: Float, event: MotionEvent): Boolean {
        startPoint = Offset(x, y)
        strokeDistance = 0f
        strokeStarted = false
        lastPoint = startPoint
        strokePath.reset()
        return true
    }

    /**
     * Drops the uncommitted stroke and leaves the bitmap unchanged.
     */
    override fun cancel() {
        strokeStarted = false
        strokePath.reset()
        invalidate()
    }


    override fun onChanging(matrix: Matrix) {
    }

    /**
     * Redraws once the transform settles, while onChanging does nothing during the change.
     */
    override fun onChanged(matrix: Matrix) {
        invalidate()
    }

    /**
     * Once a stroke has started, each move appends a segment. Before that, each move is measured,
     * and when the slop is crossed the path starts at startPoint so the first stretch is kept.
     */
    override fun onMove(x: Float, y: Float, event: MotionEvent) {
        if (strokeStarted) {
            lastPoint = Offset(x, y)
            strokePath.lineTo(x, y)
            invalidate()
        } else {
            if (checkStrokeMove(x, y)) {
                strokePath.moveTo(startPoint.x, startPoint.y)
                strokePath.lineTo(x, y)
                invalidate()
            }
        }
    }


    /**
     * Path length moved since onDown, compared with touchSlop.
     */
    private var strokeDistance = 0f
    private var strokeStarted = false

    /**
     * 绑定渲染器，并同步遮罩模式与遮罩图像。
     *
     * @param renderer 渲染器。
     */
    override fun attach(renderer: AdjustRenderDelegate) {
        // The delegate is kept so release can detach it later.
        renderDelegate = renderer

        val target = renderer.renderer
        target.runLocked { it.setMaskMode(getMode()) }
        renderer.requestRender()
        val mask = getMaskBitmap()
        // The renderer gets a mutable ARGB_8888 copy rather than the ALPHA_8 layer bitmap, or null
        // when there is no mask.
        renderer.setSourceImage(mask?.copy(Bitmap.Config.ARGB_8888, true), getCachedMaskId())
        renderer.requestRender()
    }

    /**
     * 解除与渲染器的绑定。
     */
    override fun release() {
        // Clearing the field first makes a second call do nothing.
        val renderer = renderDelegate ?: return
        renderDelegate = null
        renderer.setSourceImage(null, null)
    }

    private var showCursor = false
    private var filled = false
    private var eraseMode = false

    fun setShowCursor(show: Boolean) {
        showCursor = show
        invalidate()
    }

    /**
     * Takes effect on the next stroke; nothing is redrawn here.
     */
    fun setEraseMode(erase: Boolean) {
        eraseMode = erase
    }

    fun setFilled(filled: Boolean) {
        this.filled = filled
        maskPaint.style = if (filled) Paint.Style.FILL else Paint.Style.STROKE
    }

    /**
     * With a bitmap, id becomes the cached key, so getMaskId returns it without storing the bitmap
     * again. setLayerBitmap always leaves layer non-null in this branch.
     */
    fun setMaskBitmap(bitmap: Bitmap?, id: String?) {
        if (bitmap == null) {
            setLayerBitmap(null)
        } else {
            setLayerBitmap(bitmap)
            layer?.setCachedValue(id)
        }
    }

    private var renderDelegate: AdjustRenderDelegate? = null

    private var layer: GenerationCachedString? = null

    private fun getLayerBitmap(): Bitmap? {
        return layer?.getBitmap()
    }

    /**
     * Every call sets the flag: true when the bitmap is cleared, and false when one is given even
     * if it has no coverage. Callers that may pass an empty bitmap recheck with refreshEmptyState.
     */
    private fun setLayerBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            layer = null
            setVisible(true) // 设置为空
        } else {
            // An existing layer is reused through setBitmap; otherwise a new one is created.
            layer?.let { it.setBitmap(bitmap) } ?: run {
                layer = GenerationCachedString(bitmap)
            }
            setVisible(false) // 设置非空
        }
    }

    companion object {
        /**
         * Returns a new Paint on each call, so applyStroke can set a DST_OUT blend mode without
         * affecting other paints. It has no anti-alias flag, so outline edges are not smoothed.
         */
        fun createPathPaint(): Paint {
            return Paint(Paint.FILTER_BITMAP_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.FILL
            }
        }
    }
}

/** BaseMask hands sizes on packed: width in the high 32 bits, height in the low 32 bits. */
private val Long.width: Int get() = (this shr 32).toInt()
/**
 * toInt keeps only the low 32 bits. For (1080L shl 32) or 1920L the height is 1920, while shr 32
 * above gives a width of 1080.
 */
private val Long.height: Int get() = toInt()
