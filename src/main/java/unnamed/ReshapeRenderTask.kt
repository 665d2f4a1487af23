/*
 * Renders a reshaped copy of a source bitmap off screen, driven by the CoroutineConflateCycleTask
 * base through provideContext, provideParameter, onRun and onStop. The context holds the GL
 * surface helper, the filter and the input bitmap; it is built once on first use and reused by
 * every run. Each run derives parameters from the input's size, renders one frame and logs the
 * time taken. onStop releases the helper's bitmap pool only if a context was ever built.
 */
package unnamed

import android.graphics.Bitmap
import android.util.Log
import androidx.annotation.WorkerThread
import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.PingPongBitmapPool
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.time.TimeSource

internal class ReshapeRenderTask(
    glSurfaceHelperLazy: Lazy<OffScreenGLSurfaceHelper>,
    sourceBitmapLazy: Lazy<Bitmap?>,
    private val parameterFactory: ParamsFactory,
) : CoroutineConflateCycleTask<ReshapeRenderContext, ReshapeRenderParam, Bitmap>() {

    private val glSurfaceHelperLazy = glSurfaceHelperLazy
    private val sourceBitmapLazy = sourceBitmapLazy
    /**
     * The same object goes to the filter in createContext and is filled by updatePoolUsage, so
     * uploads reach the renderer.
     */
    private val bitmapPool = GpuImageRenderFilter.createRenderer()
    private val contextLazy = lazy {
        createContext()
    }

    /**
     * Results are delivered on the main thread, without a re-dispatch when already on it.
     */
    override val listenerDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate

    override fun equalsParameter(
        previous: ReshapeRenderParam,
        current: ReshapeRenderParam,
    ): Boolean {
        return previous.isSameLayout(current)
    }

    override suspend fun onRun(
        context: ReshapeRenderContext,
        param: ReshapeRenderParam,
    ): Bitmap {
        val start = TimeSource.Monotonic.markNow()
        // Renders a single frame of the input through the filter, with setFrameData(param) run
        // inside the helper's block.
        val bitmap = context.offScreenGLSurfaceHelper.getSafetyResultBitmap(
            bitmap = context.input,
            filter = context.filter,
            renderFrameCount = 1,
        ) {
            setFrameData(param)
        }
        val elapsed = start.elapsedNow()
        val level = LogUtils2.state().level()
        val mode = LogUtils2.state().getMode()
        if (LogUtils2.state().isEnabled()) {
            // 临时切换日志状态, 输出后恢复
            val previousLevel: Int
            val previousMode: Int
            // Level and mode are read under the state's lock so both come from one snapshot.
            synchronized(LogUtils2.state()) {
                previousLevel = LogUtils2.state().level()
                previousMode = LogUtils2.state().getMode()
            }
            LogUtils2.state().setLevel(level)
            LogUtils2.state().setMode(mode)
            try {
                Log.d("ReshapeRenderTask", "onRun: Render completed in $elapsed")
            } finally {
                synchronized(LogUtils2.state()) {
                    // The saved values are restored only if the state still holds what was set
                    // here, so a change made meanwhile is not overwritten.
                    if (LogUtils2.state().level() == level && LogUtils2.state().getMode() == mode) {
                        LogUtils2.state().setLevel(previousLevel)
                        LogUtils2.state().setMode(previousMode)
                    }
                }
            }
        }

        // A null result fails the run through Preconditions3.fail.
        return bitmap ?: Preconditions3.fail("ReshapeRenderTask: output bitmap is null")
    }

    override suspend fun provideContext(): ReshapeRenderContext {
        return contextLazy.value
    }

    override suspend fun provideParameter(context: ReshapeRenderContext): ReshapeRenderParam {
        val bitmapToRender = context.input
        // A missing input bitmap yields a 0 by 0 request instead of failing.
        return parameterFactory.getRenderParam(bitmapToRender?.width ?: 0, bitmapToRender?.height ?: 0)
    }

    private fun createContext(): ReshapeRenderContext {
        return ReshapeRenderContext(
            offScreenGLSurfaceHelper = glSurfaceHelperLazy.value.also {
                // A fresh PingPongBitmapPool is attached when the context is built; onStop sets it
                // back to null.
                it.setBitmapPool(PingPongBitmapPool())
            },
            filter = GpuImageRenderFilter(bitmapPool),
            input = sourceBitmapLazy.value
        )
    }

    @WorkerThread
    fun updatePoolUsage(width: Int, height: Int, config: Iterable<BodyShapingEffect>) {
        try {
            bitmapPool.upload(width, height, config)
        } catch (exception: Exception) {
            // Upload failures are reported and swallowed, so they never reach the caller.
            AppFeatures.reportException(exception)
        }
    }

    override suspend fun onStop(
        result: CoroutineConflateCycleTask.TaskCompletedResult<ReshapeRenderParam, Bitmap>?,
    ) {
        super.onStop(result)
        // Reading contextLazy.value here would otherwise build the context and its GL helper only
        // to tear them down.
        if (!contextLazy.isInitialized()) {
            return
        }

        // 清空bitmap池
        val offScreenHelper = contextLazy.value.offScreenGLSurfaceHelper
        offScreenHelper.setBitmapPool(null)
        offScreenHelper.trim()
    }

}
