/*
 * Renders one adjustment onto a bitmap off-screen. Each call builds a fresh render delegate and
 * loads the stored adjustment values into it. It then sets up the mask in one of two ways: from a
 * cached mask bitmap (mode 0), or from shape parameters scaled to the bitmap. Finally it logs the
 * inputs and renders through the helper. The delegate's renderer is destroyed on the missing-mask
 * exit and after rendering, whether rendering succeeds or throws.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

/**
 * Adjust operation implementation
 */
class AdjustOperation(
    adjustBean: AdjustmentSnapshot,
    /**
     * Mask shape parameters
     */
    private val maskParams: UniformValues?
) : BitmapFilterOperation {

    /**
     * Adjustment parameter object
     */
    private val adjustBean: AdjustmentSnapshot = adjustBean.copy(selector = null, shapes = emptyList())

    override val name: String get() = "AdjustOperation"
    
    /**
     * Renders the adjustment onto [bitmap] off-screen.
     */
    override suspend fun processOnGl(
        context: Context,
        bitmap: Bitmap,
        helper: OffScreenGLSurfaceHelper
    ): Bitmap? {
        val delegate = AdjustRenderDelegate(null)

        // Apply adjustment parameters
        delegate.applyAdjustBundle(adjustBean)

        // Mode 0 takes its mask from the "if_cache" bitmap cache, and a null maskKey leaves the
        // source image null. When the key is present but not cached, the renderer is destroyed
        // before the error is raised, and null is returned if the thrower returns.
        if (adjustBean.mode == 0) {
            // No shape mask: use the cached mask bitmap, if any
            val maskBitmap = adjustBean.maskKey?.let { key ->
                BitmapCache.create("if_cache").getBitmap(key) ?: run {
                    delegate.renderer.destroy()
                    ArgumentPairErrorThrower.throwArgumentError("Mask bitmap for key ", adjustBean.maskKey, " not found in cache")
                    return null
                }
            }
            delegate.setSourceImage(maskBitmap, null)
            val filter = delegate.renderer
            // Uniforms are changed while holding the uniforms object's own lock, and inversion is
            // switched off in both branches.
            synchronized(filter.getUniforms()) {
                val state = filter.getUniforms()
                state.setMaskMode(0)
                state.setInverted(false)
            }
            delegate.requestRender()
        } else {
            // Shape mask scaled to the bitmap width
            val maskParams = requireNotNull(maskParams).scale(bitmap.width / maskParams.imageWidth)
            val filter = delegate.renderer
            synchronized(filter.getUniforms()) {
                val state = filter.getUniforms()
                state.setMaskParams(maskParams)
                state.setInverted(false)
            }
            delegate.requestRender()
        }

        // Log the parameters with the logger's current stack settings pinned
        val stackOffset = LogUtils2.settings().stackOffset()
        val stackDepth = LogUtils2.settings().stackDepth()
        if (LogUtils2.settings().isEnabled()) {
            val (previousOffset, previousDepth) = synchronized(LogUtils2.settings()) {
                LogUtils2.settings().stackOffset() to LogUtils2.settings().stackDepth()
            }
            LogUtils2.settings().setStackOffset(stackOffset)
            LogUtils2.settings().setStackDepth(stackDepth)
            try {
                // The string uses the unscaled maskParams field, not the scaled local from the
                // shape branch.
                LogUtils2.debug("AdjustOperation", "execute", "AdjustBean: $adjustBean", "ShapeMaskParameters: $maskParams")
            } finally {
                synchronized(LogUtils2.settings()) {
                    // Offset and depth are put back only if no other thread changed them during
                    // the log call, so a concurrent change is not overwritten.
                    if (LogUtils2.settings().stackOffset() == stackOffset && LogUtils2.settings().stackDepth() == stackDepth) {
                        LogUtils2.settings().setStackOffset(previousOffset)
                        LogUtils2.settings().setStackDepth(previousDepth)
                    }
                }
            }
        }
        
        // Render using the helper
        try {
            // A null render result becomes a NullPointerException, and the finally block destroys
            // the renderer on both success and failure.
            return helper.getSafetyResultBitmap(bitmap, delegate.renderer)
                ?: throw NullPointerException("AdjustOperation render result is null")
        } finally {
            delegate.renderer.destroy()
        }
    }
}
