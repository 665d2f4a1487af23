/*
 * Keeps a crop rectangle inside an image rectangle, lets touches drag its corners or move it
 * whole, and draws a dimmed mask, grid lines and corner handles for it. A touch goes through
 * handleTouchEvent: ACTION_DOWN calls pickHandle, which uses computeHandleBounds to fill
 * limitRect, the anchors and handleRect. Later ACTION_MOVE events read those through dragHandleTo
 * or moveCropRect. applyRatio sets the crop to the largest centered rectangle of a given ratio,
 * either at once or through the animator. Each change that should redraw goes through
 * notifyListener, and cropBitmaps maps the screen crop onto bitmap pixels to cut out matching
 * regions.
 */
package unnamed

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.MotionEvent
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.bean.ShadowLayerBean

/**
 * 裁剪控制器：负责输出区域、比例、拖动手柄以及网格绘制。
 */
@Suppress("unused")
open class CropOverlay(val imageBounds: RectF) {

    /**
     * When true, corner drags move freely and are clamped per axis; when false, the drag point is
     * first mapped against the corner anchors.
     */
    private var freeCrop: Boolean = false

    private var listener: (() -> Unit)? = null
    /**
     * Extra gap added to the handle size when limiting how close a dragged corner may come to its
     * opposite corner; it does not shift where handles are drawn.
     */
    private var offsetX = 0f
    private var offsetY = 0f

    /**
     * Width divided by height of the crop; zero or below means free crop. Assigning it directly
     * does not reshape the crop, unlike ratio1.
     */
    var ratio = 0f

    /**
     * Multiplier for handle bounds during hit testing in pickHandle; drawing uses 1.
     */
    val handleScale: Float = 1f

    /**
     * Number of inner grid lines across the height; the crop is cut into rows + 1 bands.
     */
    var rows = 2
        set(value) {
            if (value != field) {
                field = value
                notifyListener()
            }
        }

    var columns = 2
        set(value) {
            if (value != field) {
                field = value
                notifyListener()
            }
        }

    @ColorInt
    var gridColor = Color.WHITE
    @ColorInt
    private var frameColor = Color.WHITE
    /**
     * Stroke width for grid and frame; frame lines are moved outward by half of it so they sit
     * outside the crop edges.
     */
    private var lineWidth = 7f

    /**
     * Drawn size of each corner handle and, together with the offsets, the smallest width and
     * height a corner drag leaves the crop.
     */
    private var handleWidth = 120f
    private var handleHeight = 120f

    /**
     * Default resources indexed by HandleType 0..3, loaded on first use by getHandleDrawable.
     */
    private val handleResIds = intArrayOf(
        R.drawable.ic_left_top,
        R.drawable.ic_right_top,
        R.drawable.ic_right_bottom,
        R.drawable.ic_left_bottom
    )
    /**
     * Cache per handle index; a non-null entry is used instead of the resource.
     */
    private val handleDrawables = arrayOfNulls<android.graphics.drawable.Drawable>(4)
    /**
     * Shared by the mask fill and, when the shadow is off, the grid, so its color and alpha change
     * between calls.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    /**
     * Scratch bounds written by computeHandleBounds; after pickHandle it holds the hit handle, or
     * the last handle tried.
     */
    private val handleRect = RectF()
    val cropRect = RectF()
    /**
     * Allowed region for the dragged point, filled by pickHandle for MOVE or by
     * computeHandleBounds with measureForTouch.
     */
    private val limitRect = RectF()

    /**
     * Last finger position used by moveCropRect for deltas; dragHandleTo also reuses it as input
     * to the point mapping in fixed-ratio mode.
     */
    val lastTouch = PointF()
    /**
     * Dragged corner and its opposite corner at touch down, used only in fixed-ratio drags.
     */
    val anchorStart = PointF()
    val anchorEnd = PointF()
    val mappedPoint = PointF()

    var isVisible = true
        set(value) {
            if (value != field) {
                field = value
                notifyListener()
            }
        }

    /**
     * Created on first access, with a radius of 10 and no offset.
     */
    val shadowLayer: ShadowLayerBean by lazy {
        createDefaultShadow()
    }

    var isShadowEnabled = true
        set(value) {
            if (value != field) {
                field = value
                notifyListener()
            }
        }

    /**
     * Whether assigning ratio1 animates the change; applyRatio itself takes the flag as a
     * parameter.
     */
    var isAnimated = true
    /**
     * Runs 0..100 but only its fraction is read, to interpolate cropRect from startRect to
     * targetRect on each frame.
     */
    var animator: ValueAnimator =
        ValueAnimator.ofInt(0, 100).apply { addUpdateListener { applyAnimationFrame(it) } }

    val targetRect = RectF()
    val startRect = RectF()

    /**
     * One of the HandleType values; set by pickHandle and reset on ACTION_UP.
     */
    var activeHandle = -1
        private set

    /**
     * When true, drawOverlay fills the image outside the crop with maskColor before drawing the
     * grid and handles.
     */
    var dimOutside: Boolean = true

    @ColorInt
    var maskColor: Int = Color.parseColor("#99F2F2F2")
        set(value) {
            if (value != field) {
                field = value
                notifyListener()
            }
        }

    /**
     * Finger position and handle center at ACTION_DOWN; a drag moves the corner by the finger's
     * travel, so the gap between finger and corner stays the same.
     */
    private val touchStart = PointF()
    private val handleStart = PointF()

    /**
     * Ratio is 0 here, so the crop starts as the whole image in free mode.
     */
    init {
        applyRatio(ratio, false)
    }

    /**
     * Takes effect on the next draw; no listener call is made.
     */
    fun setFrameColor(@ColorInt color: Int) {
        frameColor = color
    }

    fun getFrameColor(): Int = frameColor

    fun setLineWidth(width: Float) {
        lineWidth = width
    }

    fun getLineWidth(): Float = lineWidth

    /**
     * applyRatio overwrites this on every call, so a value set before a ratio change does not
     * last.
     */
    fun setFreeCrop(enable: Boolean) {
        freeCrop = enable
    }

    /**
     * index must be 0..3, the size of the cache array; null clears the override so the default
     * resource is loaded again.
     */
    fun setHandleDrawable(index: Int, drawable: android.graphics.drawable.Drawable?) {
        handleDrawables[index] = drawable
        notifyListener()
    }

    fun setHandleDrawableRes(@HandleType index: Int, @DrawableRes resId: Int) {
        setHandleDrawable(
            index,
            ContextCompat.getDrawable(AppUtils.getApplication(), resId)
        )
    }

    /**
     * Reapplies the current ratio through ratio1, so the crop is reset to the centered target,
     * animated if isAnimated.
     */
    fun setHandleSize(widthPx: Float, heightPx: Float) {
        handleWidth = widthPx
        handleHeight = heightPx
        ratio1 = ratio
    }

    fun getHandleWidth(): Float = handleWidth

    fun getHandleHeight(): Float = handleHeight

    fun setOffsetY(y: Float) {
        offsetY = y
    }

    fun getOffsetY(): Float = offsetY

    fun setOffsetX(x: Float) {
        offsetX = x
    }

    fun getOffsetX(): Float = offsetX

    fun isFreeCrop(): Boolean = freeCrop

    fun setListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    fun getListener(): (() -> Unit)? = listener

    /**
     * Places the image at the origin; the crop is then reset to the current ratio.
     */
    fun setImageSize(width: Float, height: Float, animate: Boolean) {
        setImageBounds(0f, 0f, width, height, animate)
    }

    fun setImageBounds(left: Float, top: Float, right: Float, bottom: Float, animate: Boolean) {
        imageBounds.set(left, top, right, bottom)
        applyRatio(ratio, animate)
    }

    fun setImageRect(rect: RectF, animate: Boolean) {
        setImageBounds(rect.left, rect.top, rect.right, rect.bottom, animate)
    }

    /**
     * Notifies only when a coordinate differs, so repeated identical moves cause no redraw.
     */
    fun setCropRect(left: Float, top: Float, right: Float, bottom: Float) {
        if (cropRect.left != left || cropRect.top != top || cropRect.right != right || cropRect.bottom != bottom) {
            cropRect.set(left, top, right, bottom)
            notifyListener()
        }
    }

    /**
     * RectF.contains needs the whole rectangle within the bounds and the bounds non-empty;
     * otherwise the call does nothing.
     */
    fun setCropRectIfInside(left: Float, top: Float, right: Float, bottom: Float) {
        if (imageBounds.contains(left, top, right, bottom)) {
            setCropRect(left, top, right, bottom)
        }
    }

    /**
     * Sets the active corner directly without limits or ratio, unlike dragHandleTo; with NONE or
     * MOVE nothing changes.
     */
    fun moveActiveEdge(x: Float, y: Float) {
        val l = cropRect.left
        val t = cropRect.top
        val r = cropRect.right
        val b = cropRect.bottom

        when (activeHandle) {
            HandleType.LEFT_TOP -> setCropRect(x, y, r, b)
            HandleType.RIGHT_TOP -> setCropRect(l, y, x, b)
            HandleType.RIGHT_BOTTOM -> setCropRect(l, t, x, y)
            HandleType.LEFT_BOTTOM -> setCropRect(x, t, r, y)
        }
    }

    /**
     * Moves imageBounds' center onto source's center, scales by source size over imageBounds size,
     * and writes the transformed cropRect into target. Example: imageBounds 0,0,500,250, source
     * 0,0,1000,500, cropRect 100,50,300,150: the shift by 250,125 gives 350,175,550,275, then
     * doubling about 500,250 gives 200,100,600,300.
     */
    fun mapRectToImage(source: RectF, target: RectF) {
        val matrix = Matrix()
        val dx = source.centerX() - imageBounds.centerX()
        val dy = source.centerY() - imageBounds.centerY()
        val scaleX = source.width() / imageBounds.width()
        val scaleY = source.height() / imageBounds.height()
        matrix.postTranslate(dx, dy)
        matrix.postScale(scaleX, scaleY, source.centerX(), source.centerY())
        matrix.mapRect(target, cropRect)
    }

    /**
     * rect gets the rounded mapped crop in source coordinates, and target keeps the same size
     * moved to the origin, giving a source and destination pair for drawing.
     */
    fun mapAndRound(source: RectF, target: RectF, rect: Rect) {
        mapRectToImage(source, target)
        target.round(rect)
        target.offsetTo(0f, 0f)
    }

    fun mapInPlace(rect: RectF) {
        mapRectToImage(rect, rect)
    }

    /**
     * Maps the crop using the first bitmap's size and uses that pixel region for every bitmap, so
     * all inputs are expected to share that size. Empty input returns an empty list.
     */
    fun cropBitmaps(vararg bitmap: Bitmap): ArrayList<Bitmap> {
        val result = ArrayList<Bitmap>(bitmap.size)
        if (bitmap.isEmpty()) {
            return result
        }

        val source = bitmap[0]
        // Same steps as mapAndRound: rect becomes the source region, targetRect the output area at
        // the origin.
        val targetRect = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        mapRectToImage(targetRect, targetRect)
        val rect = Rect()
        targetRect.round(rect)
        targetRect.offsetTo(0f, 0f)

        val canvas = CanvasUtils2.obtainCanvas()
        val drawPaint = paint
        // The mask draw leaves maskColor's alpha on the shared paint, so it is reset to opaque
        // before copying pixels.
        drawPaint.alpha = 255
        val srcRect = rect

        for (current in bitmap) {
            val width = targetRect.width().toInt()
            val height = targetRect.height().toInt()
            // Bitmap.config can be null, in which case ARGB_8888 is used.
            val config = current.config ?: Bitmap.Config.ARGB_8888
            val cropped = Bitmap.createBitmap(width, height, config)
            canvas.setBitmap(cropped)
            canvas.drawBitmap(current, srcRect, targetRect, drawPaint)
            result.add(cropped)
        }

        CanvasUtils2.recycleCanvas(canvas)
        return result
    }

    /**
     * Same copy loop as cropBitmaps with caller-given regions; each output has destRect's size
     * truncated to whole pixels, and destRect is drawn into as is, so it normally starts at 0,0.
     */
    fun cropBitmapsToRect(
        srcRect: Rect,
        destRect: RectF,
        vararg bitmap: Bitmap
    ): ArrayList<Bitmap> {
        val result = ArrayList<Bitmap>(bitmap.size)
        if (bitmap.isEmpty()) {
            return result
        }

        val canvas = CanvasUtils2.obtainCanvas()
        val drawPaint = paint
        drawPaint.alpha = 255

        for (current in bitmap) {
            val width = destRect.width().toInt()
            val height = destRect.height().toInt()
            val config = current.config ?: Bitmap.Config.ARGB_8888
            val cropped = Bitmap.createBitmap(width, height, config)
            canvas.setBitmap(cropped)
            canvas.drawBitmap(current, srcRect, destRect, drawPaint)
            result.add(cropped)
        }

        CanvasUtils2.recycleCanvas(canvas)
        return result
    }

    fun drawOverlay(canvas: Canvas) {
        if (!isVisible) {
            return
        }

        if (dimOutside) {
            // Clips to everything outside the crop so the fill covers only the border;
            // restoreToCount in finally removes the clip even if drawing throws, so grid and
            // handles are not clipped.
            val state = canvas.save()
            try {
                // clipOutRect exists from API 26; older versions use the difference operation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.clipOutRect(cropRect)
                } else {
                    @Suppress("DEPRECATION")
                    canvas.clipRect(cropRect, Region.Op.DIFFERENCE)
                }
                paint.color = maskColor
                canvas.drawRect(imageBounds, paint)
            } finally {
                canvas.restoreToCount(state)
            }

            drawGrid(canvas, paint)
            drawHandles(canvas)
        } else {
            drawGrid(canvas, paint)
            drawHandles(canvas)
        }
    }

    /**
     * Returns false only for a move with no active handle; every other action, handled or not,
     * returns true.
     */
    fun handleTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pickHandle(x, y)
                // After pickHandle, handleRect belongs to the hit corner, so its center is that
                // corner.
                handleStart.set(handleRect.centerX(), handleRect.centerY())
                lastTouch.set(x, y)
                touchStart.set(x, y)
            }

            MotionEvent.ACTION_MOVE -> {
                // -1 is HandleType.NONE: the down touched neither a handle nor the crop.
                if (activeHandle == -1) {
                    return false
                }

                if (activeHandle != HandleType.MOVE) {
                    val newX = handleStart.x + (x - touchStart.x)
                    val newY = handleStart.y + (y - touchStart.y)
                    dragHandleTo(newX, newY)
                } else {
                    moveCropRect(x, y)
                }
            }

            MotionEvent.ACTION_UP -> {
                activeHandle = HandleType.NONE
            }
        }

        return true
    }

    /**
     * Linear interpolation per edge; at fraction 0.5 with start left 0 and target left 100, left
     * is 50.
     */
    private fun applyAnimationFrame(animation: ValueAnimator) {
        val progress = animation.animatedFraction
        val left = startRect.left + (targetRect.left - startRect.left) * progress
        val top = startRect.top + (targetRect.top - startRect.top) * progress
        val right = startRect.right + (targetRect.right - startRect.right) * progress
        val bottom = startRect.bottom + (targetRect.bottom - startRect.bottom) * progress
        cropRect.set(left, top, right, bottom)
        notifyListener()
    }

    /**
     * In fixed-ratio mode the point is first mapped against the two anchors, and a result outside
     * limitRect drops the move; in free mode it is clamped per axis to limitRect. Then the active
     * corner is set while the other two edges stay.
     */
    open fun dragHandleTo(newX: Float, newY: Float) {
        val left = cropRect.left
        val top = cropRect.top
        val right = cropRect.right
        val bottom = cropRect.bottom

        var x = newX
        var y = newY

        if (!freeCrop) {
            lastTouch.set(x, y)
            // Uses the corner and opposite corner saved at touch down, with lastTouch as input and
            // mappedPoint as output.
            MatrixUtils.mapPointOnBounds(anchorStart, anchorEnd, lastTouch, mappedPoint)
            x = mappedPoint.x
            y = mappedPoint.y
        }

        // limitRect keeps the corner within the image and at least handle size plus offset away
        // from the opposite corner.
        if (!limitRect.contains(x, y)) {
            if (!freeCrop) {
                return
            }

            if (x < limitRect.left) {
                x = limitRect.left
            } else if (x > limitRect.right) {
                x = limitRect.right
            }

            if (y < limitRect.top) {
                y = limitRect.top
            } else if (y > limitRect.bottom) {
                y = limitRect.bottom
            }
        }

        when (activeHandle) {
            HandleType.LEFT_TOP -> setCropRect(x, y, right, bottom)
            HandleType.RIGHT_TOP -> setCropRect(left, y, x, bottom)
            HandleType.RIGHT_BOTTOM -> setCropRect(left, top, x, y)
            HandleType.LEFT_BOTTOM -> setCropRect(x, top, right, y)
        }
    }

    /**
     * The finger is clamped to the limitRect set by pickHandle, and the crop shifts by the clamped
     * distance since lastTouch. Example: image 0..1000, crop 200..500, down at x 300 gives allowed
     * x 100..800; dragging to 50 clamps to 100, a shift of -200, so the crop becomes 0..300.
     */
    fun moveCropRect(x: Float, y: Float) {
        var targetX = x
        var targetY = y

        if (!limitRect.contains(targetX, targetY)) {
            if (targetX < limitRect.left) {
                targetX = limitRect.left
            } else if (targetX > limitRect.right) {
                targetX = limitRect.right
            }

            if (targetY < limitRect.top) {
                targetY = limitRect.top
            } else if (targetY > limitRect.bottom) {
                targetY = limitRect.bottom
            }
        }

        val deltaX = targetX - lastTouch.x
        val deltaY = targetY - lastTouch.y
        // No movement means no notification; once clamped at a limit, travel beyond it changes
        // nothing.
        if (deltaX == 0f && deltaY == 0f) {
            return
        }

        cropRect.offset(deltaX, deltaY)
        lastTouch.set(targetX, targetY)
        notifyListener()
    }

    /**
     * Each handle is a box of the handle size centered on its corner; indices without a drawable
     * are skipped.
     */
    fun drawHandles(canvas: Canvas) {
        for (index in 0 until 4) {
            computeHandleBounds(index, measureForTouch = false)
            val drawable = getHandleDrawable(index) ?: continue
            val rect = handleRect
            drawable.setBounds(
                rect.left.toInt(),
                rect.top.toInt(),
                rect.right.toInt(),
                rect.bottom.toInt()
            )
            drawable.draw(canvas)
        }
    }

    fun notifyListener() {
        listener?.invoke()
    }

    /**
     * RectF equality compares all four coordinates, so any change, including a ratio crop, counts.
     */
    fun isCropModified(): Boolean = cropRect != imageBounds

    /**
     * Setting this reapplies the ratio with isAnimated; reading returns ratio.
     */
    var ratio1: Float
        get() = ratio
        set(value) {
            applyRatio(value, isAnimated)
        }

    /**
     * Example: imageBounds 0,0,1000,500 with ratio 1: 1000 >= 500, so width becomes 500 and height
     * stays 500; left is (1000-500)/2 = 250, giving 250,0,750,500.
     */
    fun applyRatio(newRatio: Float, animate: Boolean) {
        ratio = newRatio
        if (newRatio <= 0f) {
            freeCrop = true
            targetRect.set(imageBounds)
        } else {
            freeCrop = false
            var width = imageBounds.width()
            var height = imageBounds.height()
            // Fits by the limiting side: if the image is wider than the ratio allows, height stays
            // and width is cut; otherwise width stays.
            if (width >= height * newRatio) {
                width = height * newRatio
            } else {
                height = width / newRatio
            }

            val left = (imageBounds.width() - width) / 2f + imageBounds.left
            val top = (imageBounds.height() - height) / 2f + imageBounds.top
            targetRect.set(left, top, left + width, top + height)
        }

        // Animation restarts from the current crop, so a change during a running animation
        // continues from where it is.
        if (animate) {
            if (animator.isRunning) {
                animator.cancel()
            }
            startRect.set(cropRect)
            animator.start()
        } else {
            cropRect.set(targetRect)
            notifyListener()
        }
    }

    /**
     * Centers handleRect on the corner given by index, scaled by scale. With measureForTouch it
     * also stores limitRect: image edges on the corner's own sides and, on the inner sides, the
     * opposite corner minus handle size plus offset. Example: image at origin, crop
     * 100,100,600,600, handle 120, no offset: LEFT_TOP gets limits 0,0,480,480 and handleRect
     * 40,40,160,160.
     */
    fun computeHandleBounds(
        @HandleType index: Int,
        measureForTouch: Boolean,
        scale: Float = 1f
    ) {
        var centerX: Float
        var centerY: Float
        var oppositeX: Float
        var oppositeY: Float
        var limitLeft = 0f
        var limitTop = 0f
        var limitRight = 0f
        var limitBottom = 0f

        when (index) {
            HandleType.LEFT_TOP -> {
                centerX = cropRect.left
                centerY = cropRect.top
                oppositeX = cropRect.right
                oppositeY = cropRect.bottom
                limitLeft = imageBounds.left
                limitTop = imageBounds.top
                limitRight = oppositeX - (handleWidth + offsetX)
                limitBottom = oppositeY - (handleHeight + offsetY)
            }

            HandleType.RIGHT_TOP -> {
                centerX = cropRect.right
                centerY = cropRect.top
                oppositeX = cropRect.left
                oppositeY = cropRect.bottom
                limitLeft = oppositeX + (handleWidth + offsetX)
                limitTop = imageBounds.top
                limitRight = imageBounds.right
                limitBottom = oppositeY - (handleHeight + offsetY)
            }

            HandleType.RIGHT_BOTTOM -> {
                centerX = cropRect.right
                centerY = cropRect.bottom
                oppositeX = cropRect.left
                oppositeY = cropRect.top
                limitLeft = oppositeX + (handleWidth + offsetX)
                limitTop = oppositeY + (handleHeight + offsetY)
                limitRight = imageBounds.right
                limitBottom = imageBounds.bottom
            }

            HandleType.LEFT_BOTTOM -> {
                centerX = cropRect.left
                centerY = cropRect.bottom
                oppositeX = cropRect.right
                oppositeY = cropRect.top
                limitLeft = imageBounds.left
                limitTop = oppositeY + (handleHeight + offsetY)
                limitRight = oppositeX - (handleWidth + offsetX)
                limitBottom = imageBounds.bottom
            }

            else -> {
                centerX = 0f
                centerY = 0f
                oppositeX = 0f
                oppositeY = 0f
            }
        }

        if (measureForTouch) {
            // Anchors are refreshed only for fixed ratio, where dragHandleTo reads them.
            if (!freeCrop) {
                anchorStart.set(centerX, centerY)
                anchorEnd.set(oppositeX, oppositeY)
            }
            limitRect.set(limitLeft, limitTop, limitRight, limitBottom)
        }

        val left = centerX - handleWidth / 2f * scale
        val top = centerY - handleHeight / 2f * scale
        val right = centerX + handleWidth / 2f * scale
        val bottom = centerY + handleHeight / 2f * scale
        handleRect.set(left, top, right, bottom)
    }

    /**
     * Corners are tested in index order and the first hit wins; a touch inside the crop but off
     * every handle selects MOVE. Returns the chosen value, or NONE if neither.
     */
    fun pickHandle(x: Float, y: Float): Int {
        activeHandle = HandleType.NONE

        for (i in 0 until 4) {
            computeHandleBounds(i, measureForTouch = true, scale = handleScale)
            if (handleRect.contains(x, y)) {
                activeHandle = i
                break
            }
        }

        if (activeHandle == HandleType.NONE && cropRect.contains(x, y)) {
            activeHandle = HandleType.MOVE
            // Touch range that keeps the crop inside the image during a move: the finger may
            // travel left until the crop's left edge meets the image's left edge, and likewise for
            // each other side.
            limitRect.set(
                x - cropRect.left + imageBounds.left,
                y - cropRect.top + imageBounds.top,
                x + imageBounds.right - cropRect.right,
                y + imageBounds.bottom - cropRect.bottom
            )
        }

        return activeHandle
    }

    /**
     * Returns the cached drawable, or loads and caches the default resource; null if loading
     * yields nothing. An index outside 0..3 throws.
     */
    fun getHandleDrawable(@HandleType index: Int): Drawable? {
        val cached = handleDrawables[index]
        if (cached != null) {
            return cached
        }

        val resId = handleResIds[index]
        if (resId > 0) {
            return ContextCompat.getDrawable(
                AppUtils.getApplication(),
                resId
            )?.also { handleDrawables[index] = it }
        }

        return null
    }

    /**
     * Notifies only when the shadow is enabled, since otherwise the grid does not use the shadow
     * paint.
     */
    fun setShadowLayer(radius: Float, dx: Float, dy: Float, @ColorInt color: Int) {
        shadowLayer.set(radius, dx, dy, color)
        if (isShadowEnabled) {
            notifyListener()
        }
    }

    /**
     * Draws columns + 2 vertical and rows + 2 horizontal lines; the first and last in each
     * direction are the frame, in frameColor, pushed outward by half the stroke. Example: crop
     * width 300, columns 2, lineWidth 7: step 100, lines at left - 3.5, left + 100, left + 200,
     * left + 303.5.
     */
    fun drawGrid(canvas: Canvas, paint: Paint) {
        // The shadow paint replaces the passed paint when shadows are on, and its stroke width and
        // color are overwritten here.
        val drawPaint = if (isShadowEnabled) shadowLayer.getShadowLayerPaint() else paint
        drawPaint.strokeWidth = lineWidth

        val columnStep = cropRect.width() / (columns + 1)
        val rowStep = cropRect.height() / (rows + 1)

        for (column in 0..columns + 1) {
            val offset: Float
            if (column == 0) {
                drawPaint.color = frameColor
                offset = -lineWidth / 2f
            } else if (column == columns + 1) {
                drawPaint.color = frameColor
                offset = lineWidth / 2f
            } else {
                drawPaint.color = gridColor
                offset = 0f
            }

            val x = cropRect.left + columnStep * column + offset
            // Lines run half a stroke past the crop at both ends so frame lines meet at the
            // corners.
            canvas.drawLine(
                x,
                cropRect.top - lineWidth / 2f,
                x,
                cropRect.bottom + lineWidth / 2f,
                drawPaint
            )
        }

        for (row in 0..rows + 1) {
            val offset: Float
            if (row == 0) {
                drawPaint.color = frameColor
                offset = -lineWidth / 2f
            } else if (row == rows + 1) {
                drawPaint.color = frameColor
                offset = lineWidth / 2f
            } else {
                drawPaint.color = gridColor
                offset = 0f
            }

            val y = cropRect.top + rowStep * row + offset
            canvas.drawLine(
                cropRect.left - lineWidth / 2f,
                y,
                cropRect.right + lineWidth / 2f,
                y,
                drawPaint
            )
        }
    }

    /**
     * 句柄类型定义
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class HandleType {
        companion object {
            /**
             * Values for activeHandle; 0..3 also index the handle resources and drawables.
             */
            const val NONE = -1
            const val LEFT_TOP = 0
            const val RIGHT_TOP = 1
            const val RIGHT_BOTTOM = 2
            const val LEFT_BOTTOM = 3
            /**
             * Whole-rectangle drag; it has no handle drawable.
             */
            const val MOVE = 4
        }
    }

    companion object {

        /**
         * Shadow used until setShadowLayer changes it.
         */
        private fun createDefaultShadow(): ShadowLayerBean {
            return ShadowLayerBean(10f, 0f, 0f, Color.parseColor("#26000000"))
        }

    }
}
