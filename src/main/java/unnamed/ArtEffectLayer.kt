/*
 * Keeps an effect overlay for a drawing host view. It renders the host's current drawable through
 * a Coil ImageLoader with the selected effect and stores the result as the overlay, which
 * drawContent paints in place of the base image. applyEffect renders or clears that overlay, may
 * push an undo entry, then records the filter as the session through updateSourceState.
 * applyStrength, driven by applySpeed, reads that session to re-render with new start or end
 * values. A lazily created ContentEmitter is both the painter and the undo history. The state
 * given to setEffectState must be set before processAsync, runProcessorStep or slider actions do
 * anything.
 */
package unnamed

import coil3.ImageLoader
import coil3.asDrawable
import coil3.request.CachePolicy
import coil3.request.SuccessResult
import coil3.request.ImageRequest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import androidx.core.graphics.drawable.toBitmap
import com.ralbenex.photoeraser.controller.arteffect.ArtEffectState
import java.util.concurrent.CancellationException

/**
 * Art effect overlay layer drawn for [OrgDrawProxyView].
 *
 * This layer caches the rendered bitmap overlay and exposes a
 * [ContentEmitter] as its painter (the tool's history: effect and slider changes).
 */
class ArtEffectLayer(
    private val host: OrgDrawProxyView
) : StateHistoryOwner {

    // region Fields
    private var overlay: ImageWrapper? = null
    /**
     * Only updateSourceState sets this. While it is null, prepareSourceImage returns its input
     * unfiltered and applySpeed does nothing.
     */
    private var session: CollectionSelectionState? = null
    /**
     * Only setEffectState sets this. Until then the emitter steps and slider actions return early,
     * and prepareSourceImage returns null once it gets past its pass-through checks.
     */
    private var artEffectState: ArtEffectState? = null
    /**
     * Built on first use, so painter, the emit and update calls, and every pushUndo share one
     * emitter instance.
     */
    private val processorLazy by lazy { createProcessor() }
    private val bitmapCreatorLazy by lazy { createBitmapCreator() }

    override val painter: ToggleStateSource get() = currentProcessor()

    private fun createProcessor(): ContentEmitter<ArtEffectState, BaseArtEffect> {
        return ContentEmitter()
    }

    // Only hands out bitmaps matching the size of the host's current image
    private fun createBitmapCreator(): StackBitmapPool2 {
        return StackBitmapPool2 { width, height, config ->
            val drawable = host.getCurrentDrawable()
            // For example, with a 1080x1920 host drawable, a request for 540x960 gets null. Any
            // request also gets null when the host has no drawable.
            if (drawable == null || width != drawable.width || height != drawable.height) {
                return@StackBitmapPool2 null
            }
            Bitmap.createBitmap(width, height, config)
        }
    }

    private fun currentProcessor(): ContentEmitter<ArtEffectState, BaseArtEffect> {
        return processorLazy
    }

    fun getBitmapCreator(): StackBitmapPool2 {
        return bitmapCreatorLazy
    }
    // endregion

    // region Rendering
    override fun drawContent(canvas: Canvas, matrix: Matrix, base: ImageWrapper?) {
        (overlay ?: base)?.draw(canvas, matrix)
    }

    /**
     * This is true only after renderLayer has stored an overlay and no later clear has run. It
     * says nothing about the host's own image.
     */
    fun hasBaseImage(): Boolean {
        return overlay != null
    }

    fun renderedLayer(): BitmapLayer? {
        val currentOverlay = overlay ?: return null
        return when(currentOverlay){
            is BitmapLayer -> currentOverlay
            is DrawableDrawProxy -> BitmapLayer(currentOverlay.drawable.toBitmap(currentOverlay.width, currentOverlay.height))
            else -> null
        }
    }

    suspend fun prepareSourceImage(
        baseImage: ImageWrapper? = null
    ): ImageWrapper? {
        // The checks run in order. With no session or an EmptyEffect, the base is returned
        // unfiltered, falling back to the host drawable. With no base, the cached overlay is
        // returned. Otherwise the base is rendered through the effect state's renderer.
        val filter = session?:return baseImage?: host.getCurrentDrawable()
        if (filter is EmptyEffect) {
            return baseImage?: host.getCurrentDrawable()
        }

        if (baseImage == null) {
            return renderedLayer()
        }

        val state = artEffectState ?: return null
        val loader = state.artEffectRenderer
        val bitmap = CacheBitmapResolver.toBitmap(baseImage)?:return null
        //重叠
        val current = overlay
        // An overlay at least as large in both dimensions is reused. For example, a 1080x1920
        // overlay serves a 540x960 base without running the effect again.
        if (current != null && bitmap.width <= current.width &&  bitmap.height <= current.height){
            return renderedLayer()
        }
        // With memory and disk caching turned off, the effect always runs on this exact bitmap.
        val request = ImageRequest.Builder(host.context)
            .memoryCachePolicy(CachePolicy.DISABLED)
            .diskCachePolicy(CachePolicy.DISABLED)
            .buildRequest(bitmap)
            .effect(filter)
            .build()
        val result = loader.execute(request)
        // Any non-success result yields null rather than an exception.
        return if (result is SuccessResult) {
            ImageWrapper.fromBitmap(result.toBitmapArgb())
        } else{
            null
        }
    }

    // endregion

    // region DrawFeature
    override fun onDetach() = Unit

    override fun onRelease() = Unit

    /**
     * This always reports idle, since rendering happens inside the suspend calls themselves.
     */
    override fun isBusy(): Boolean = false
    // endregion

    // region Effect lifecycle
    override suspend fun processAsync() {
        val state = artEffectState ?: return
        currentProcessor().emit(state)
    }

    override suspend fun runProcessorStep() {
        val state = artEffectState ?: return
        currentProcessor().update(state)
    }

    fun setEffectState(effect: ArtEffectState) {
        artEffectState = effect
    }
    // endregion

    /**
     * Render the effect through [loader] and store the result as the overlay.
     */
    suspend fun renderLayer(loader: ImageLoader, filter: CollectionSelectionState) {
        // Without a host drawable, nothing is rendered and the existing overlay stays.
        val base = host.getCurrentDrawable() ?: return
        val request = ImageRequest.Builder(host.context)
            .memoryCachePolicy(CachePolicy.DISABLED)
            .diskCachePolicy(CachePolicy.DISABLED)
            .buildPooledRequest(getBitmapCreator())
            .size(base.width, base.height)
            .effect(filter)
            .build()
        val result = loader.execute(request)
        if (result is SuccessResult) {
            val drawable = result.image.asDrawable(host.context.resources)
            // The size is read from the host again after the suspending execute. The result's size
            // is used only when the host has no drawable.
            val width = host.getCurrentDrawable()?.width?: result.image.width
            val height = host.getCurrentDrawable()?.height?: result.image.height
            overlay = DrawableDrawProxy(drawable, width, height)
            // Invalidating makes the host redraw through drawContent with the new overlay.
            host.invalidate()
        }
    }

    /**
     * Apply a new effect configuration or clear the overlay when effects are turned off.
     */
    suspend fun applyEffect(
        state: ArtEffectState,
        loader: ImageLoader,
        filter: CollectionSelectionState?
    ) {
        if (host.getCurrentDrawable() == null) return
        try {
            // A null filter or an EmptyEffect clears the overlay instead of rendering.
            if (filter != null && filter !is EmptyEffect) {
                filter.isFocused = true
                renderLayer(loader,filter)
            } else {
                overlay = null
                host.invalidate()
            }

            if (filter != null && filter.isDragging) {
                // session still holds the previous filter at this point, because updateSourceState
                // runs only afterwards.
                val next = ChangeEffectTransition.create(state, session)
                LogUtils2.e3("setArtEffect","transition = $next")
                currentProcessor().pushUndo(next)
            }
            updateSourceState(filter)
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
        } finally {
            // isFocused is reset after success, failure or cancellation alike.
            filter?.isFocused = false
        }
    }

    fun updateSourceState(filter: CollectionSelectionState?) {
        if (filter != null) {
            // These become the baselines that applySpeed compares slider values against.
            sStrokeSize = filter.startValue
            sFlSize = filter.endValue
        }

        session = filter
    }

    suspend fun applyStrength(
        filter: CollectionSelectionState,
        start: Boolean,
        value: Float
    ) {
        // true edits the start value and false edits the end value. Each branch returns early when
        // its side is disabled or the value is unchanged.
        if (start) {
            if (!filter.isStartEnabled) {
                return
            }
            if (filter.startValue == value) {
                return
            }
            // The old value is kept so that a failed render restores it before the exception
            // propagates.
            val stabilityFlag = filter.startValue
            filter.setStartValue(value)
            try {
                val loader = artEffectState?.artEffectRenderer ?: return
                renderLayer(loader, filter)
            } catch (e: Exception) {
                filter.setStartValue(stabilityFlag)
                throw e
            }
        } else {
            if (!filter.isEndEnabled) {
                return
            }
            if (filter.endValue == value) {
                return
            }
            val stabilityFlag = filter.endValue
            filter.setEndValue(value)
            try {
                val loader = artEffectState?.artEffectRenderer ?: return
                renderLayer(loader, filter)
            } catch (e: Exception) {
                filter.setEndValue(stabilityFlag)
                throw e
            }
        }
    }

    // region Slider action
    private var sStrokeSize = Float.MIN_VALUE;
    private var sFlSize = Float.MIN_VALUE;

    suspend fun applySpeed(style: Long) {
        // A default style is ignored. Otherwise a fresh SliderAction is built from style for each
        // field read.
        if (SliderAction(style).isDefault) {
            return
        }

        if (artEffectState == null){
            return
        }

        val filter = session?:return
        val action = SliderAction(style).type
        val value = SliderAction(style).value
        // Types 2, 3 and 7 set the start value, and 5, 6 and 8 set the end value. Types 1 and 4
        // only refresh the selection and record the baseline. For example, with sStrokeSize at 10,
        // type 3 with value 25 renders start 25, pushes SliderAction(7, 10) and sets the baseline
        // to 25. Type 7 applies and records a value without pushing another entry.
        when(action){
            2 -> {
                applyStrength(filter, true, value)
            }
            3 -> {
                applyStrength(filter, true, value)
                if (sStrokeSize != value) {
                    val action = SliderActionHandler(SliderAction(7, sStrokeSize))
                    currentProcessor().pushUndo(action)
                    sStrokeSize = value
                }
            }
            1 -> {
                artEffectState?.refreshSelection()
                sStrokeSize = value;
            }
            7 -> {
                applyStrength(filter, true, value)
                sStrokeSize = value;
            }
            5 -> {
                applyStrength(filter, false, value)
            }
            4 -> {
                artEffectState?.refreshSelection()
                sFlSize = value;
            }
            6 -> {
                applyStrength(filter, false, value)
                if (sFlSize != value) {
                    val action = SliderActionHandler(SliderAction(8, sFlSize))
                    currentProcessor().pushUndo(action)
                    sFlSize = value
                }
            }
            8 -> {
                applyStrength(filter, false, value)
                sFlSize = value;
            }
        }
    }


    // endregion Slider action


    fun onAttach() = Unit

    fun hasActiveEffect(): Boolean {
        // This is false when there is no session.
        return session?.multiSelect ?: false
    }
}
