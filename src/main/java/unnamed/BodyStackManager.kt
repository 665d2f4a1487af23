/*
 * Keeps the undo/redo history of body-editing steps on top of HistoryCursor and remembers the most
 * recently recorded step in current. Image inputs are turned into string keys. An input that has
 * only a bitmap is stored in the shared BitmapCache under a generated key. A KeyedState built from
 * that key is then recorded, and the base class's indicator is returned. linkSteps chains each
 * undo step's LayeredCache in stack order. clear detaches every step's cache before clearing the
 * stacks and the bitmap store.
 */
package unnamed

import android.graphics.Bitmap
import java.util.NoSuchElementException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Body 模式操作历史栈管理器
 */
class BodyStackManager : HistoryCursor<BodyStep>() {

    companion object {

        const val TAG = "BodyStack"

        /** 全局单例 */
        val sharedInstance: BodyStackManager by lazy(this) { BodyStackManager() }

        @JvmStatic
        fun getInstance(): BodyStackManager = sharedInstance
    }

    /** 位图缓存 */
    private val store: BitmapCache by lazy { BitmapCache.create("BodyStack") }

    /** 最近一次记录的历史节点 */
    private var current: BodyStep? = null

    fun getBitmapStore(): BitmapCache = store

    /** 从输入快照得到 [KeyedState]（不写入 current） */
    suspend fun resolveInputAsync(input: AbstractImageFitter): KeyedState? =
        withContext(Dispatchers.IO) {
            // Runs off the main thread because resolving the key may write a bitmap into store,
            // even though nothing is recorded.
            KeyedState(resolveInputKey(input))
        }

    /**
     * 从输入快照提交新操作到背景栈并写入 indicator，返回 indicator 的 BodyOutput。
     * 在 IO 线程完成快照解析、栈写入与 indicator 更新。
     */
    suspend fun submitInputAsync(input: AbstractImageFitter): BodyOutput? =
        withContext(Dispatchers.IO) {
            val state = KeyedState(resolveInputKey(input))
            // Goes through the override below, so current is set before the base class records the
            // step.
            recordAction(state)
            indicator
        }

    /**
     * 将 undo 栈各步的 LayeredCache 串成双向链表，返回链首
     */
    fun linkSteps(): LayeredCache<*, *>? {
        // Links are rebuilt from the current undo order on every call, overwriting earlier
        // previous/next values.
        val stack = undoStack
        if (stack.isEmpty()) return null

        // A missing cache on the first step returns null, but a missing cache on any later step
        // throws after earlier links were already set.
        val first = stack.first().cache ?: return null
        first.previous = null

        var prev: LayeredCache<*, *> = first
        for (i in 1 until stack.size) {
            val c = stack[i].cache ?: throw NoSuchElementException("操作步骤缺失 ${stack[i]}")
            prev.next = c
            c.previous = prev
            prev = c
        }
        // Clearing the tail's next keeps the chain from reaching caches outside the undo stack.
        prev.next = null
        return first
    }

    fun resolveImageKey(
        bitmap: Bitmap?,
        key: String?
    ): String? {
        val snapshotKey = key
        val snapshotBitmap = bitmap
        // A supplied key wins even if a bitmap is also given; for example, (bmp, "k") returns "k"
        // and caches nothing.
        if (snapshotKey != null) return snapshotKey

        // 没有 key 但有 Bitmap，说明是素材图，生成 key, 并放入缓存
        if (snapshotBitmap != null) {
            // Every call with an unkeyed bitmap adds a new entry, so passing the same bitmap twice
            // stores it under two keys.
            val uniqueId = "BodyStack${UUID.randomUUID()}"
            store[uniqueId] = snapshotBitmap
            return uniqueId
        }
        return null
    }

    /** 对外读取当前历史节点 */
    fun getCurrentStep(): BodyStep? = current

    /**
     * 与 [submitInputAsync] 相同的快照解析：基准 Bitmap ↔ [AbstractImageFitter.sourceKey] 及缓存写入。
     */
    fun resolveInputKey(input: AbstractImageFitter): String? =
        resolveImageKey(input.bitmap, input.sourceKey)

    override fun recordAction(step: BodyStep) {
        current = step
        super.recordAction(step)
    }

    override fun clear() {
        try {
            // Exceptions are swallowed so the base clear and the store clear still run.
            undoStack.forEach { it.cache?.unlink(); it.cache = null }
            redoStack.forEach { it.cache?.unlink(); it.cache = null }
        } catch (e: Exception) { }
        super.clear()
        store.clear()
    }

}
