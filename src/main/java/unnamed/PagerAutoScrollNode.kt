/*
 * Modifier node that automatically advances a pager by one page every intervalMs, but only while
 * the interval is positive, more than one page exists and no pointer is pressed. Touch state comes
 * from pointer events, and pageCount is tracked by reading pagerState inside observeReads, so
 * onObservedReadsChanged re-syncs it. Every state change records shouldAutoScroll() before the
 * change and passes it to updateAutoScroll afterwards, so the coroutine is started or cancelled
 * only when the result flips. update receives new parameters from outside and applies them the
 * same way.
 */
package unnamed

import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.node.ObserverModifierNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.node.observeReads
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PagerAutoScrollNode(
    private var pagerState: PagerState,
    private var intervalMs: Long,
) : Modifier.Node(), PointerInputModifierNode, ObserverModifierNode {
    private var isUserTouch = false
    private var job: Job? = null
    /**
     * Cached copy, so shouldAutoScroll can compare a value from before a pageCount change with one
     * from after it.
     */
    private var pageCount = pagerState.pageCount

    /**
     * With false, Compose does not invalidate the node on each update call; update applies its own
     * changes.
     */
    override val shouldAutoInvalidate: Boolean = false

    companion object {
        private const val TAG = "AutoInfinitePagerScroll"
    }

    override fun onAttach() {
        super.onAttach()
        // pageCount の監視を開始してから自動スクロールを起動する
        onObservedReadsChanged()
        // startAutoScroll does nothing unless isAttached, so this launch only happens here and in
        // the transitions handled by updateAutoScroll.
        startAutoScroll()
    }

    override fun onDetach() {
        super.onDetach()
        stopAutoScroll()
    }

    override fun onCancelPointerInput() {
        // ポインター入力がキャンセルされたらタッチ中の状態を解除する
        val oldShouldAutoScroll = shouldAutoScroll()
        isUserTouch = false
        updateAutoScroll(oldShouldAutoScroll)
    }

    override fun onObservedReadsChanged() {
        // pagerState.pageCount の変化を監視して同期する
        observeReads {
            syncPageCount()
        }
    }

    override fun onPointerEvent(
        pointerEvent: PointerEvent,
        pass: PointerEventPass,
        bounds: IntSize,
    ) {
        // タッチ開始は Final パス、タッチ終了は Initial パスで検知する
        if (isUserTouch) {
            // The release is caught on the Initial pass and the press on the Final pass, so the
            // pager's own handling sees a press before auto scrolling stops. For example, a press
            // flips the result from true to false and cancels the job; the release flips it back
            // and relaunches the job.
            if (pass != PointerEventPass.Initial) return
        } else {
            if (pass != PointerEventPass.Final) return
        }
        val isDown = pointerEvent.changes.any { it.pressed }
        if (isUserTouch != isDown) {
            val oldShouldAutoScroll = shouldAutoScroll() // NOTE: 状態等変更に伴い、更新される可能性のある自動スクロールの実有無を検査
            isUserTouch = isDown
            updateAutoScroll(oldShouldAutoScroll)
        }
    }

    fun update(
        pagerState: PagerState,
        ms: Long,
    ) {
        if (this.pagerState != pagerState) {
            this.pagerState = pagerState
            // 新しい pagerState の pageCount を監視する
            observeReads {
                syncPageCount()
            }
        }
        // A change from 3000 to 0 stops the job. A change from 3000 to 5000 leaves it running,
        // because the loop reads intervalMs again before every delay.
        if (this.intervalMs != ms) {
            val oldShouldAutoScroll = shouldAutoScroll() // NOTE: 状態等変更に伴い、更新される可能性のある自動スクロールの実有無を検査
            this.intervalMs = ms
            updateAutoScroll(oldShouldAutoScroll)
        }
    }

    internal fun withAutoScrollPaused(block: () -> Unit) {
        val oldShouldAutoScroll = shouldAutoScroll()
        // The finally block reconciles the job even if block throws, for any state that block
        // changed.
        try {
            block()
        } finally {
            updateAutoScroll(oldShouldAutoScroll)
        }
    }

    private fun syncPageCount() {
        val oldShouldAutoScroll = shouldAutoScroll()
        try {
            // This read happens inside observeReads, so a later pageCount change calls
            // onObservedReadsChanged. For example, going from 1 to 3 pages with a positive
            // interval and no touch flips the result from false to true and starts the job.
            pageCount = pagerState.pageCount
        } finally {
            updateAutoScroll(oldShouldAutoScroll)
        }
    }

    private fun updatePageCount(pagerState: PagerState) {
        pageCount = pagerState.pageCount
    }

    private fun updateAutoScroll(oldShouldAutoScroll: Boolean) {
        val shouldAutoScroll = shouldAutoScroll()
        // Acting and logging only on a flip stops a running loop from being relaunched by changes
        // that keep it enabled.
        if (shouldAutoScroll == oldShouldAutoScroll) return
        if (shouldAutoScroll) {
            startAutoScroll()
        } else {
            stopAutoScroll()
        }
        logWithState("Auto scroll state changed. old=$oldShouldAutoScroll, new=$shouldAutoScroll")
    }

    private fun shouldAutoScroll(): Boolean = intervalMs > 0 && pageCount > 1 && !isUserTouch

    private fun startAutoScroll() {
        if (!isAttached) return
        if (!shouldAutoScroll()) {
            logWithState("Auto scroll not started. ms=$intervalMs, pageCount=$pageCount, isUserTouch=$isUserTouch")
        } else {
            val previousJob = job
            // 前回のジョブは新しいジョブ内で終了を待つ
            job =
                coroutineScope.launch {
                    // The old loop is cancelled and awaited before this one begins, so two loops
                    // never scroll at the same time.
                    if (previousJob?.isActive == true) {
                        previousJob.cancelAndJoin()
                    }
                    while (true) {
                        val ms = intervalMs
                        val pageCount = pageCount
                        // The loop re-checks the same conditions as shouldAutoScroll on every
                        // iteration, so it ends on its own if state changes without a cancel.
                        if (ms <= 0 || pageCount <= 1 || isUserTouch) {
                            logWithState("Auto scroll stopped. ms=$ms, pageCount=$pageCount, isUserTouch=$isUserTouch")
                            break
                        }
                        // The delay comes first, so the first page change happens one full
                        // interval after the start.
                        delay(ms)
                        pagerState.scrollToNextPage()
                    }
                }
        }
    }

    private fun stopAutoScroll() {
        // Cancel does not wait for the loop to finish; a later start joins the old job inside its
        // new coroutine.
        job?.cancel()
        job = null
    }

    private fun logWithState(message: String) {
        // ログ出力の前後で state の offset と count を保持する
        val offset = Logger3.state.offset
        val count = Logger3.state.count
        // Returns before touching the fields when logging is disabled. Otherwise, the saved values
        // are put back after d2 only if offset and count still hold the values captured on entry.
        if (!Logger3.state.isEnabled) return
        val savedOffset: Int
        val savedCount: Int
        synchronized(Logger3.state) {
            savedOffset = Logger3.state.offset
            savedCount = Logger3.state.count
        }
        Logger3.state.offset = offset
        Logger3.state.count = count
        try {
            Logger3.d2(TAG, message)
        } finally {
            synchronized(Logger3.state) {
                if (Logger3.state.offset == offset && Logger3.state.count == count) {
                    Logger3.state.offset = savedOffset
                    Logger3.state.count = savedCount
                }
            }
        }
    }
}
