/*
 * Connects a GL surface view to a MaskBlendFilter. UI-side callers push adjustment presets, curve
 * presets and a source bitmap into the filter's primary pass (global) and secondary pass (local),
 * and most setters then ask the view to redraw. On the GL thread, drawFrame sets up the filter,
 * resizes its output from a packed frame handle, serves at most one pending bitmap capture, and
 * then draws to the screen. renderBitmap suspends the caller until that capture completes.
 * onSurfaceCreated and close release the primary pass and cancel a waiting capture.
 */
package unnamed

import android.graphics.Bitmap
import androidx.annotation.OptIn
import androidx.compose.ui.graphics.Color
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.UnstableApi
import com.ralbenex.newphotofix.ui.opengl.ImageGlSurfaceView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.CancellationException
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * With a null glView, redraw requests do nothing and renderBitmap returns null. initialColor
 * becomes the filter background at creation only when hasInitialColor is true, but drawFrame
 * restores initialColor after every capture regardless.
 */
class AdjustRenderDelegate(
    private val glView: ImageGlSurfaceView?,
    private val hasInitialColor: Boolean = false,
    private val initialColor: Color = Color.Unspecified
) : ImageGlSurfaceView.Renderer {

    /**
     * The default lazy is synchronized, so the filter is built once by whichever thread touches it
     * first: a UI-side setter or drawFrame.
     */
    val renderer: MaskBlendFilter by lazy { createRenderer() }
    /**
     * Both buffers are shared by the capture draw and the screen draw of every frame.
     */
    private val cubeBufferValue: FloatBuffer by lazy { createCubeBuffer() }
    private val textureBufferValue: FloatBuffer by lazy { createTextureBuffer() }

    val localAdjust get() = renderer.getSecondaryPass()

    val globalAdjust get() = renderer.getPrimaryPass()

    val renderState get() = renderer.getUniforms()

    /**
     * This field holds at most one capture waiter. The queued event in renderBitmap sets it, and
     * drawFrame or close clears it.
     */
    private var pendingContinuation: CancellableContinuation<Bitmap?>? = null

    /** The blend filter has its GL program (the surface has drawn once). */
    fun isPrepared(): Boolean = renderer.isInitialized

    fun hasOutput(): Boolean {
        return renderer.isMaskActive()
    }

    private companion object {
        private const val TAG = "AdjustRenderDelegate"

        /**
         * Each float takes 4 bytes, so the 8-float CUBE quad needs 32 direct bytes in native order
         * for GL to read.
         */
        fun createCubeBuffer() = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer().apply {
                put(GPUImageRenderer.CUBE)
                // Rewinding matters: after put the position sits at the end, and a GL read would
                // start past the data.
                position(0)
            }

        fun createTextureBuffer() = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer().apply {
                put(TextureRotationUtil.TEXTURE_NO_ROTATION)
                position(0)
            }
    }

    private fun createRenderer() =
        MaskBlendFilter(false).apply {
            if (hasInitialColor) {
                setBackgroundColor(initialColor)
            }
        }

    /**
     * This is intentionally empty. Output size is tracked per frame in drawFrame from the frame
     * handle.
     */
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {

    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        logAtCallSite {
            Logger3.w(TAG, "onSurfaceCreated: destroy previous resources if any")
        }
        // If destroy throws, the cancel is skipped and the error is only logged. The callback
        // never fails.
        try {
            globalAdjust.destroy()
            pendingContinuation?.cancel()
        } catch (e: Exception) {
            Logger3.logError(TAG, "Error during surface creation: ${e.message}", e)
        }

    }

    override fun drawFrame(unused: GL10?, frameHandle: Long, sourceKey: Long, textureId: Int) {

        // This guarantees the filter's program exists before any size change or draw. isPrepared
        // reports the same state.
        renderer.ifNeedInit()

        // The handle packs width into the high 32 bits and height into the low 32. For example,
        // (1080 shl 32) or 1920 yields width 1080 and height 1920. The filter is resized only when
        // either value differs.
        if (renderer.outputWidth != (frameHandle shr 32).toInt()
                || renderer.outputHeight != (frameHandle and 0xFFFFFFFF).toInt()
        ) {
            renderer.onOutputSizeChanged((frameHandle shr 32).toInt(), (frameHandle and 0xFFFFFFFF).toInt())
        }
        // Capture happens before the screen draw. runCatching turns a draw failure into an
        // exception for the waiting caller instead of breaking the GL thread. The background is
        // cleared during the capture and set to initialColor afterwards.
        pendingContinuation?.let { continuation ->
            val result = runCatching {
                renderer.setBackgroundColor(Color.Unspecified)
                renderer.drawToBitmap(textureId, getCubeBuffer(), getTextureBuffer())
            }
            renderer.setBackgroundColor(initialColor)
            try {
                continuation.resumeWith(result)
            } catch (e: Exception) {
                Logger3.logError(TAG, "Error resuming continuation: ${e.message}", e)
            }
            pendingContinuation = null
        }
        // This clears the currently bound target before onDraw renders the frame onto it.
        clearFocusedBuffers()
        renderer.onDraw(textureId, getCubeBuffer(), getTextureBuffer())
    }

    override fun close() {
        logAtCallSite {
            Logger3.w(TAG, "close called: releasing resources")
        }
        try {
            globalAdjust.destroy()
            pendingContinuation?.cancel()
        } catch (e: Exception) {
            Logger3.logError(TAG, "Error closing AdjustRenderDelegate: ${e.message}", e)
        }
        // Unlike onSurfaceCreated, close drops the waiter even when releasing failed.
        pendingContinuation = null
        logAtCallSite {
            Logger3.w(TAG, "close AdjustRenderDelegate")
        }
    }

    fun requestRender() {
        glView?.requestRender()
    }

    suspend fun queryInfo(store: BitmapCache) = renderer.ensureMaskKey(store)

    /**
     * setSourceImage also requests a render, so a reset queues two redraw requests.
     */
    fun reset() {
        globalAdjust.reset()
        localAdjust.reset()
        setSourceImage(null, null)
        requestRender()
    }

    fun getCubeBuffer(): FloatBuffer {
        return cubeBufferValue
    }

    fun getTextureBuffer(): FloatBuffer {
        return textureBufferValue
    }


    fun getOutputBitmap() = renderer.getMaskBitmap()

    fun getGlView(): ImageGlSurfaceView? {
        return glView
    }

    /**
     * The continuation is installed on the GL thread, so it cannot race drawFrame. The next frame
     * drawn after the queued event resumes it. Rendering is requested both inside and outside the
     * event.
     */
    suspend fun renderBitmap(): Bitmap? {
        val view = glView ?: run {
            Preconditions2.reportFailure("GLView is null")
            return null
        }
        // This is a mutable box shared by the GL-thread lambda and this coroutine. It holds any
        // capture request that the new one displaced.
        val prev = Ref.ObjectRef<CancellableContinuation<Bitmap?>?>()
        return try {
            val bitmap = suspendCancellableCoroutine<Bitmap?> { cont ->
                view.queueEvent {
                    prev.element = pendingContinuation
                    pendingContinuation = cont
                    view.requestRender()
                }
                view.requestRender()
            }
            // A request replaced on the GL thread receives the same result
            prev.element?.resume(bitmap)
            bitmap
        } catch (e: Exception) {
            // Cancellation is passed on to the displaced waiter as cancellation. Any other failure
            // is passed on as the same exception, and both are rethrown.
            if (e is CancellationException) {
                prev.element?.cancel(e)
            } else {
                prev.element?.resumeWithException(e)
            }
            throw e
        }
    }


    fun applyGlobalAdjust(bean: AdjustPresetData?) {

        applyAdjustBean(globalAdjust, bean)
        requestRender()
    }

    fun applyAdjustBundle(adjustPresetList: AdjustmentSnapshot?) {

        applyAdjustBean(globalAdjust, adjustPresetList?.adjustData)
        applyAdjustBean(localAdjust, adjustPresetList?.localData)
        requestRender()
    }

    /**
     * Resetting first makes parameters absent from the preset return to their defaults. A null
     * preset only resets and redraws. The non-null path doesn't redraw itself, so callers such as
     * applyAdjustBundle request one render after updating both passes.
     */
    fun applyAdjustBean(adjust: AdjustFilterGroup, adjustPreset: AdjustPresetData?) {

        logAtCallSite {
            Logger3.logDebug("setAdjustBean: $adjustPreset", "is global=${adjust == globalAdjust}")
        }
        adjust.reset()
        if (adjustPreset == null) {
            requestRender()
            return
        }

        adjustPreset.colorAdjustments.forEach { (param, value) ->
            adjust.setParameter(param, value)
        }
        adjustPreset.hslData.forEach {
            it.let {
                val type = it.targetColor
                // Channel index 0 is tint, 1 is saturation and 2 is brightness, the same mapping
                // that applyCurves decodes.
                adjust.setHslAdjustment(type, 0, it.tint)
                adjust.setHslAdjustment(type, 1, it.saturation)
                adjust.setHslAdjustment(type, 2, it.brightness)
            }
        }

    }

    @OptIn(UnstableApi::class)
    fun clearFocusedBuffers() {
        try {
            GlUtil.clearFocusedBuffers()
        } catch (e: Exception) {
            Logger3.logError(TAG, "Error clearing focused buffers: ${e.message}", e)
        }
    }

    fun applyLocalAdjust(bean: AdjustPresetData?) {

        applyAdjustBean(localAdjust, bean)
        requestRender()
    }

    fun applyLocalCurves(preset: Preset?) {
        applyCurves(localAdjust, preset)
    }

    fun getGlobalInfo(): String {
        return globalAdjust.getHslDebugInfo()
    }

    fun getSourceInfo() = renderer.getMaskKey()

    fun setSourceImage(bmp: Bitmap?, key: String?) {
        renderer.setMask(bmp, key)
        requestRender()
    }

    /**
     * The lock on the uniforms object is held for the whole block, so code that synchronizes on
     * the same object cannot interleave. The redraw is requested after the lock is released.
     */
    fun runOnRenderer(block: (RenderSurface) -> Unit) {
        val state = renderer.getUniforms()
        synchronized(state) {
            block(renderer.getUniforms())
        }
        requestRender()
    }

    fun applyGlobalCurves(preset: Preset?) {
        applyCurves(globalAdjust, preset)
    }

    /**
     * Unlike applyAdjustBean, this path always ends with a redraw request.
     */
    fun applyCurves(
        adjust: AdjustFilterGroup,
        preset: Preset?
    ) {
        adjust.reset()
        if (preset == null) {
            requestRender()
            return
        }
        for ((param, value) in preset.data) {
            adjust.setParameter(param, value)
        }
        // Entries are grouped by color type, with the second field as the channel index and the
        // third as the value. A missing channel stays 0, a repeated channel keeps its last value,
        // and other indices are ignored. For example, (t,0,0.2) and (t,2,-0.1) become
        // setHslColor(t, 0.2, 0, -0.1).
        preset.hslData
            .groupBy { it.first }
            .forEach { (type, values) ->
                var tint = 0f
                var sat = 0f
                var bright = 0f
                for (v in values) {
                    when (v.second) {
                        0 -> tint = v.third
                        1 -> sat = v.third
                        2 -> bright = v.third
                    }
                }
                adjust.setHslColor(type, tint, sat, bright)
            }
        requestRender()
    }

    override fun onDrawFrame(gl: GL10?) {
        // This defers to the interface's default frame callback. Drawing itself happens in
        // drawFrame.
        super.onDrawFrame(gl)
    }

    // Logs only while tracing is enabled, pinning the logger's trace state during the call
    // and restoring the earlier state afterwards unless it was changed meanwhile.
    private inline fun logAtCallSite(log: () -> Unit) {
        val depth = Logger3.traceState().stackDepth()
        val offset = Logger3.traceState().stackOffset()
        if (Logger3.traceState().isEnabled()) {
            val previousDepth: Int
            val previousOffset: Int
            // The snapshot is taken under the same lock as the guarded restore in finally, so the
            // two pair up.
            synchronized(Logger3.traceState()) {
                previousDepth = Logger3.traceState().stackDepth()
                previousOffset = Logger3.traceState().stackOffset()
            }
            Logger3.traceState().setStackDepth(depth)
            Logger3.traceState().setStackOffset(offset)
            try {
                log()
            } finally {
                synchronized(Logger3.traceState()) {
                    if (Logger3.traceState().stackDepth() == depth && Logger3.traceState().stackOffset() == offset) {
                        Logger3.traceState().setStackDepth(previousDepth)
                        Logger3.traceState().setStackOffset(previousOffset)
                    }
                }
            }
        }
    }

}
