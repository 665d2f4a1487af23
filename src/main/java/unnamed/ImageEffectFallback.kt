/*
 * Renders with a primary effect and, when it throws or returns null, renders the same bitmap with
 * a second effect instead, unless fallback is switched off. Setup, reset and caching cover both
 * effects, and toString names whichever effect produced the latest render.
 */
package unnamed

import android.graphics.Bitmap
import kotlin.coroutines.cancellation.CancellationException

/**
 * 特效降级
 * 以originalEffect为主特效，当originalEffect渲染出现异常时，使用fallbackEffect对应的图像效果
 * */
class ImageEffectFallback(
    private val originalEffect: EffectProcessor,
    private val fallbackEffect: EffectProcessor,
) : EffectProcessor(originalEffect.context) {

    private var fallbackCount = 0
    /**
     * Cleared at the start of each render, so toString reflects only the most recent call.
     */
    private var usedFallback: Boolean = false
    private var fallbackEnabled: Boolean = true

    /**
     * With fallback off only the primary can produce output; otherwise either may, so both must be
     * cacheable.
     */
    override fun isCacheable(): Boolean {
        Logger3.g("isEnabledFallback: $fallbackEnabled", originalEffect, fallbackEffect, originalEffect.isCacheable(), fallbackEffect.isCacheable())
        if (!fallbackEnabled) {
            return originalEffect.isCacheable()
        }
        return originalEffect.isCacheable() && fallbackEffect.isCacheable()
    }

    override fun setup() {
        originalEffect.setup()
        fallbackEffect.setup()
    }

    override suspend fun render(bitmap: Bitmap, params: PathSegmentList): Bitmap? {
        // reset
        usedFallback = false
        return kotlin.runCatching {
            // A null result is turned into an exception so it takes the same path as a thrown
            // error.
            originalEffect.coroutineProcess(bitmap, params) ?: throw IllegalArgumentException("originalEffect return null")
        }.getOrElse { e ->
            if (e is CancellationException) throw e
            // With fallback off the primary's error reaches the caller unchanged.
            if (!fallbackEnabled) {
                throw e
            }
            // Errors and null results from the fallback effect are passed straight to the caller.
            usedFallback = true
            Logger3.g("originalEffect error: $e")
            fallbackCount++
            fallbackEffect.coroutineProcess(bitmap, params)
        }
    }

    override suspend fun transform(
        original: Bitmap,
        result: Bitmap,
        params: PathSegmentList
    ): Bitmap {
        // The result is returned untouched.
        return result
    }

    /**
     * 暂停降级
     */
    fun disableFallback() {
        fallbackEnabled = false
    }

    /**
     * 启用降级
     */
    fun enableFallback() {
        fallbackEnabled = true
    }

    override fun toString(): String {
        return if (usedFallback) {
            fallbackEffect.toString()
        } else {
            originalEffect.toString()
        }
    }

    override fun reset() {
        super.reset()
        originalEffect.reset()
        fallbackEffect.reset()
    }
}
