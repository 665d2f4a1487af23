/*
 * Renders a skin tone adjustment onto a bitmap as a conflating coroutine cycle task. The host
 * supplies a SkinToneResult context, the detector turns that context into a task parameter, and
 * onRun renders through the context's off-screen GL helper. During each render the helper
 * temporarily borrows this task's own bitmap pool. The last successful context is remembered so
 * that onStop can trim that helper and detach its pool.
 */
package com.ralbenex.bodybeautify.controller.skintone

import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask
import jp.co.cyberagent.android.gpuimage.PingPongBitmapPool
import unnamed.ControllerHost
import unnamed.RenderOutput
import unnamed.SkinToneDetector
import unnamed.SkinToneTaskParam
import unnamed.Logger3.logError

class SkinToneRenderTask(
    private val contextProvider: ControllerHost,
    private val parameterProvider: SkinToneDetector,
) : CoroutineConflateCycleTask<
        SkinToneResult,
        SkinToneTaskParam,
        RenderOutput
        >() {

    // Created on first use and kept for the task's lifetime; it is lent to whichever helper is
    // rendering.
    private val bitmapPool by lazy { PingPongBitmapPool() }

    // Parameters count as equal when config and maskRevision both match; any other fields of the
    // parameter are ignored.
    override fun equalsParameter(
        a: SkinToneTaskParam,
        b: SkinToneTaskParam
    ): Boolean = a.config == b.config && a.maskRevision == b.maskRevision

    override suspend fun onRun(
        context: SkinToneResult,
        parameter: SkinToneTaskParam
    ): RenderOutput {

        // Any context other than Success makes the run fail with an IllegalStateException.
        if (context is SkinToneResult.Success) {
            val helper = context.offScreenGLSurfaceHelper
            // The helper's own pool is saved so the finally block can restore it even when
            // rendering throws.
            val previousPool = helper.bitmapPool
            if (previousPool != bitmapPool) {
                helper.bitmapPool = bitmapPool
            }

            try {
                // Before rendering, the lambda hands the filter the mask bitmap together with its
                // revision and applies the config. A null bitmap result is turned into an
                // IllegalStateException.
                val resultBitmap = helper.getSafetyResultBitmap(
                    context.inputBitmap,
                    context.filter,
                    null,
                    1,
                    false,
                ) {
                    setBitmapIfChanged(context.mask.bitmap, parameter.maskRevision)
                    updateParams(parameter.config)
                } ?: error("Failed to render skin tone on the input bitmap.")
                // Only contexts that rendered successfully are recorded, so onStop never trims a
                // helper that failed.
                lastContext = context
                return RenderOutput(resultBitmap, parameter)
            } finally {
                if (previousPool != bitmapPool) {
                    helper.bitmapPool = previousPool
                }
            }
        } else {
            error("SkinToneTaskContext is not in a success state: $context")
        }
    }

    override suspend fun provideParameter(context: SkinToneResult): SkinToneTaskParam =
        parameterProvider.detectSkinTone(context)

    override suspend fun provideContext(): SkinToneResult = contextProvider.detectSkinTone()

    private var lastContext: SkinToneResult? = null
    // The base class stops first. Trim failures are only logged, so stopping the task is never
    // interrupted.
    override suspend fun onStop(result: CoroutineConflateCycleTask.TaskCompletedResult<SkinToneTaskParam, RenderOutput>?) {
        super.onStop(result)
        val value = lastContext
        if (value is SkinToneResult.Success) {
            try {
                value.offScreenGLSurfaceHelper.trim()
                // Clearing the pool leaves the helper with no pool after the task stops.
                value.offScreenGLSurfaceHelper.bitmapPool = null
            } catch (e: Exception) {
                logError("SkinToneRenderTask", "Failed to trim OffScreenGLSurfaceHelper", e)
            }
        }
    }
}
