/*
 * Implements a brush-style whitening editor on top of BitmapMaskEditor. The user paints a path; in
 * eraser mode applying it clears pixels from the editable layer bitmap, and otherwise it copies
 * the whiten-filtered overlay through a blurred stroke into that bitmap. onDraw stacks the base
 * layer, the editable layer and a preview of the pending path. createEntry also stores a
 * parcelable record of each stroke in the history cache, and generateOperate bundles the layer
 * bitmap with those records into a WhitenFixProcessor entry. Changing the color or intensity
 * discards the overlay, cancels the mask job and reloads the mask before the old overlay is
 * recycled.
 */
package com.ralbenex.bodybeautify.controller.whitenfix

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import androidx.annotation.ColorInt
import androidx.core.graphics.withClip
import androidx.core.graphics.withMatrix
import androidx.lifecycle.LifecycleOwner

import com.ralbenex.codeutils.AppUtils

import java.util.UUID

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.BitmapLayer
import unnamed.BitmapMaskEditor
import unnamed.BitmapUtils
import unnamed.CanvasUtils2
import unnamed.HitTester
import unnamed.ImageWrapper
import unnamed.LogUtils2
import unnamed.MaskPath
import unnamed.OrgDrawProxyView
import unnamed.WhitenFilter
import unnamed.WhitenFixHistoryEntry

class WhitenAdjustPanel(
    view: OrgDrawProxyView,
    owner: LifecycleOwner
) : BitmapMaskEditor(view, owner) {

    /**
     * The one filter instance is returned by createFilter and also read for color and intensity in
     * createEntry, so the overlay and the recorded operations share the same parameters.
     */
    private val whitenFilter = WhitenFilter(AppUtils.getApplication())

    override fun createFilter(): GPUImageFilter {
        return whitenFilter
    }

    override fun hitTest(x: Float, y: Float): Boolean {
        return HitTester.hitTest(view, x, y)
    }

    override fun drawPathOnCanvas(canvas: Canvas, path: Path, paint: Paint) {
        // The blur is set on the shared paint only around the base draw and is cleared afterwards,
        // so other drawing with this paint stays sharp. It gives strokes a soft edge of
        // BLUR_RADIUS.
        paint.maskFilter = blurMaskFilter()
        super.drawPathOnCanvas(canvas, path, paint)
        paint.maskFilter = null
    }

    override fun onDraw(canvas: Canvas, matrix: Matrix, layer: ImageWrapper?) {
        layer?.draw(canvas, matrix)
        getLayer()?.run {
            if (isEraser) {
                if (path.isEmpty()) {
                    draw(canvas, matrix)
                } else {
                    // The offscreen layer is bounded by the image rect, so the CLEAR stroke
                    // punches holes only in the editable layer drawn into it and not in the base
                    // layer drawn above. restoreToCount then composites the erased layer back.
                    val id = canvas.saveLayer(view.renderer.getImageRect(), paint)
                    draw(canvas, matrix)
                    paint.xfermode = clearXfermode
                    drawPathOnCanvas(canvas, path, paint)
                    paint.xfermode = null
                    canvas.restoreToCount(id)
                }
            } else {
                draw(canvas, matrix)
            }
        }
        // In eraser mode the erased layer is already the feedback, so the path and brush preview
        // are drawn only when preview is set.
        if (isEraser && !preview) {
            return
        }
        drawPreview(canvas)
    }

    override suspend fun loadMask() {
        super.loadMask()
        val overlay = overlay
        if (overlay is BitmapLayer) {
            overlay.bitmap?.let { BitmapUtils.refreshPixels(it) }
        }
    }

    override fun getPath(): MaskPath = whitenPath

    override fun drawPreview(canvas: Canvas) {
        // The pending path is drawn in maskColor and clipped to the image. Afterwards the color
        // goes back to white, so the shared paint is unchanged for later strokes.
        if (!path.isEmpty) {
            paint.color = maskColor
            canvas.withClip(view.renderer.getImageRect()) {
                super.drawPathOnCanvas(canvas, path, paint)
            }
            paint.color = Color.WHITE
        }
        // Draws a filled circle at the view centre whose diameter equals the stroke width, to show
        // the brush size. The style is then restored to STROKE, which path drawing uses.
        if (preview) {
            paint.style = Paint.Style.FILL
            canvas.drawCircle(
                view.width / 2f,
                view.height / 2f,
                paint.strokeWidth / 2,
                paint
            )
            paint.style = Paint.Style.STROKE
        }
    }

    private val whitenPath: MaskPath = MaskPath()

    /**
     * Chooses, in onDraw and applyMask, between clearing pixels and painting whitened pixels. It
     * is also stored in every recorded operation.
     */
    var isEraser = false
    override fun onRecycle() {
        super.onRecycle()
        resultBitmap?.recycle()
    }

    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    private var resultBitmap: Bitmap? = null


    override suspend fun applyMask() {
        // Apply the logger's stack settings for this call and restore them afterwards
        val logOffset = LogUtils2.config.methodOffset
        val logCount = LogUtils2.config.methodCount
        if (LogUtils2.config.isEnabled) {
            val savedOffset: Int
            val savedCount: Int
            synchronized(LogUtils2.config) {
                savedOffset = LogUtils2.config.methodOffset
                savedCount = LogUtils2.config.methodCount
            }
            LogUtils2.config.methodOffset = logOffset
            LogUtils2.config.methodCount = logCount
            try {
                LogUtils2.info("test_", "onApply", isEraser, path.isEmpty)
            } finally {
                synchronized(LogUtils2.config) {
                    // The saved values are restored only if nobody changed the logger settings
                    // during the call, so a concurrent override is not overwritten.
                    if (LogUtils2.config.methodOffset == logOffset && LogUtils2.config.methodCount == logCount) {
                        LogUtils2.config.methodOffset = savedOffset
                        LogUtils2.config.methodCount = savedCount
                    }
                }
            }
        }
        // Eraser branch: the path is mapped through matrix and drawn with CLEAR and the blur, so
        // it removes pixels from the layer bitmap with a soft edge. Nothing happens if no bitmap
        // can be obtained.
        if (isEraser) {
            getOrCreateBitmap()?.let {
                val canvas = CanvasUtils2.obtainCanvas()
                canvas.setBitmap(it)
                paint.xfermode = clearXfermode
                val matrix = matrix
                canvas.withMatrix(matrix) {
                    drawPathOnCanvas(canvas, path, paint)
                }
                paint.xfermode = null
                CanvasUtils2.recycleCanvas(canvas)
            }
        } else {
            // Paint branch: the blurred stroke is drawn into a cleared scratch bitmap. The overlay
            // is drawn with SRC_IN, so only overlay pixels under the stroke remain, with the
            // blur's alpha as falloff. That result is then composited onto the target. Nothing
            // happens when overlay is null.
            overlay?.let { maskLayer ->
                getOrCreateBitmap()?.let { target ->
                    var result = resultBitmap

                    if (result == null) {
                        // The copy has the target's size and is mutable, so a canvas can draw into
                        // it. Its pixels are wiped by the next step.
                        result = target.copy(Bitmap.Config.ARGB_8888, true)
                    }

                    val canvas = CanvasUtils2.obtainCanvas()
                    if (result != null) {
                        canvas.setBitmap(result)
                    }
                    // CLEAR zeroes every pixel whatever the colour. Without it, the copied target
                    // pixels would survive the SRC_IN pass.
                    canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)

                    val matrix = matrix
                    canvas.withMatrix(matrix) {
                        paint.maskFilter = blurMaskFilter()
                        canvas.drawPath(path, paint)
                        paint.maskFilter = null
                    }

                    // 绘制掩码，保留原图和高斯模糊重叠区域
                    paint.xfermode = getSrcInMode()
                    maskLayer.draw(canvas, paint)
                    // The xfermode is cleared before the final draw, so the result is composited
                    // normally over the target instead of with SRC_IN.
                    paint.xfermode = null

                    // 绘制到原图
                    CanvasUtils2.recycleCanvas(canvas)
                    // The target canvas is obtained only after the scratch canvas has gone back to
                    // CanvasUtils2.
                    val canvas2 = CanvasUtils2.obtainCanvas()
                    canvas2.setBitmap(target)
                    if (result != null) {
                        with(BitmapUtils) { result.drawAtOrigin(canvas2, paint) }
                    }
                    CanvasUtils2.recycleCanvas(canvas2)
                }
            }
        }
    }

    override suspend fun applyMaskAsync() {
        super.applyMaskAsync()
    }

    private var supportHd = true


    /**
     * Logs only on a real change. This class only ever passes false, so once HD support is off,
     * createEntry stops recording operations and generateOperate skips the operation list.
     */
    private fun setSupportHd(boolean: Boolean) {
        if (this.supportHd != boolean) {
            this.supportHd = boolean
            val logOffset = LogUtils2.config.methodOffset
            if (LogUtils2.config.isEnabled) {
                val savedOffset: Int
                val savedCount: Int
                synchronized(LogUtils2.config) {
                    savedOffset = LogUtils2.config.methodOffset
                    savedCount = LogUtils2.config.methodCount
                }
                LogUtils2.config.methodOffset = logOffset
                LogUtils2.config.methodCount = 6
                try {
                    LogUtils2.info("test_", "supportHDWhitenFixOperate", boolean)
                } finally {
                    synchronized(LogUtils2.config) {
                        if (LogUtils2.config.methodOffset == logOffset && LogUtils2.config.methodCount == 6) {
                            LogUtils2.config.methodOffset = savedOffset
                            LogUtils2.config.methodCount = savedCount
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the IO dispatcher and returns null when there is no layer bitmap. Otherwise the
     * bitmap is cached in the processor's disk cache under a random UUID key that is stored as
     * maskKey. The processor is returned even if collecting the operations or saving fails,
     * because both failures are only logged.
     */
    suspend fun generateOperate(): WhitenFixProcessor? = withContext(Dispatchers.IO) {
        getLayerBitmap()?.let { bitmap ->
            val processor = WhitenFixProcessor()
            val entry = processor.newEntry()

            val key = UUID.randomUUID().toString()
            entry.maskKey = key
            processor.diskCache.putBitmap(key, bitmap)

            runCatching {
                if (!supportHd) {
                    throw RuntimeException("不支持修容高清操作")
                }
                // Every undo entry must be a WhitenFixHistoryEntry with a cached operation. A cast
                // failure or a missing parcelable fails the whole list, and the disabled-HD case
                // fails it too, rather than dropping a single entry.
                history.undoStack.map { it as WhitenFixHistoryEntry }.map { historyEntry ->
                    requireNotNull(
                        history.bitmapCache.getParcelable(
                            historyEntry.maskKey,
                            WhitenFixApplyOperate.CREATOR
                        )
                    )
                }
            }.onSuccess { list ->
                entry.operateList = list
                // The preview size is recorded only together with a successful operation list.
                entry.previewWidth = bitmap.width
                entry.previewHeight = bitmap.height
            }.onFailure {
                LogUtils2.info("test_", "getWhitenFixOperate", it)
            }

            val saveResult = runCatching {
                processor.saveValue(entry)
            }
            saveResult.onFailure {
                LogUtils2.info("test_", "saveData", it)
            }
            processor
        }
    }

    override fun createEntry(): BitmapMaskEditor.HistoryEntry {
        val entry = super.createEntry()
        if (!supportHd) {
            return entry
        }
        // The path and both radii are mapped through the same matrix. For example, with a uniform
        // scale of 0.5 a stroke width of 40 is stored as 20, and BLUR_RADIUS 40 is also stored as
        // 20.
        val path = whitenPath.toData(matrix)
        val operate = path?.let {
            WhitenFixApplyOperate(
                it,
                whitenFilter.color,
                matrix.mapRadius(paint.strokeWidth),
                readIntensity(whitenFilter),
                matrix.mapRadius(BLUR_RADIUS),
                isEraser
            )
        }
        // A null key comes from a path that toData could not convert or from a failed save.
        val key = saveOperate(operate)
        val logOffset = LogUtils2.config.methodOffset
        val logCount = LogUtils2.config.methodCount
        if (LogUtils2.config.isEnabled) {
            val savedOffset: Int
            val savedCount: Int
            synchronized(LogUtils2.config) {
                savedOffset = LogUtils2.config.methodOffset
                savedCount = LogUtils2.config.methodCount
            }
            LogUtils2.config.methodOffset = logOffset
            LogUtils2.config.methodCount = logCount
            try {
                LogUtils2.info("getOperate", operate, key, path)
            } finally {
                synchronized(LogUtils2.config) {
                    if (LogUtils2.config.methodOffset == logOffset && LogUtils2.config.methodCount == logCount) {
                        LogUtils2.config.methodOffset = savedOffset
                        LogUtils2.config.methodCount = savedCount
                    }
                }
            }
        }
        // A missing key turns HD support off for good, and the plain base entry is returned.
        if (key == null) {
            setSupportHd(false)
            return entry
        }
        // Keeps the base entry's key and adds the operation key, which generateOperate later uses
        // to read back each stroke.
        return WhitenFixHistoryEntry(entry.key, key)
    }

    /**
     * Returns null without logging when there is no operation. An exception from putParcelable is
     * logged and also turned into null.
     */
    private fun saveOperate(operate: WhitenFixApplyOperate?): String? = runCatching {
        if (operate == null) return@runCatching null
        val key = UUID.randomUUID().toString()
        history.bitmapCache.putParcelable(key, operate)
        key
    }.onFailure {
        val logOffset = LogUtils2.config.methodOffset
        val logCount = LogUtils2.config.methodCount
        if (LogUtils2.config.isEnabled) {
            val savedOffset: Int
            val savedCount: Int
            synchronized(LogUtils2.config) {
                savedOffset = LogUtils2.config.methodOffset
                savedCount = LogUtils2.config.methodCount
            }
            LogUtils2.config.methodOffset = logOffset
            LogUtils2.config.methodCount = logCount
            try {
                LogUtils2.info("test_", "safeSave error", it)
            } finally {
                synchronized(LogUtils2.config) {
                    if (LogUtils2.config.methodOffset == logOffset && LogUtils2.config.methodCount == logCount) {
                        LogUtils2.config.methodOffset = savedOffset
                        LogUtils2.config.methodCount = savedCount
                    }
                }
            }
        }
    }.getOrNull()

    override fun mergeLayers(source: ImageWrapper, other: ImageWrapper?): ImageWrapper? {
        // other is only checked for null here. The method also returns null when there is no
        // editable layer or source is empty.
        other ?: return null
        val maskLayer = getLayer() ?: return null
        if (source.isEmpty()) {
            return null
        }
        val bounds = Rect()
        val canvas = Canvas()

        source.getBounds(bounds)
        val layer: BitmapLayer = when (source) {
            is BitmapLayer -> {
                // A BitmapLayer source is drawn into in place and returned. Any other source is
                // first rasterised into a new ARGB_8888 bitmap of its size.
                canvas.setBitmap(source.bitmap)
                source
            }

            else -> {
                val bitmap = Bitmap.createBitmap(
                    source.width,
                    source.height,
                    Bitmap.Config.ARGB_8888
                ).also(canvas::setBitmap)
                source.draw(canvas, paint)
                BitmapLayer(bitmap)
            }
        }
        // The editable layer is scaled into the source's bounds on top of its pixels.
        maskLayer.drawInRect(canvas, null, bounds, paint)
        return layer
    }

    /**
     * Unlike setIntensityAsync, this keeps the current overlay and simply restarts the mask job
     * with the new intensity and stroke width.
     */
    fun updateIntensityAndRadius(intensity: Float, strokeWidth: Float) {
        whitenFilter.intensity = intensity
        setStrokeWidth(strokeWidth)
        startMaskJob()
    }

    suspend fun setWhitenColor(@ColorInt value: Int) {
        val logOffset = LogUtils2.config.methodOffset
        val logCount = LogUtils2.config.methodCount
        if (LogUtils2.config.isEnabled) {
            val savedOffset: Int
            val savedCount: Int
            synchronized(LogUtils2.config) {
                savedOffset = LogUtils2.config.methodOffset
                savedCount = LogUtils2.config.methodCount
            }
            LogUtils2.config.methodOffset = logOffset
            LogUtils2.config.methodCount = logCount
            try {
                // Formats the ARGB int as rgba. For example, 0x80FF0000 logs rgba(255,0,0,128).
                LogUtils2.info(
                    "test_", "rgba(${value shr 16 and 0xFF},${value shr 8 and 0xFF},${value and 0xFF},${value shr 24 and 0xFF})"
                )
            } finally {
                synchronized(LogUtils2.config) {
                    if (LogUtils2.config.methodOffset == logOffset && LogUtils2.config.methodCount == logCount) {
                        LogUtils2.config.methodOffset = savedOffset
                        LogUtils2.config.methodCount = savedCount
                    }
                }
            }
        }
        // An unchanged color is a no-op. Otherwise the mask job is cancelled so it cannot deliver
        // an overlay built with the old color. The old overlay is recycled only after loadMask has
        // finished.
        if (value == whitenFilter.color) return
        val old = overlay
        whitenFilter.color = value
        overlay = null
        maskJob?.cancel()
        maskJob = null
        loadMask()
        old?.recycle()
    }

    suspend fun setIntensityAsync(value: Float) {
        val logOffset = LogUtils2.config.methodOffset
        val logCount = LogUtils2.config.methodCount
        if (LogUtils2.config.isEnabled) {
            val savedOffset: Int
            val savedCount: Int
            synchronized(LogUtils2.config) {
                savedOffset = LogUtils2.config.methodOffset
                savedCount = LogUtils2.config.methodCount
            }
            LogUtils2.config.methodOffset = logOffset
            LogUtils2.config.methodCount = logCount
            try {
                LogUtils2.info("test_", value, readIntensity(whitenFilter))
            } finally {
                synchronized(LogUtils2.config) {
                    if (LogUtils2.config.methodOffset == logOffset && LogUtils2.config.methodCount == logCount) {
                        LogUtils2.config.methodOffset = savedOffset
                        LogUtils2.config.methodCount = savedCount
                    }
                }
            }
        }
        // Uses an exact float comparison, so only an identical value skips the reload.
        if (value == readIntensity(whitenFilter)) return
        val old = overlay
        applyIntensity(
            filter = whitenFilter,
            value = value
        )
        overlay = null
        maskJob?.cancel()
        maskJob = null
        loadMask()
        old?.recycle()
    }

    fun getIntensity(): Float {
        return readIntensity(whitenFilter)
    }

    /**
     * applyIntensity and readIntensity are the single place where the filter's intensity is
     * written and read.
     */
    fun applyIntensity(filter: WhitenFilter, value: Float) {
        filter.intensity = value
    }

    fun readIntensity(filter: WhitenFilter): Float {
        return filter.intensity
    }

    private fun blurMaskFilter(): BlurMaskFilter {
        return blurMaskFilterLazy.value
    }

    /**
     * Created on first use and then shared by every blurred draw in this class.
     */
    private val blurMaskFilterLazy: Lazy<BlurMaskFilter> = lazy {
        BlurMaskFilter(BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL)
    }

    companion object {
        /**
         * Given in canvas units for drawing. createEntry maps it through matrix before storing it.
         */
        const val BLUR_RADIUS = 40f
    }
}
