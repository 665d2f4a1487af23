package unnamed

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleCoroutineScope
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.util.UndoRedoParcelableData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * =====================================================================
 * ImageFixTopController — 图片修复顶部控制层
 *
 * 负责管理顶部栏的状态和操作事件，包括：
 * - 操作流程管理：撤销 / 重做历史记录的维护与恢复
 * - 状态刷新：根据历史记录刷新撤销 / 重做 / 裁剪 / 重置等状态标记
 * - 用户交互响应：通过回调接口通知外部执行重置、下一步等操作
 * - 生命周期管理：持有 LifecycleCoroutineScope 实现后台任务调度
 *
 * =====================================================================
 *
 * [editor] 编辑内容持有者，封装当前图片状态
 * [callback] 顶部操作事件监听器
 * [submitMode] 是否为提交模式（用于区分保存 / 提交按钮图标，重置时为 true 则跳过 UnlockHelper 调用）
 */
class ImageFixTopController(
    private val editor: ImageFixContent,
    private val callback: TopActions,
    private val submitMode: Boolean
) : ToggleStateHolder(), ImageFixActions {


    /**
     * [属性] undoRedoState
     * 撤销/重做状态管理器（惰性初始化）
     */
    private val undoRedoState: UndoRedoStateHolder by lazy {
        // Built on first access. Kotlin's default lazy is synchronized.
        UndoRedoStateHolder()
    }

    /**
     * [属性] scope
     * 协程作用域，用于执行后台任务
     */
    internal var scope: LifecycleCoroutineScope? = null

    companion object {
        /**
         * Every instance and every companion helper uses this one shared cache name, so keys from
         * all controllers live side by side.
         */
        const val CACHE_KEY = "if_cache"

        /**
         * [方法] getCache
         * 获取位图缓存实例。
         */
        fun getCache(): BitmapCache = BitmapCache.create(CACHE_KEY)

        /**
         * [方法] cacheBitmap
         * 将位图缓存到内部缓存，并生成基于时间戳的键名。
         *
         * @param bitmap 待缓存的位图
         * @return 生成的缓存键名
         */
        fun cacheBitmap(bitmap: Bitmap): String {
            // A random suffix keeps keys distinct for bitmaps cached within the same millisecond.
            val key = "if-undo-${System.currentTimeMillis()}-${UUID.randomUUID()}"
            putBitmap(key, bitmap)
            return key
        }

        /**
         * [方法] putBitmap
         * 将位图缓存到指定键名下。
         *
         * @param key 缓存键名
         * @param bitmap 待缓存的位图
         */
        fun putBitmap(key: String, bitmap: Bitmap) {
            getCache().put(key, bitmap)
        }

        /**
         * [方法] getCachedBitmap
         * 根据键名获取缓存的位图。
         *
         * @param key 缓存键名
         * @return 缓存的位图，若不存在则返回 null
         */
        fun getCachedBitmap(key: String): Bitmap? {
            return getCache().get(key)
        }
    }


    /**
     * [方法] onStart
     * 存在重做记录时触发震动，记录统计，在 IO 线程对编辑内容执行 loadSnapshot，
     * 完成后在主线程刷新状态标记并通知回调。
     */
    override fun onStart() {
        // This check reads the stacks before the snapshot load below, not after it.
        if (canRedo2()) {
            Haptics.vibrate(100L)
        }


        PhotoEditFunctionUsage.trackRedo()
        // With a null scope, nothing runs: no snapshot load, no flag refresh and no onClearAll.
        scope?.launch(Dispatchers.IO) {

            undoRedoState.emit(editor)


            // Flags are set only after the IO work finishes, so they reflect the loaded stacks.
            // isFlagD is not refreshed here.
            withContext(Dispatchers.Main) {
                // Refresh flags
                setFlagB(canRedo2())
                setFlagA(canUndo())
                setFlagC(hasClipContent())
                callback.onClearAll()
            }

        }

    }

    /**
     * [方法] onPause
     * 存在撤销记录时触发震动，记录统计，在 IO 线程对编辑内容执行 saveSnapshot，
     * 完成后在主线程刷新状态标记并通知回调。
     */
    override fun onPause() {
        if (canUndo()) {
            Haptics.vibrate(100L)
        }
        PhotoEditFunctionUsage.trackUndo()

        // With a null scope, the snapshot is not saved and the flags stay as they were.
        scope?.launch(Dispatchers.IO) {
            undoRedoState.update(editor)

            withContext(Dispatchers.Main) {
                // Refresh flags
                setFlagB(canRedo2())
                setFlagA(canUndo())
                setFlagC(hasClipContent())
                callback.onClearAll()
            }

        }
    }

    /**
     * [方法] onDestroyed
     * 空实现。
     */
    override fun onDestroyed() {

    }

    /**
     * [方法] onFinish
     * 当 isFlagD 为 true 时，可选触发震动，并通过回调重置所有编辑状态。
     *
     * @param vibrate 是否触发震动反馈
     */
    override fun onFinish(vibrate: Boolean) {

        if (isFlagD()) {

            if (vibrate) {
                Haptics.vibrate(100)
            }
            // 通过回调重置所有编辑状态
            callback.runAsync {
                // Operations are cleared both before and after the reset steps, so any recorded
                // while they run are dropped too.
                ImageFixDelegate.operations.clear()
                PhotoEditFunctionUsage.reset()
                editor.resetToOriginal()
                callback.onClearAll()
                undoRedoState.clearAll()
                // Flags are cleared directly instead of recomputed from the stacks after
                // undoRedoState.reset.
                setFlagD(false)
                setFlagA(false)
                setFlagB(false)
                setFlagC(false)
                ImageFixDelegate.operations.clear()
                if (!submitMode) {
                    UnlockHelper.refresh()
                }
            }

        }

    }

    /**
     * [方法] onNext
     * 进入下一步时触发。
     */
    fun onNext() {
        PhotoEditFunctionUsage.trackSave()
        callback.next()
    }

    /**
     * [方法] pushBitmap
     * 将当前位图压入撤销栈。
     *
     * @param bitmap 待压入的位图
     */
    fun pushBitmap(bitmap: Bitmap?) = pushUndo(null, bitmap)

    /**
     * [方法] pushUndo
     * 核心方法：将操作步骤或位图压入撤销栈。
     * 支持压入裁剪转换（CropTransition）或普通位图步骤（CachedBitmapStep）。
     *
     * @param key 位图缓存键名（可选）
     * @param bitmap 位图对象（可选，与 key 二选一）
     * @param isCrop 是否为裁剪操作（决定创建哪种类型的 UndoItem）
     */
    fun pushUndo(key: String?, bitmap: Bitmap?, isCrop: Boolean = false) {
        // An explicit key wins. Otherwise, a bitmap that is not the same object as the displayed
        // content is cached under a fresh key. A null bitmap, or the displayed bitmap itself,
        // reuses the editor's own key.
        val realKey = key ?: if (bitmap != null && bitmap !== editor.displayContent) {
            val newKey = cacheBitmap(bitmap)
            // 输出日志期间临时套用当前的日志配置，结束后在未被改动时恢复
            val depth = LogUtils2.config.depth
            val offset = LogUtils2.config.offset
            if (LogUtils2.config.enabled) {
                val savedDepth: Int
                val savedOffset: Int
                synchronized(LogUtils2.config) {
                    savedDepth = LogUtils2.config.depth
                    savedOffset = LogUtils2.config.offset
                }
                LogUtils2.config.depth = depth
                LogUtils2.config.offset = offset
                try {
                    LogUtils2.d2(
                        "ImageFixTopController",
                        "pushUndo newKey: $newKey, bitmap:",
                        bitmap
                    )
                } finally {
                    synchronized(LogUtils2.config) {
                        // If another thread changed depth or offset during the log call, its
                        // values are kept rather than overwritten by the saved ones.
                        if (LogUtils2.config.depth == depth && LogUtils2.config.offset == offset) {
                            LogUtils2.config.depth = savedDepth
                            LogUtils2.config.offset = savedOffset
                        }
                    }
                }
            }
            newKey
        } else editor.getSavedKey()

        // 根据标记决定创建哪种类型的 UndoItem
        val undoItem = if (isCrop) {
            // Pairs the pushed key with the editor's cache key as read at push time.
            CropTransition(realKey, editor.getCacheKey())
        } else {
            CachedBitmapStep(realKey)
        }

        undoRedoState.pushUndo(undoItem)
        setFlagA(canUndo())
        setFlagB(canRedo2())
        setFlagC(hasClipContent())
        // isFlagD is true whenever the history is non-empty, and onFinish acts only when it is
        // set.
        setFlagD(hasNoUndo())
    }

    /**
     * [方法] restoreState
     * 从保存的 Parcelable 数据恢复撤销/重做状态。
     *
     * @param state 可序列化的撤销/重做数据
     */
    fun restoreState(state: UndoRedoParcelableData) {
        undoRedoState.restoreStacks(state)
        setFlagB(canRedo2())
        setFlagA(canUndo())
        setFlagC(hasClipContent())
        setFlagD(hasNoUndo())

        val undoItems = undoRedoState.undoItems
        // Only the earliest CropTransition in the undo list is restored.
        val firstTransition = undoItems.firstOrNull { it is CropTransition } as? CropTransition

        firstTransition?.let { cropItem ->
            if (cropItem.cropCompareKey == null) {
                val index = undoItems.indexOf(cropItem)
                // If the crop is the first item, index - 1 is -1 and getOrNull gives null. The
                // editor then gets saveClip(null, null). Example: [Step(k1), Crop(k2, null)] gives
                // saveClip(k1, cached k1).
                val previousItem = undoItems.getOrNull(index - 1)

                val sourceKey = if (previousItem is CachedBitmapStep) {
                    previousItem.key
                } else {
                    null
                }

                // A null key skips the cache lookup, and the bitmap stays null.
                val bitmap = sourceKey?.let { key -> editor.bitmapCache.get(key) }

                // 以前一步位图步骤的键名和缓存位图更新编辑器
                editor.setClip(sourceKey, bitmap)
            } else {
                // 将裁剪步骤应用到编辑器
                cropItem.applyCropKey(editor)
            }
        }
        setFlagC(hasClipContent())
    }

    /**
     * [方法] restoreDefault
     * 以编辑内容当前的键名设置撤销/重做状态的当前键名。
     */
    fun restoreDefault() {
        undoRedoState.setCurrentKey(editor.getSavedKey())
    }

    /**
     * [方法] loadStartKey
     * 异步获取编辑内容的键名并设置为当前键名。
     */
    internal suspend fun loadStartKey() {
        // Same as restoreDefault, but the editor key is fetched by the suspending call.
        undoRedoState.setCurrentKey(editor.getSavedKeyAsync())
    }

    /**
     * [方法] refreshState
     * 刷新所有状态标记（FlagA/B/C/D）。
     */
    fun refreshState() {
        setFlagA(canUndo())
        setFlagB(canRedo2())
        setFlagC(hasClipContent())
        setFlagD(hasNoUndo())
    }


    /**
     * [内部接口] TopActions
     * 控制器与外部 UI 交互的回调接口。
     */
    interface TopActions {
        /** 触发重置操作 */
        fun onReset()

        /** 通知外部状态已变更 */
        fun onClearAll()

        /** 触发进入下一步 */
        fun next()

        /** 执行给定代码块 */
        fun runAsync(block: () -> Unit)

    }

    /**
     * [属性] backIcon
     * 返回按钮图标资源 ID。
     */
    internal val backIcon: Int
        get() = com.ralbenex.newphotofix.R.drawable.icon_black_back

    /**
     * [属性] confirmIcon
     * 确认按钮图标资源 ID。
     */
    internal val confirmIcon: Int
        get() = if (submitMode) com.ralbenex.commont.R.drawable.ic_photo_submit else com.ralbenex.commont.R.drawable.ic_photo_save

    /**
     * [方法] hasClipContent
     * 检查是否存在裁剪历史。
     */
    override fun hasClipContent(): Boolean {
        val contain = editor.hasClip()
        return if (contain) {
            LogUtils2.e3("iftc", "isClipContentExist")
            // With a clip bitmap, this is true only when the undo list is non-empty and its head
            // is not a CropTransition. Without one, it equals canUndo.
            val first = canUndo() && undoRedoState.undoItems.peekFirst() !is CropTransition
            first
        } else {
            LogUtils2.e3("iftc", "isClipContent NOT Exist")
            canUndo()
        }
    }

    /**
     * [属性] undoRedoData
     * 获取可序列化的撤销/重做数据。
     */
    val undoRedoData: UndoRedoParcelableData
        get() = undoRedoState.toParcelable()

    /**
     * [属性] undoRedoHandle
     * 获取撤销/重做状态处理器。
     */
    val undoRedoHandle get() = undoRedoState

    /**
     * [方法] canUndo
     * 判断是否可以执行撤销操作。
     */
    override fun canUndo(): Boolean {
        return undoRedoState.undoItems.isNotEmpty()
    }

    /**
     * [方法] canRedo2
     * 判断是否可以执行重做操作。
     */
    override fun canRedo2(): Boolean {
        return undoRedoState.redoItems.isNotEmpty()
    }

    /**
     * [方法] hasNoUndo
     * 历史记录不为空时返回 true。
     */
    override fun hasNoUndo(): Boolean {
        return !undoRedoState.isHistoryEmpty
    }

    /**
     * [属性] isUndoEnabled
     * 撤销功能是否启用（始终为 true）。
     */
    override val isUndoEnabled: Boolean get() = true

    /**
     * [属性] isPreviewing
     * 是否处于预览模式（始终为 false）。
     */
    override val isPreviewing: Boolean get() = false

    /** The main menu shows no help button. */
    override val isLocked: Boolean get() = false

    /** The main menu always shows its tools. */
    override fun canRedo(): Boolean = false

    /**
     * [方法] reset
     * 触发重置操作。
     */
    fun reset() {
        PhotoEditFunctionUsage.reset()
        callback.onReset()
    }

    /**
     * [方法] onExit
     * 可选触发震动，记录统计，设置编辑内容的原图显示状态并刷新视图。
     */
    override fun onExit(vibrate: Boolean) {
        if (vibrate) {
            Haptics.vibrate(100)
        }
        PhotoEditFunctionUsage.trackTouch()
        // The show-original state follows the vibrate argument.
        editor.setShowOriginal(vibrate)
        editor.invalidate()

    }
}
