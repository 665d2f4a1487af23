/*
 * Blurs a Compose image at a chosen radius and streams each result as an Android bitmap. Callers
 * store a source and a radius progress in two state flows, which are combined, deduplicated and
 * conflated. Each pair then runs through a Coil image request whose transformation applies the
 * Toolkit blur. Results go to a caller's collector on one job, which a new collection or
 * cancelBlur cancels. A missing source or a failed request emits null.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.FloatRange
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import coil3.ImageLoader
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.request.bitmapConfig
import coil3.request.transformations
import coil3.size.Size
import coil3.toBitmap
import coil3.transform.Transformation
import com.google.android.renderscript.Toolkit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlin.math.roundToInt

class BitmapBlurer(private val context: Context) {

    /**
     * Starts at 0, while setRadius only ever stores values in 1..25.
     */
    private val radius = MutableStateFlow(0)
    /**
     * Stays null until setSource, and applyBlur emits null while it is.
     */
    private val source = MutableStateFlow<ImageBitmap?>(null)

    private val engine by lazy { createEngine() }


    /**
     * Built once, so every collection shares the same pipeline over the two state flows.
     */
    private val blurredFlow by lazy { blurredFlow() }

    private var blurJob: Job? = null

    fun collectInto(scope: CoroutineScope, flow: FlowCollector<Bitmap?>) {
        // Cancelling the previous job keeps at most one collection running per blurer.
        blurJob?.cancel()
        blurJob = scope.launch { blurredFlow.collect(flow) }
    }



    fun cancelBlur() {
        blurJob?.cancel()
        blurJob = null
    }


    fun setSource(value: ImageBitmap) {
        source.value = value
    }


    fun setRadius(@FloatRange(from = 0.0, to = 100.0) radiusProgress: Float) {
        // Rounding then clamping keeps the stored radius an integer in 1..25, even for progress
        // outside 0..100.
        radius.value = RangeMapper.lerpProgress(0f, 100f, radiusProgress, 1f, 25f)
            .roundToInt()
            .coerceIn(1, 25)
    }







    /**
     * Data class equality drops a repeated radius and bitmap pair, conflate lets a slow blur skip
     * stale pairs for the latest one, and flowOn runs the blurring on the Default dispatcher.
     */
    private fun blurredFlow() = combine(radius, source) { r, s -> BlurParameter(r, s) }
        .distinctUntilChanged()
        .conflate()
        .let { BlurredFlow(it, this) }
        .flowOn(Dispatchers.Default)

    // Maps every blur parameter to its blurred bitmap.
    private class BlurredFlow(
        private val upstream: Flow<BlurParameter>,
        private val blurer: BitmapBlurer,
    ) : Flow<Bitmap?> {
        override suspend fun collect(collector: FlowCollector<Bitmap?>) = upstream.collect(
            BlurredFlowCollector(collector, blurer)
        )

        private class BlurredFlowCollector(
            private val collector: FlowCollector<Bitmap?>,
            private val blurer: BitmapBlurer,
        ) : FlowCollector<BlurParameter> {
            override suspend fun emit(value: BlurParameter) {
                // Each pair is blurred and emitted before the next is taken, so results keep the
                // order of the pairs.
                blurer.applyBlur(value)
                    .let { value -> collector.emit(value) }
            }
        }
    }

    private fun createEngine() = ImageLoader(context)

    data class BlurParameter(
        val blurRadius: Int,
        val bitmap: ImageBitmap?,
    )

    class BlurTransformation(private val radius: Int) : Transformation() {
        // The radius is part of the cache key, so a result blurred at another radius is not
        // reused.
        private val name = "BlurTransformation$radius"

        override val cacheKey: String get() = name

        override suspend fun transform(input: Bitmap, size: Size): Bitmap {
            return Toolkit.blur(input, radius)
        }
    }




    private suspend fun applyBlur(parameter: BlurParameter): Bitmap? {
        LogUtils.e("applyBlur: ${parameter.blurRadius}")
        return runCatching {
            // Returns null from applyBlur itself, not only from the runCatching block.
            val image = parameter.bitmap ?: return null
            // Disabling hardware bitmaps and asking for ARGB_8888 gives the transformation a
            // readable bitmap that the Toolkit accepts.
            ImageRequest.Builder(context)
                .data(image.asAndroidBitmap())
                .transformations(BlurTransformation(parameter.blurRadius))
                .allowHardware(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build()
                .let { engine.execute(it) }
                // An error result throws its cause, which runCatching turns into null.
                .let { result -> if (result is ErrorResult) throw result.throwable else result as SuccessResult }
                .image.toBitmap()
        }.getOrNull()
    }
}
