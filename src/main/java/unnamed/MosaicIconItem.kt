/*
 * Renders a pixelated copy of a source bitmap and paints it only where a stroked path lies, for a
 * mosaic brush. bind collects the tool's position and offset inputs. Position changes go through
 * sizeFlow, whose latest value drives renderPreview. renderPreview runs one of four GPUImage
 * pixelation filters through a Coil request and stores the result in the bitmap field, which draw
 * then masks to the path stroke inside a canvas layer.
 */
package unnamed

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.bitmapConfig
import coil3.request.transformations
import coil3.size.Dimension
import coil3.size.Precision
import coil3.size.Size
import coil3.transform.Transformation
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build

import com.ralbenex.commont.liveeventbus.MessageBus

import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCirclePixelationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHexagonPixelationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTrianglePixelationFilter

import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * helperProvider and bitmapProvider are called again on every render, so each render uses whatever
 * surface and source they return at that moment.
 */
internal class MosaicIconItem(
    private val context: Context,
    override val range: ClosedFloatingPointRange<Float> = 1f..20f,
    private val helperProvider: () -> OffScreenGLSurfaceHelper,
    private val bitmapProvider: () -> Bitmap,
    override val type: Int,
    override val iconRes: Int,
    override val isActive: Boolean
) : ItemModel() {

    /**
     * Holds the last successful render; a render that returns null keeps the previous one, and
     * bind's finally resets it to null.
     */
    private var bitmap: Bitmap? = null
    /**
     * A StateFlow drops a value equal to its current one, so a position change that rounds to the
     * same integer starts no new render.
     */
    private val sizeFlow = MutableStateFlow(0)

    /**
     * Type codes 0 to 3 select square, hexagon, triangle or circle cells; any other type gives
     * null, and renderPreview then returns without rendering.
     */
    private val pixelationFilter: GPUImagePixelationFilter? by lazy {
        when (type) {
            0 -> GPUImagePixelationFilter()
            1 -> GPUImageHexagonPixelationFilter()
            2 -> GPUImageTrianglePixelationFilter()
            3 -> GPUImageCirclePixelationFilter()
            else -> null
        }
    }

    private val xfermode: PorterDuffXfermode by lazy {
        PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    /**
     * Scales the base position by type: a base of 10 gives 6 for a hexagon item, 15 for a triangle
     * and 10 for every other type.
     */
    override fun currentPosition(): Float {
        return super.currentPosition() * when (type) {
            1 -> 0.6f
            2 -> 1.5f
            3 -> 1.0f
            else -> 1f
        }
    }
    /**
     * All three collectors share one coroutineScope, so cancelling the caller stops them together,
     * and the finally then drops the rendered bitmap.
     */
    override suspend fun bind(toolSettings: ToolSettings) {
        try {
            coroutineScope {
                // The first emitted value also triggers an initial render
                var first = true
                launch {
                    toolSettings
                        .positionInput()
                        .getValueStateFlow()
                        .collect {
                            // The raw value minus the range start, divided by
                            // MosaicUtils.rangeLength of that range, is the fraction passed to
                            // updateFraction.
                            updateFraction((it - toolSettings.valueRange().start) / MosaicUtils.rangeLength(toolSettings.valueRange()))
                            if (first) {
                                first = false
                                refreshSize()
                            }
                        }
                }
                launch {
                    sizeFlow
                        .collectLatest {
                            // collectLatest cancels a render still in progress when a newer size
                            // arrives, and the size is read again from currentPosition rather than
                            // taken from the emitted value.
                            renderPreview(currentPosition().roundToInt())
                        }
                }
                // This collection runs on the scope's own coroutine, so bind stays suspended for
                // as long as the offset flow keeps it running.
                toolSettings
                    .offsetInput()
                    .getValueStateFlow()
                    .collect {
                        updateOffset(it)
                    }
            }
        } finally {
            bitmap = null
        }
    }

    fun refreshSize() {
        sizeFlow.value = currentPosition().roundToInt()
    }

    /**
     * Offset changes need no re-render because the offset only sets the stroke width in draw.
     */
    override fun onPositionChanged(fromPosition: Float, toPosition: Float) {
        refreshSize()
    }

    override fun onOffsetChanged(fromOffset: Float, toOffset: Float) {}

    private suspend fun renderPreview(pixelSize: Int) {
        kotlin.runCatching {
            // runCatching is inline, so this return leaves renderPreview entirely when the type
            // has no filter.
            val filter = pixelationFilter ?: return
            val delayTime = PREVIEW_DELAY_TIME
            // PREVIEW_DELAY_TIME is 200 ms, so the timed branch is the one taken.
            if (delayTime.inWholeMilliseconds > 0) {
                runTimed(delayTime) {
                    val source = bitmapProvider()
                    bitmap = renderPixelated(source, filter, pixelSize) ?: bitmap
                }
            } else {
                val source = bitmapProvider()
                bitmap = renderPixelated(source, filter, pixelSize) ?: bitmap
            }
        }
        .onFailure {
            // Errors are logged instead of thrown, so one failed render does not end bind's
            // collectors.
            LogUtils2.e3(it)
        }
    }

    private suspend fun renderPixelated(
        bitmap: Bitmap,
        filter: GPUImagePixelationFilter,
        pixelSize: Int
    ): Bitmap? {
        // The initial sizeFlow value of 0, or a position that rounds to 0 or less, yields null, so
        // the previous bitmap stays.
        if (pixelSize <= 0) return null
        // The lazy filter instance is shared between renders, so its pixel size is set before each
        // request.
        filter.setPixel(pixelSize.toFloat())
        val helper = helperProvider()
        val request = ImageRequest
            .Builder(context)
            .data(bitmap)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .precision(Precision.EXACT)
            .transformationsVararg(
                GpuFilterTransform(helper, filter) {
                    // Joins the argument's simple class name with the size as a float, ending for
                    // example in 12.0, so different sizes get different cache keys.
                    it.javaClass.simpleName + pixelSize.toFloat()
                }
            )
            .build()
        val success = SingletonImageLoader.get(context).execute(request).asSuccessResult() ?: return null
        return success.toBitmapWithSize(config = Bitmap.Config.ARGB_8888)
    }

    // Shows the loading state only if the block runs longer than the given duration
    private suspend fun runTimed(duration: Duration, block: suspend () -> Unit) {
        val millis = duration.inWholeMilliseconds
        if (millis <= 0) {
            block()
            return
        }
        coroutineScope {
            var completedNormally = false
            // If block returns within the duration, the timer is cancelled and no loading
            // indicator appears.
            val timer = launch {
                delay(duration)
                // The flag is set only once the loading indicator has been shown, so hideLoad
                // is called only to match a showLoad.
                completedNormally = true
                MessageBus.INSTANCE.showLoad(null, true)
            }
            // finally runs on success, error or cancellation, so an indicator that was shown is
            // hidden in every case.
            try {
                block()
            } finally {
                if (!completedNormally) {
                    timer.cancel()
                } else {
                    MessageBus.INSTANCE.hideLoad()
                }
            }
        }
    }

    /**
     * The path is stroked under mapDefToDisplayMatrix1 inside a layer the size of the bitmap, then
     * the bitmap is drawn with SRC_IN, so only pixels under the stroke remain.
     */
    override fun draw(
        canvas: Canvas,
        path: Path,
        mapDefToDisplayMatrix: Matrix,
        mapDefToDisplayMatrix1: Matrix,
        paint: Paint
    ) {
        // A local copy keeps the null and recycled checks valid even if the field is replaced
        // during the draw.
        val bitmap = bitmap
        if (null != bitmap && !bitmap.isRecycled && !path.isEmpty) {
            canvas.save()
            canvas.concat(mapDefToDisplayMatrix)
            // The layer confines SRC_IN to the stroke drawn inside it; without the layer the
            // bitmap would blend with everything already on the canvas.
            val saveLayerId = canvas.saveLayer(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), null)
            paint.strokeWidth = currentOffset()
            paint.style = Paint.Style.STROKE
            canvas.save()
            canvas.concat(mapDefToDisplayMatrix1)
            canvas.drawPath(path, paint)
            canvas.restore()
            val sdkInt = Build.VERSION.SDK_INT
            // BlendMode exists only from API 29; older versions use the cached xfermode instead.
            if (sdkInt >= Build.VERSION_CODES.Q) {
                paint.blendMode = BlendMode.SRC_IN
            } else {
                paint.xfermode = xfermode
            }
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            // Clearing the blend stops the shared paint from carrying SRC_IN into later draws.
            if (sdkInt >= Build.VERSION_CODES.Q) paint.blendMode = null else paint.xfermode = null
            // restoreToCount composites the layer and also pops the inner save above it.
            canvas.restoreToCount(saveLayerId)
            canvas.restore()
        }
    }

    fun onTouchStart(x: Float, y: Float) {}

    fun onTouchEnd(x: Float, y: Float) {}


    companion object {
        /**
         * Renders that finish sooner than this show no loading indicator.
         */
        val PREVIEW_DELAY_TIME = 200.milliseconds
    }
}

/** Coil runs each of the project's [BitmapTransformation2]s on the decoded bitmap, cached under its cacheKey. */
internal fun ImageRequest.Builder.transformationsVararg(vararg transforms: BitmapTransformation2): ImageRequest.Builder =
    transformations(transforms.map { transform ->
        object : Transformation() {
            override val cacheKey: String = transform.cacheKey()

            // A null result from the project transform falls back to the unchanged input bitmap.
            override suspend fun transform(input: Bitmap, size: Size): Bitmap =
                transform.transform(input, SizeData(size.width.toDimension2(), size.height.toDimension2())) ?: input
        }
    })

/**
 * Only pixel dimensions carry a size; any other Dimension maps to Dimension2.Zero.
 */
private fun Dimension.toDimension2(): Dimension2 = if (this is Dimension.Pixels) Dimension2.Fixed(px) else Dimension2.Zero
