/*
 * Loads a bitmap off the main thread, fits it to an ImageFixContent, records an undo step and
 * notifies listeners. run() calls LoadBitmap on the IO dispatcher, waits 100 ms, then hands the
 * fitted bitmap to the content, the history controller and the shared operation list before
 * posting FixMainEvent(2030). onDone is called both after a completed run and when loading yields
 * null.
 */
package com.ralbenex.newphotofix

import android.graphics.Bitmap
import com.ralbenex.newphotofix.events.FixMainEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.BitmapUtils
import unnamed.ImageFixContent
import unnamed.LogUtils2

internal class FixCoroutine(
    private val onDone: () -> Unit,
    private val fragment: ImageFixFragment,
    private val content: ImageFixContent,
    private val source: Bitmap,
    private val provider: ImageFixFragment.BitmapProvider,
    private val ref: Ref.IntRef,
) {
    suspend fun run() {
        val bitmap = withContext(Dispatchers.IO) {
            com.ralbenex.newphotofix.LoadBitmap(provider, ref)()
        }
        // A null load skips fitting, history, operations and events, and only calls onDone.
        if (bitmap == null) {
            onDone()
            return
        }

        delay(100)
        val fit = fragment.fitToContent(content, bitmap)
        // The size flag compares the fitted bitmap, not the loaded one, with the source; the same
        // flag goes to the undo entry and to setContent.
        val sizeNeedToChange = !with(BitmapUtils) { source.hasSameSize(fit) }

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
                LogUtils2.d3("setFromResult", "main: ${source.width}x${source.height}")
                LogUtils2.d3("setFromResult", "bitmap: ${bitmap.width}x${bitmap.height}")
            } finally {
                synchronized(LogUtils2.logConfig) {
                    // The check runs inside the lock, so a value another writer set during logging
                    // is kept rather than overwritten.
                    if (LogUtils2.logConfig.stackOffset == stackOffset &&
                        LogUtils2.logConfig.methodCount == methodCount
                    ) {
                        LogUtils2.logConfig.stackOffset = previousOffset
                        LogUtils2.logConfig.methodCount = previousCount
                    }
                }
            }
        }

        // The order is pushUndo, then setContent, then refreshState; a null history controller
        // skips both history calls, but the content is still replaced.
        fragment.getEditHistoryController()?.pushUndo(null, null, sizeNeedToChange)
        content.setContent(fit, sizeNeedToChange)
        fragment.getEditHistoryController()?.refreshState()

        content.invalidate()

        // Each completed run appends one NoParamOperation to the companion-wide list that the HD
        // methods replay. Observers registered through observeEvents route 2030 to
        // handleCropEvent, which calls animateReset(false) on the delegate's controller.
        ImageFixDelegate.addDefaultOperation()
        LiveEventBus.get(FixMainEvent::class.java).post(FixMainEvent(2030))

        onDone()
    }
}
