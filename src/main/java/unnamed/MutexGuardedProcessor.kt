/*
 * Wraps a BitmapProcessor so that detectWithOptions calls run one at a time behind a coroutine
 * Mutex, while id and displayName are read straight from the wrapped processor on every access.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 线程安全的图片处理器
 *
 * 功能：使用互斥锁确保图片处理操作依次执行
 *
 * @param delegate 被包装的图片处理器
 */
class MutexGuardedProcessor(private val delegate: BitmapProcessor) : BitmapProcessor {
    private val mutex = Mutex()
    override val id: String
        get() = delegate.id


    override val displayName: String
        get() = delegate.displayName


    /**
     * 线程安全的处理方法
     *
     * @return 被包装处理器的处理结果
     *
     * 实现逻辑：
     * 1. 使用互斥锁确保操作原子性
     * 2. 委托给实际的处理器执行具体操作
     */
    override suspend fun detectWithOptions(
        context: Context,
        bitmap: Bitmap,
        options: DetectionOptions,
    ): FaceLandmarkResult {
        // withLock suspends waiting callers instead of blocking a thread, and it releases the lock
        // even when the delegate throws or the coroutine is cancelled.
        return mutex.withLock() {
            delegate.detectWithOptions(context, bitmap, options)
        }
    }
}
