package com.ralbenex.photoeraser.controller.watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.Size
import android.view.MotionEvent
import com.ralbenex.photoeraser.controller.watermark.icon.AddIcon
import com.ralbenex.photoeraser.controller.watermark.icon.DeleteIcon
import com.ralbenex.photoeraser.controller.watermark.icon.Icon
import com.ralbenex.photoeraser.controller.watermark.icon.MirroringIcon
import com.ralbenex.photoeraser.controller.watermark.icon.ScaleIcon
import kotlinx.coroutines.CoroutineScope
import unnamed.BaseSession
import unnamed.ImageWrapper
import unnamed.ObservableRef
import unnamed.OrgDrawProxyView
import unnamed.WatermarkDrawable
import unnamed.WatermarkFontManager
import unnamed.WatermarkState
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The watermark tool's session: the text watermarks laid over the image (view coordinates), the
 * selected one with its corner icons (delete, copy, mirror, scale/rotate), touch to select and
 * move, and the rendering of all of them onto the image when the tool saves.
 */
class WatermarkTouchDraw(private val view: OrgDrawProxyView, private val context: Context) : BaseSession {

    private val watermarks = mutableListOf<WatermarkDraw>()

    /** The selected watermark, which the panel edits. */
    val selected = ObservableRef<WatermarkDraw?>(null)

    private val drawCallback = WatermarkDrawable(
        context,
        { view.invalidate() },
        { getDrawRect() },
        { draw -> add(draw) },
        { draw -> remove(draw) },
    )

    private val icons: List<Icon> = listOf(
        DeleteIcon(context) { false },
        AddIcon(context),
        MirroringIcon(context),
        ScaleIcon(context) { scale, px, py, draw -> draw.matrix.postScale(scale, scale, px, py) },
    )

    private var touchIcon: Icon? = null
    private var dragging: WatermarkDraw? = null
    private var lastX = 0f
    private var lastY = 0f
    private var state: WatermarkState? = null
    private var onChanged: () -> Unit = {}

    /** The image's rect on screen. */
    private fun getDrawRect(): RectF = RectF(view.renderer.displayRect())

    fun hasWatermarks(): Boolean = watermarks.any { it.getText().isNotEmpty() }

    /**
     * Hands the panel [state] a font manager working on the selected watermark; [onChanged] runs
     * after each change.
     */
    fun bindController(state: WatermarkState, scope: CoroutineScope, onChanged: () -> Unit) {
        this.state = state
        this.onChanged = onChanged
        state.delegate = WatermarkFontManager(selected, { changed() }, { addWatermark() })
    }

    /** Lets the panel go. */
    fun release() {
        state?.delegate = null
        state = null
        onChanged = {}
    }

    /** A new empty watermark in the middle of the image, selected. */
    fun addWatermark(): WatermarkDraw {
        val rect = getDrawRect()
        val draw = WatermarkDraw(drawCallback, 0f, 0f)
        draw.matrix.setTranslate(rect.centerX(), rect.centerY())
        add(draw)
        return draw
    }

    private fun add(draw: WatermarkDraw) {
        watermarks.add(draw)
        selected.value = draw
        changed()
    }

    private fun remove(draw: WatermarkDraw) {
        watermarks.remove(draw)
        if (selected.value === draw) selected.value = null
        changed()
    }

    private fun changed() {
        view.invalidate()
        onChanged()
    }

    override fun clearSelection() {
        // Watermarks left without text are dropped when they lose the selection.
        watermarks.removeAll { it.getText().isEmpty() }
        selected.value = null
        view.invalidate()
    }

    /** Redraws; [clear] also drops the selection. [animate] is not used: the view redraws at once. */
    fun refresh(clear: Boolean, animate: Boolean = true) {
        if (clear) clearSelection() else view.invalidate()
    }

    override fun drawOverlay(canvas: Canvas, viewMatrix: Matrix, bitmap: ImageWrapper?) {
        watermarks.forEach { it.draw(canvas) }
        val current = selected.value ?: return
        drawFrame(canvas, current)
        icons.forEach { it.draw(canvas, current) }
    }

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = 0xFF3D73FF.toInt()
    }

    private fun drawFrame(canvas: Canvas, draw: WatermarkDraw) {
        val corners = floatArrayOf(0f, 0f, draw.width, 0f, draw.width, draw.height, 0f, draw.height)
        draw.matrix.mapPoints(corners)
        for (i in 0 until 4) {
            val j = (i + 1) % 4
            canvas.drawLine(corners[i * 2], corners[i * 2 + 1], corners[j * 2], corners[j * 2 + 1], framePaint)
        }
    }

    override fun onTouchConsumed(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchIcon = null
                dragging = null
                val current = selected.value
                if (current != null) {
                    icons.firstOrNull { it.containsPoint(x, y, current) }?.let { icon ->
                        touchIcon = icon
                        icon.onTouchEvent(event, current)
                        return true
                    }
                }
                val hit = watermarks.lastOrNull { it.contains(x, y) }
                if (hit == null) {
                    if (current != null) clearSelection()
                    return false
                }
                if (hit !== current) selected.value = hit
                dragging = hit
                lastX = x
                lastY = y
                view.invalidate()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val current = selected.value ?: return false
                touchIcon?.let { return it.onTouchEvent(event, current) }
                val draw = dragging ?: return false
                draw.matrix.postTranslate(x - lastX, y - lastY)
                lastX = x
                lastY = y
                draw.refresh()
                return true
            }
            MotionEvent.ACTION_UP -> {
                val current = selected.value
                val icon = touchIcon
                touchIcon = null
                val moved = dragging != null
                dragging = null
                if (icon != null && current != null) {
                    icon.onTouchEvent(event, current)
                    icon.dispatchTap(x, y, current)
                    changed()
                    return true
                }
                if (moved) changed()
                return moved
            }
            MotionEvent.ACTION_CANCEL -> {
                touchIcon = null
                dragging = null
            }
        }
        return false
    }

    override fun onInterceptTouch(e: MotionEvent): Boolean = onTouchConsumed(e)

    /**
     * The size [drawable] is rendered at for saving: its long side brought down to [maxSize], or
     * up to [minRatio] of it, so that the text keeps its sharpness.
     */
    fun computeExportSize(drawable: ImageWrapper, maxSize: Int, minRatio: Float): Size {
        val longSide = max(drawable.width, drawable.height).coerceAtLeast(1)
        val target = longSide.coerceIn((maxSize * minRatio).roundToInt(), maxSize)
        val scale = target.toFloat() / longSide
        return Size(
            (drawable.width * scale).roundToInt().coerceAtLeast(1),
            (drawable.height * scale).roundToInt().coerceAtLeast(1)
        )
    }

    /** [image] with every watermark drawn on it, placed as on screen; null when it has no size. */
    fun renderToBitmap(image: ImageWrapper): ImageWrapper? {
        if (image.isEmpty) return null
        val out = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        image.drawAt(canvas, 0f, 0f, null)
        val toImage = Matrix()
        toImage.setRectToRect(getDrawRect(), RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()), Matrix.ScaleToFit.FILL)
        watermarks.forEach { it.draw(canvas, toImage) }
        return ImageWrapper.fromBitmap(out)
    }

    override fun onDetach() {
        release()
    }
}
