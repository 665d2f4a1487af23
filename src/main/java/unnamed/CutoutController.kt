/*
 * Runs a one-click cutout and caches its alpha result, toggles whether the masked area is kept or
 * removed, and reshapes the displayed mask with two sliders. A slider Start event captures the
 * displayed mask as originalBitmap. Change events push offsets into two state flows, which
 * renderContent collects to run erode or median blur from that baseline into a pooled bitmap off
 * the main thread. replaceBitmap swaps the display and returns the previous bitmap to the pool. On
 * End the slider snaps back, and a non-default change is submitted to the session as a cache item.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Paint
import androidx.activity.compose.LocalActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.widget.compose.slider.TextSliderInteraction
import com.ralbenex.imagehelper.ImageHelperKit
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import com.telsatec.oneclickcutout.R
import com.telsatec.oneclickcutout.controller.erase.EraseMutableInteractionSource
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One-click cutout controller: runs the cutout, toggles the mask mode and
 * applies the edge and denoise sliders to the mask bitmap.
 */
class CutoutController(
    session2: ControllerSource2,
    renderer: CutoutRenderer,
) : AbstractCutoutTool(session2, renderer) {

    // ---- Sliders ----
    private val denoiseSlider = createSliderState(
        valueRange = 1f..10f,
        mappedRange = 0f..100f,
        initialValue = 1f
    )

    /**
     * Ranges 0..30. Through edgeFlow its value drives the median-blur path, not the erode path.
     */
    private val edgeSlider = createSliderState(
        valueRange = 0f..30f,
        mappedRange = 0f..100f,
        initialValue = 0f
    )

    /**
     * Both flows are seeded lazily from the slider value and then updated only by pinned Change
     * events in onSliderInteraction.
     */
    private val denoiseFlow by lazy { MutableStateFlow(denoiseSlider.value) }

    private val edgeFlow by lazy { MutableStateFlow(edgeSlider.value) }

    // ---- Paint for mask editing ----
    private val maskPaint by lazy { PaintHelper.newPaint() }

    // ---- Bitmap pool ----
    private val bitmapPool: BitmapPool get() = session.bitmapPool

    /**
     * Routes the sliders' Start, Change and End events to onSliderInteraction.
     */
    private val interactionSource = EraseMutableInteractionSource(::onSliderInteraction)

    // ---- Engine ----
    private val engine by lazy { PicubApi.createService() }

    /**
     * This is true whenever a cutout result is stored and false when it is cleared with null.
     * CutoutUI receives it as isActiveOriImage.
     */
    private var isProcessing = mutableStateOf(false)

    /**
     * extractAlphaMask hands out copies of this bitmap, never the cached instance itself.
     */
    private var resultBitmap: Bitmap? = null

    /**
     * This is the same state object as session.visibleState, and runAutoMask flips it.
     */
    var isEnabled: MutableState<Boolean> = session.visibleState

    /**
     * This is the baseline each slider step is recomputed from, so steps don't stack.
     * replaceBitmap never pools it. processBitmap does nothing while it is null or recycled.
     */
    private var originalBitmap: Bitmap? = null

    /**
     * Holds the session bitmapName captured on slider Start, which is sent with the cache item on
     * End.
     */
    private var savedTag: String? = null

    /**
     * This is false both when no result exists and when the stored bitmap has been recycled.
     */
    val hasResult: Boolean get() = resultBitmap?.isRecycled == false

    /**
     * Stores the cutout result and hands it to the session for display.
     */
    private fun updateResultBitmap(bitmap: Bitmap?) {
        resultBitmap = bitmap
        session.bitmapState = bitmap
        // Passing null clears the cached result and the processing flag together.
        isProcessing.value = bitmap != null
    }

    // ---- Lifecycle ----

    override fun onStart() {}

    override fun onStop() {
        // The baseline is cleared first so that replaceBitmap below pools the old displayed bitmap
        // instead of keeping it as the baseline.
        originalBitmap = null
        LogUtils2.e("onStop", session.imageDrawProxy.isSrcInMode)
        if (!session.imageDrawProxy.isSrcInMode) {
            session.imageDrawProxy.isSrcInMode = true
            session.getBitmapWithConfig()?.let {
                val newSrc = it.toAlphaMask()
                replaceBitmap(newSrc)
            }
        }
    }

    // ---- UI ----

    @Composable
    override fun renderContent(viewModel: OneClickCutoutViewModel, screenWidth: Int) {
        val activity = LocalActivity.current
        val isProcessingState = isProcessing.value
        val isEnabledState = isEnabled.value

        // The one_edge slider starts at 1 like denoiseSlider, whose flow runs the erode step.
        CutoutUI(
            env = screenWidth,
            isActiveOriImage = isProcessingState,
            isSubjectBottom = isEnabledState,
            sStateEdge = denoiseSlider,
            sStateDenoise = edgeSlider,
            interactionSource = interactionSource,
            onScopeClick = { scope -> viewModel.startCutout(scope, activity as? FragmentActivity) },
            onChangeSubjectPosition = { runAutoMask() }
        )

        // The flow object is stable, so collection starts once. Because collect suspends during
        // detectEdges, the StateFlow drops intermediate offsets. Offsets that round to the same
        // level still rerun, since nothing dedupes after map.
        LaunchedEffect (denoiseFlow){
            denoiseFlow.map {
                it.roundToInt()
            }.collect {
                detectEdges(it)
            }
        }

        LaunchedEffect (edgeFlow){
            edgeFlow.map {
                // The level is kept odd. For example, offset 2.4 rounds to 2 and gives 5, while 0
                // gives 1.
                it.roundToInt() * 2 + 1
            }.collect {
                denoise(it)
            }
        }
    }

    /**
     * Returns a copy of the cached mask if one exists. Otherwise it runs the unlock check,
     * requests the cutout, caches the alpha channel of the response, records the unlock and
     * returns a copy.
     */
    suspend fun extractAlphaMask(
        src: Bitmap,
        activity: AppCompatActivity?
    ): Result<Bitmap> {
        val cached = resultBitmap
        if (cached != null && !cached.isRecycled) {
            // The copy keeps the config, falling back to ARGB_8888 when the config is null.
            val copy = cached.copy(
                cached.config ?: Bitmap.Config.ARGB_8888,
                cached.isMutable
            )
            return Result.success(copy)
        }

        // Unlock check
        if (UnlockHelper.checkUnlockSuspend(8, activity)) {
            // A true check result ends the call here without sending a request.
            return Result.failure(CancellationException("unlock failed"))
        }

        // A null response becomes a failure through requireNotNull, and runCatching wraps any
        // thrown error. Either way the failure is returned unchanged at the end.
        val result = runCatching { requireNotNull(requestCutout(engine, src)) }
        if (result.isSuccess) {
            val maskBitmap = result.getOrThrow()
            val raw = maskBitmap.extractAlpha()
            updateResultBitmap(raw)
            // Report the completed unlock
            UnlockHelper.recordUnlock(8)
            return Result.success(raw.copy(raw.config ?: Bitmap.Config.ARGB_8888, raw.isMutable))
        }
        return result
    }

    /**
     * Runs [onFormat] from the original bitmap into a pooled bitmap off the main thread,
     * then shows the bitmap returned by [onBlend]; the pooled bitmap is returned to the pool on failure.
     */
    private suspend inline fun processBitmap(
        crossinline onBlend: (Bitmap, Bitmap) -> Bitmap = { source, _ -> source },
        crossinline onFormat: (Bitmap, Bitmap) -> Boolean,
    ) {
        val original = originalBitmap ?: return
        if (original.isRecycled) return
        withContext(Dispatchers.Default) {
            // getDirty may return a bitmap with stale pixels, so onFormat has to write every pixel
            // of dst.
            val dst = bitmapPool.getDirty(original.width, original.height, original.config)
            if (onFormat(original, dst)) {
                // The default onBlend shows dst itself, while denoise returns a new composite
                // instead.
                onBlend(dst, original)
            } else {
                bitmapPool.put(dst)
                null
            }
        }?.let{ dst ->
            replaceBitmap(dst)
        }
    }

    // ---- Mask utilities ----

    private fun Bitmap.drawCopy(config: Bitmap.Config, paint: Paint): Bitmap {
        // Draws the receiver through the given paint into a pooled bitmap of the requested config.
        // The shared canvas is released afterwards.
        val result = bitmapPool.get(width, height, config)
        val canvas = CanvasUtils2.obtainCanvas()
        canvas.setBitmap(result)
        canvas.drawBitmap(this@drawCopy, 0f, 0f, paint)
        CanvasUtils2.recycleCanvas(canvas)
        return result
    }

    fun Bitmap.toAlphaMask(): Bitmap = BitmapAlphaMask.INSTANCE.toAlphaMask(this, bitmapPool)

    private fun replaceBitmap(newBitmap: Bitmap) {
        val oldDisplay = session.getBitmapWithConfig()
        session.setImageBitmap(newBitmap)
        invalidate()
        // The outgoing bitmap is pooled unless it is the baseline, which later slider steps still
        // read.
        if (oldDisplay != null && oldDisplay != originalBitmap) {
            bitmapPool.put(oldDisplay)
        }
    }

    /**
     * Submits an outline clip request first. If the session then has no bitmap, it builds a fresh
     * ALPHA_8 mask the size of the draw area. Otherwise it flips between src-in and dst-out
     * display along with isEnabled.
     */
    private fun runAutoMask() {
        scope.launch {
            val request = OutlineClipEffect.createEffect(session)
            session.submitRequest(request)

            val bitmap = session.getBitmapWithConfig()
            if (bitmap == null) {
                session.imageDrawProxy.isSrcInMode = true
                val w = session.imageDrawProxy.width
                val h = session.imageDrawProxy.height
                // With a zero width or height nothing is replaced and isEnabled does not flip.
                if (w > 0 && h > 0) {
                    val mask = bitmapPool.get(w, h, Bitmap.Config.ALPHA_8)
                    if (!isEnabled.value) {
                        // When turning on, the new mask is filled opaque so everything is kept.
                        // When turning off, the pooled mask is left as returned.
                        mask.eraseColor(0xFFFFFFFF.toInt())
                    }
                    replaceBitmap(mask)
                    isEnabled.value = !isEnabled.value
                }
                return@launch
            }
            session.imageDrawProxy.isSrcInMode = !session.imageDrawProxy.isSrcInMode
            isEnabled.value = !isEnabled.value
            invalidate()
        }
    }

    // ---- Edge / Denoise operations ----

    private suspend fun detectEdges(levelD: Int) {
        // The one_edge slider rests at 1, so at that value the baseline is restored unchanged.
        if (levelD <= 1) {
            originalBitmap?.let { replaceBitmap(it) }
            return
        }
        processBitmap { original, destination ->
            val result = ImageHelperKit.INSTANCE.erode(original, destination, levelD)
            LogUtils2.e("edge level = $levelD result = $result")
            result
        }
    }

    private suspend fun denoise(levelE: Int) {
        // Slider values that round to 0 or 1 map to 1 or 3 here, which restores the unchanged
        // baseline.
        if (levelE <= 3) {
            originalBitmap?.let { replaceBitmap(it) }
            return
        }

        processBitmap ({ dst, original ->
            try {
                // Starts from an ALPHA_8 copy of the baseline. The blurred dst is then composited
                // over it with SrcIn or DstOut to match the current display mode.
                val result = bitmapPool.get(original.width, original.height, Bitmap.Config.ALPHA_8)
                val canvas = CanvasUtils2.obtainCanvas()
                canvas.setBitmap(result)
                canvas.drawBitmap(original, 0f, 0f, maskPaint)
                val filtered = dst.drawCopy(Bitmap.Config.ARGB_8888, maskPaint)
                maskPaint.xfermode = session.imageDrawProxy.run { if (isSrcInMode) srcInXfermode else dstOutXfermode }
                canvas.drawBitmap(filtered, 0f, 0f, maskPaint)
                bitmapPool.put(filtered)
                maskPaint.xfermode = null
                CanvasUtils2.recycleCanvas(canvas)
                bitmapPool.put(dst)
                result
            } catch (e: Exception) {
                // If compositing throws, the blurred bitmap is shown without being combined with
                // the baseline.
                dst
            }
        }, { original, destination ->
            val result = ImageHelperKit.INSTANCE.medianBlur(original, destination, levelE)
            LogUtils2.e("denoise level = $levelE result = $result")
            result
        })
    }

    private fun onSliderInteraction(interaction: TextSliderInteraction) {
        when (interaction) {
            is TextSliderInteraction.Start -> {
                // Without a displayed bitmap no baseline is captured, and later steps do nothing.
                val src = session.getBitmapWithConfig(Bitmap.Config.ALPHA_8) ?: return
                if (!session.imageDrawProxy.isSrcInMode) {
                    // In dst-out mode the mask is converted and the display switched to src-in
                    // first, so the baseline always matches src-in display.
                    val mask = src.toAlphaMask()
                    replaceBitmap(mask)
                    session.imageDrawProxy.isSrcInMode = true
                    originalBitmap = mask
                } else {
                    originalBitmap = src
                }
                savedTag = session.imageDrawProxy.bitmapName
            }

            is TextSliderInteraction.End -> {
                // The one_edge slider's default is 1 and the other slider's default is 0. Only a
                // release away from the default submits a cache item.
                val isDefaultVal = if (interaction.id == R.string.one_edge) {
                    interaction.anchor.getValue().roundToInt() == 1
                } else {
                    interaction.anchor.getValue().roundToInt() == 0
                }

                // Each release snaps the slider back to the start of its range.
                interaction.anchor.coerceAndSetValue(interaction.anchor.getValueRange().start)

                if (!isDefaultVal) {
                    scope.launch (Dispatchers.IO) {
                        val item = BitmapCacheItem.createCacheItem(session.logger, originalBitmap, savedTag)
                        session.submitRequest(item)
                    }
                }
            }

            is TextSliderInteraction.Change -> {
                // Only pinned changes reach the flows. The one_edge slider feeds denoiseFlow,
                // which runs the erode path.
                if (interaction.isPinned) {
                    if (interaction.id == R.string.one_edge) {
                        denoiseFlow.value = interaction.offset
                    } else {
                        edgeFlow.value = interaction.offset
                    }
                }
            }
        }
    }
}
