/*
 * Renders makeup onto a face image as a conflating coroutine cycle task. provideContext and
 * provideParameter pull the input and the makeup config from injected sources, and equalsParameter
 * compares only the config map. onRun draws through the context's offscreen GL helper. The last
 * successfully rendered input is kept so the makeup list is resubmitted only when the input object
 * changes, and onStop trims that input's helper. In preview mode the task lends its own ping-pong
 * bitmap pool to the helper for each render.
 */
package unnamed

import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask
import jp.co.cyberagent.android.gpuimage.PingPongBitmapPool

/**
 * MakeupRenderTask 是一个负责将原始图像与特定美妆参数结合，渲染出最终带妆效果图像的专门任务。
 *
 * 它的主要职责包括：
 * 1.  **渲染核心 (Rendering Core)**: 它使用上下文中的 `OffScreenGLSurfaceHelper`（离屏渲染辅助类）
 * 完成美妆渲染，并在停止时负责清理它。
 * 2.  **生命周期管理 (Lifecycle Management)**: 继承自 `CoroutineConflateCycleTask`，因此它拥有一套
 * 完整的任务管理框架，在停止阶段清理自身使用的资源。
 * 3.  **数据适配 (Data Adaptation)**: 它通过外部注入的 `SuspendFetcher` 和 `ParameterProvider`，
 * 将消费者推来的宽泛上下文 (`ProcessResult.Success`) 和最新配置 (`MakeupTaskParam`) 适配成
 * `OffScreenGLSurfaceHelper` 可以精确执行的具体参数。它将“高层意图”翻译为“底层指令”。
 * 4. **缓存优化 (Cache Management)**: 内部维护一个 `PingPongBitmapPool` 来优化连续的预览渲染，并能
 * 根据上下文变化决定是否需要重新提交美妆列表。
 *
 */
internal class MakeupRenderTask(
    private val mode: RenderMode2,
    private val contextSource: SuspendFetcher,
    private val parameterSource: MakeupParameterProvider
) : CoroutineConflateCycleTask<ProcessResult, MakeupTaskParam, ImageInfo2>() {

    /**
     * Set only after a render returns a bitmap; onRun compares it by identity, and onStop reads it
     * to find the helper to trim.
     */
    private var currentContext: ProcessResult? = null

    /**
     * 懒加载内部使用的 Bitmap 池。
     * 此池仅在预览模式下创建和使用，以优化连续帧的内存分配；
     * 在非预览模式下为 null。
     */
    private val bitmapPool: PingPongBitmapPool? by lazy {
        if (mode == RenderMode2.PREVIEW) PingPongBitmapPool() else null
    }

    /**
     * 比较两个参数是否相等，以确定是否需要重新执行昂贵的渲染操作。
     * 这是一个关键的性能优化点，确保只在配置真正发生变化时才触发渲染。
     */
    override fun equalsParameter(first: MakeupTaskParam, second: MakeupTaskParam): Boolean {
        // Any other fields of the parameter are ignored, so two params with equal config maps
        // count as the same.
        return first.makeupConfigMap == second.makeupConfigMap
    }

    /**
     * **核心渲染逻辑 (The Brains)**
     * 执行离屏渲染操作，将美妆效果应用到输入图像上。
     */
    override suspend fun onRun(input: ProcessResult, param: MakeupTaskParam): ImageInfo2 {
        // A non-success input fails the run with IllegalStateException, without rendering.
        val ctx = input as? ProcessResult.Success
            ?: StateChecks2.fail("MakeupTaskContext is not in a success state: $input")

        val beauty = ctx.faceLandmarkResult
        // With no face the input bitmap is returned unchanged and currentContext is not updated.
        if (beauty.getFaceCount() <= 0) return ImageInfo2(ctx.inputBitmap, param)

        val helper = ctx.offScreenGLSurfaceHelper
        val fresh = ctx.inputBitmap
        val renderContext = ctx.filter
        val configMap = param.makeupConfigMap

        // This is a reference comparison, so a new ProcessResult object counts as fresh even if it
        // is equal to the previous one.
        val isFreshContext = currentContext !== input

        val originalPool = helper.bitmapPool
        // The helper belongs to the context, so the task's pool is swapped in only for this
        // render. In non-preview mode that pool is null. The original pool is put back in finally,
        // even when rendering throws.
        if (originalPool !== bitmapPool) {
            helper.bitmapPool = bitmapPool
        }

        return try {
            helper.getSafetyResultBitmap(fresh, renderContext, null, 1, false) {
                setMode(mode)
                if (isFreshContext) {
                    requestApplyMakeupList(beauty)
                }
                // Configs are synced on every run, after the makeup list when one is applied.
                requestSyncConfigs(configMap)
            }?.let {
                // A null bitmap fails the run and leaves the previous context in place.
                currentContext = input
                ImageInfo2(it, param)
            } ?: StateChecks2.fail("Failed to render makeup on the input bitmap.")
        } finally {
            if (originalPool !== bitmapPool) {
                helper.bitmapPool = originalPool
            }
        }
    }

    /**
     * 通过注入的参数提供者，获取最新的美妆配置。
     */
    override suspend fun provideParameter(input: ProcessResult): MakeupTaskParam {
        return parameterSource.provideParameter(input)
    }

    /**
     * **资源清理 (The Logistics)**
     * 在处理任务停止后清理相关资源，防止内存泄漏。
     */
    override suspend fun onStop(result: CoroutineConflateCycleTask.TaskCompletedResult<MakeupTaskParam, ImageInfo2>?) {
        super.onStop(result)
        // If no render ever succeeded, there is no helper to release.
        val success = currentContext as? ProcessResult.Success ?: return

        LogUtils2.d2(TAG, "onStop: releasing OffScreenGLSurfaceHelper")
        try {
            val helper = success.offScreenGLSurfaceHelper
            helper.trim()
            // If trim throws, the pool is not cleared and the error is only logged.
            success.offScreenGLSurfaceHelper.bitmapPool = null
        } catch (e: Exception) {
            LogUtils2.e2(TAG, "Failed to trim or release OffScreenGLSurfaceHelper", e)
        }
    }

    /**
     * 通过注入的上下文提供者，获取本次任务所需的基础数据（原始图像、人脸数据）。
     */
    override suspend fun provideContext(): ProcessResult {
        return contextSource.fetch()
    }

    private companion object {
        const val TAG = "MakeupRenderTask"
    }
}
