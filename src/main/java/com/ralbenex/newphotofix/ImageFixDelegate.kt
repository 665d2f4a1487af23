/*
 * Drives the photo-fix flow for an ImageFixFragment. It keeps a list of PhotoOperation steps,
 * replays them on a full-size bitmap, and turns FixMainEvent messages into either result delivery
 * or a view reset. The operations list lives in the companion object, so every delegate instance
 * and FixCoroutine read and append to the same list. handleEvent only receives events after
 * observeEvents has been called; type 2027 delivers through onResult and type 2030 resets the
 * controller. Confirm handling and deliverResult both end by recycling the controller's temp
 * bitmap and posting ViewDisplayEvent(6000).
 */
package com.ralbenex.newphotofix

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding
import com.ralbenex.newphotofix.events.FixMainEvent
import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.BaseImageFixController
import unnamed.BitmapFilterOperation
import unnamed.EmptyMutableList
import unnamed.ImageFixContent
import unnamed.LogUtils2
import unnamed.NoParamOperation
import unnamed.PhotoOperation

/**
 * 图片修图流程委托类
 *
 * 封装 [ImageFixFragment] 的核心逻辑，管理图片处理操作链、
 * 事件监听、协程调度和结果交付。
 *
 * - [FixMainEvent] 事件在此集中处理
 * - 结果交付通过 [onResult] 回调通知 Fragment
 *
 * @property binding Fragment 的视图绑定
 * @property fragment 宿主 Fragment
 * @property onResult 结果回调 (path, bitmap, isSizeChanged)
 */
internal class ImageFixDelegate(
    val binding: FragmentNewImageFixBinding,
    val fragment: ImageFixFragment,
    val onResult: (String?, Bitmap?, Boolean) -> Unit,
) {

    /** 当前图片修图控制器 */
    var controller: ImageFixContent? = null

    /**
     * 应用当前配置的操作链到高分辨率图片。
     *
     * 在协程中执行：顺序应用每个 [PhotoOperation]，
     * [BitmapFilterOperation] 使用 [OffScreenGLSurfaceHelper] GPU 加速处理。
     *
     * @param bitmap 原始高分辨率图片
     * @param context 上下文
     * @return 处理后的图片，失败返回 null
     */
    suspend fun applyOperationsHd(bitmap: Bitmap, context: Context): Bitmap? {
        // 延迟初始化，仅在操作链含滤镜时创建 GL 上下文
        val castHelper = lazy {
            // Created at most once, on the first BitmapFilterOperation; a chain with no filters
            // never builds a GL helper.
            createGlHelper()
        }
        var tempBitmap = bitmap

        LogUtils2.e3("ljs", "operations ${operations.size}")
        try {
            // 顺序应用每个操作
            for (operation in operations) {
                LogUtils2.e3("ljs", "goHD operation ${operation.name}")
                // Each step receives the previous step's output, and an empty list returns the
                // input unchanged. A null from processOnGl returns null at once, and the finally
                // block still destroys the helper.
                tempBitmap = when (operation) {
                    is BitmapFilterOperation ->
                        operation.processOnGl(context, tempBitmap, castHelper.value) ?: return null
                    else -> operation.process(context, tempBitmap)
                }
            }
            return tempBitmap
        } catch (ex: Throwable) {
            // Any Throwable, not only Exception, ends the chain with null.
            LogUtils2.e3("ljs", "goHD", ex)
            return null
        } finally {
            // Checking isInitialized avoids creating a helper only to destroy it.
            if (castHelper.isInitialized()) {
                castHelper.value.destroy()
            }
        }
    }

    /**
     * 注册 LiveEventBus 事件监听。
     *
     * 通过 [FixMainEvent] 驱动：
     * - 2027 → 保存修图结果
     * - 2030 → 重置编辑状态
     *
     * 事件处理逻辑集中在 [handleEvent]。
     *
     * @param fragment 用于生命周期绑定的 Fragment（observe 需要）
     */
    fun observeEvents(fragment: ImageFixFragment) {
        // observe binds to the lifecycle of the fragment passed in, while the handler always acts
        // on this delegate.
        LiveEventBus
            .get(FixMainEvent::class.java)
            .observe(fragment) { handleEvent(this, it) }
    }

    companion object {

        const val DEBUG = false

        /**
         * Shared by all delegates. addDefaultOperation appends to it, and both HD methods replay
         * it in insertion order.
         */
        var operations: MutableList<PhotoOperation> = ArrayList()

        fun ensureMutableList()  {
            // Replaces the list only when it is not already an EmptyMutableList, so any entries
            // recorded so far are dropped; a second call keeps the same instance.
            if (operations !is EmptyMutableList<PhotoOperation>) {
                operations = EmptyMutableList()
            }
        }

        fun handleEvent(delegate: ImageFixDelegate, event: FixMainEvent) {
            // 事件分发
            when (event.type) {
                2027 -> handleConfirmEvent(delegate)
                2030 -> handleCropEvent(delegate)
            }
        }

        /** 确认事件处理：保存修图结果并回调通知 */
        private fun handleConfirmEvent(delegate: ImageFixDelegate) {
            // 3000 is posted before the controller is read, and 6000 is posted after the callback,
            // so the two events bracket the confirm work.
            LiveEventBus
                .get(ViewDisplayEvent::class.java)
                .post(ViewDisplayEvent(3000))

            val currentController = delegate.binding.photoFixView.currentController
            // With no current controller, the size flag falls back to false and the name and
            // bitmap are null, so onResult still runs with (null, null, false).
            val isResultChangeSize: Boolean = currentController?.isScaling() ?: false
            var tempFileName: String? = currentController?.getTempFileName()
            val tempBitmap: Bitmap? = currentController?.getSavedOriginBitmap()

            // 临时应用日志配置输出，完成后若配置未被改动则恢复原值
            val stackOffset = LogUtils2.logConfig.stackOffset
            val methodCount = LogUtils2.logConfig.methodCount
            if (LogUtils2.logConfig.isEnabled) {
                val (previousOffset, previousCount) = synchronized(LogUtils2.logConfig) {
                    LogUtils2.logConfig.stackOffset to LogUtils2.logConfig.methodCount
                }
                LogUtils2.logConfig.stackOffset = stackOffset
                LogUtils2.logConfig.methodCount = methodCount
                try {
                    LogUtils2.e3(
                        "ImageFixDelegate",
                        "FixMainEvent.CONFIRM",
                        "isResultChangeSize = $isResultChangeSize",
                        currentController,
                        tempFileName,
                        tempBitmap
                    )
                } finally {
                    synchronized(LogUtils2.logConfig) {
                        if (LogUtils2.logConfig.stackOffset == stackOffset &&
                            LogUtils2.logConfig.methodCount == methodCount
                        ) {
                            LogUtils2.logConfig.stackOffset = previousOffset
                            LogUtils2.logConfig.methodCount = previousCount
                        }
                    }
                }
            }

            if (tempFileName == null && tempBitmap != null) {
                LogUtils2.e3("ImageFixDelegate", "FixMainEvent.CONFIRM", "save temp bitmap to cache")
            }

            // onResult runs before recycleTempBitmap and refreshState, so the callback receives
            // the bitmap before the controller recycles its temp bitmap.
            delegate.onResult(tempFileName, tempBitmap, isResultChangeSize)

            // 回收当前控制器的临时图片
            val currentController1 = delegate.binding.photoFixView.currentController
            currentController1?.recycleTempBitmap()

            // 更新 History 状态
            val historyManager = delegate.fragment.getEditHistoryController()
            historyManager?.refreshState()

            LiveEventBus
                .get(ViewDisplayEvent::class.java)
                .post(ViewDisplayEvent(6000))
        }

        /** 裁剪事件处理：重置编辑状态 */
        private fun handleCropEvent(delegate: ImageFixDelegate) {
            LogUtils2.e3("ljs", "IMAGE_CROP", delegate.controller)
            // A null controller leaves only the log call.
            delegate.controller?.animateReset(false)
        }

        fun addDefaultOperation() {
            // Each call adds a new entry, so repeated fixes grow the list by one each.
            operations.add(NoParamOperation())
        }

        /**
         * 创建新的 OffScreenGLSurfaceHelper 实例。
         */
        fun createGlHelper(): OffScreenGLSurfaceHelper =
            OffScreenGLSurfaceHelper()
    }

    /**
     * 直接交付修图结果到 [onResult] 回调。
     *
     * 支持保存临时文件（由调用方通过 [saveBitmap] 决定存储策略）和回收临时 bitmap。
     *
     * @param fixController 记录临时文件名的控制器，可为 null
     * @param tempFileName 调用方已保存的临时文件名（传入 null 时会通过 [saveBitmap] 保存后返回路径）
     * @param resultBitmap 修图后的结果图片
     * @param isScaling 结果尺寸是否变化
     * @param saveBitmap 保存回调，返回临时文件名
     * @param onAfterSave 保存后回调
     */
    fun deliverResult(
        fixController: BaseImageFixController?,
        tempFileName: String?,
        resultBitmap: Bitmap?,
        isScaling: Boolean,
        saveBitmap: (Bitmap) -> String?,
        onAfterSave: () -> Unit,
    ) {
        var name = tempFileName

        // Saving happens only when no name was supplied and a bitmap exists. For example,
        // tempFileName "a" skips saveBitmap, while null with a bitmap calls it and records the
        // returned name on fixController only when that name is non-null.
        if (name == null && resultBitmap != null) {
            LogUtils2.e3("ImageFixDelegate", "FixMainEvent.CONFIRM", "save temp bitmap to cache")
            name = saveBitmap.invoke(resultBitmap)
            if (name != null) {
                fixController?.saveTempName(name)
            }
        }

        // If saving returned null, onResult receives a null name together with the bitmap.
        onResult(name, resultBitmap, isScaling)

        // 回收当前控制器的临时图片
        binding.photoFixView.currentController?.recycleTempBitmap()
        // onAfterSave runs after recycling and before the 6000 display event.
        onAfterSave.invoke()

        LiveEventBus
            .get(ViewDisplayEvent::class.java)
            .post(ViewDisplayEvent(6000))
    }

    /**
     * Replays the recorded operations, in order, on the full-size [origin]. Null when a step
     * fails, so the caller keeps the preview.
     */
    suspend fun generateHd(origin: Bitmap, context: Context): Bitmap? = try {
        // toList() takes a snapshot, so entries added while the fold runs are not replayed. Unlike
        // applyOperationsHd, filter steps are not routed through processOnGl here, and only
        // Exception is caught.
        operations.toList().fold(origin) { bitmap, operation -> operation.process(context, bitmap) }
    } catch (e: Exception) {
        LogUtils2.e3("ImageFixDelegate", "generateHd", e)
        null
    }

    /**
     * 获取 Fragment 关联的 lifecycleScope（安全访问）。
     *
     * @return lifecycleScope 或 null（Fragment 未附加时）
     */
    fun getScope(): CoroutineScope? {
        return try {
            // Reading lifecycleScope can throw; any Exception becomes null.
            fragment.lifecycleScope
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 在 lifecycleScope 中异步执行代码块。
     *
     * @param context 协程上下文
     * @param block 要执行的挂起代码
     */
    fun launchSuspend(
        context: CoroutineContext,
        block: suspend () -> Unit,
    ) {
        val scope = getScope()
        // With a null scope the block is not launched and nothing reports it; launched work
        // belongs to the fragment's lifecycle scope.
        scope?.launch(context) {
            block()
        }
    }
}
