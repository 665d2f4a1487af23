/*
 * Turns Android MotionEvents into a coroutine pointer-input API. A user block runs as a coroutine
 * that is launched on the first event, and each awaitPointerEventScope call registers an awaiter
 * that receives events. processEvent sends every event through the Initial, Main and Final passes.
 * Each pass copies the pending awaiters into a snapshot, offers the event to them (in reverse
 * order for Main) and then clears the snapshot. Changing the block or the view configuration
 * cancels the running job, so the next event relaunches it, and timeouts run as separate delay
 * jobs in the same scope.
 */
package com.ralbenex.bodybeautify.controller.thinbody.component

import android.content.Context
import android.view.MotionEvent
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException
import androidx.compose.ui.platform.AndroidViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.createCoroutine
import kotlin.coroutines.resume
import kotlin.math.max
import unnamed.PointerInputCancelledException
import unnamed.PointerInputScope2
import unnamed.TimeoutJobCancelledException
import unnamed.TouchEventSource

internal class MotionInputScopeImpl(
    context: Context,
    private val scope: CoroutineScope,
        pointerInputBlock: suspend PointerInputScope2.() -> Unit,
) :
    PointerInputScope2, Density by Density(context) {
    /**
     * Set again on every handleEvent and read by extendedTouchPadding.
     */
    override var size = IntSize.Zero


    private var currentEvent: MotionEvent? = null

    /**
     * Before any event has arrived, readers get the shared cancel event instead of null.
     */
    private val event get() = currentEvent ?: getEmptyEvent()

    /**
     * Null means no block is running, so the next handleEvent launches pointerInputBlock.
     */
    private var job: Job? = null


    /**
     * Guarded by synchronizing on this vector. An awaiter is added when its scope starts and
     * removed in resumeWith when its block finishes.
     */
    private val pendingReads = MutableVector<PointerAwaiter<*>>(16)

    /**
     * Snapshot used during one pass only. Awaiters registered during dispatch stay in pendingReads
     * until the next pass.
     */
    private val activeReads = MutableVector<PointerAwaiter<*>>(16)


    // Cancel event handed out while no real event has been received yet
    private val emptyEventLazy = lazy { MotionEvent.obtain(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)) }

    internal var pointerInputBlock = pointerInputBlock
        set(value) {
            // Assigning the same block keeps the running job. A different block cancels the job,
            // and the next event starts the new block.
            if (field != value) {
                cancelPointerInput()
                field = value
            }
        }


    internal fun setCurrentEvent(event: MotionEvent) {
        this.currentEvent = event

    }

    internal fun cancelPointerInput() {
        // Suspended reads see this exception through the invokeOnCancellation hook in
        // awaitPointerEventScope.
        job?.cancel(PointerInputCancelledException())
        job = null
    }

    override suspend fun <R> awaitPointerEventScope(
        block: suspend TouchEventSource.() -> R,
    ): R = suspendCancellableCoroutine { continuation ->
        val awaiter = PointerAwaiter(continuation)

        synchronized(pendingReads) {
            pendingReads.add(awaiter)

            // The awaiter is both the receiver and the completion of the block. The block reads
            // events through it, and on finishing it removes itself and resumes the outer
            // continuation. resume starts the block at once, still under the lock, and it runs
            // until its first suspension.
            block.createCoroutine(awaiter, awaiter).resume(Unit)
        }

        continuation.invokeOnCancellation {
            awaiter.cancelContinuation(it)
        }
    }

    fun getEmptyEvent(): MotionEvent = emptyEventLazy.value

    internal fun processEvent(event: MotionEvent, size: IntSize) {
        // Passes run in a fixed order, Initial, Main, Final. An awaiter resumed in one pass may
        // register again in time for a later pass.
        handleEvent(event, PointerEventPass.Initial, size)
        handleEvent(event, PointerEventPass.Main, size)
        handleEvent(event, PointerEventPass.Final, size)

    }

    internal fun handleEvent(event: MotionEvent, pass: PointerEventPass, size: IntSize) {
        this.size = size

        // Only the Initial pass stores the event, so all three passes expose the same
        // currentEvent.
        if (pass == PointerEventPass.Initial) setCurrentEvent(event)

        if (job == null) {

            // UNDISPATCHED runs the block right here until it first suspends. This registers its
            // awaiter before the dispatchEvent call below, so the very first event is delivered.
            job =
                    scope.launch(start = CoroutineStart.UNDISPATCHED) {
                        this@MotionInputScopeImpl.pointerInputBlock()
                    }
        }

        dispatchEvent(event, pass)
    }

    internal fun dispatchEvent(mainEvent: MotionEvent, pass: PointerEventPass) {
        // Inserting at activeReads.size appends the pending awaiters to the end.
        synchronized(pendingReads) { activeReads.addAll(activeReads.size, pendingReads) }

        try {
            when (pass) {
                PointerEventPass.Main -> {
                    activeReads.forEachReversed { it.offerEvent(mainEvent, pass) }
                }
                PointerEventPass.Initial,
                PointerEventPass.Final -> {
                    activeReads.forEach { it.offerEvent(mainEvent, pass) }
                }
            }
        } finally {
            // Cleared in finally, so an exception from a resumed reader cannot leave stale
            // awaiters for the next pass.
            activeReads.clear()
        }
    }

    /**
     * Same snapshot-and-order scheme as dispatchEvent, but with a caller-supplied operation.
     */
    internal inline fun forEachPointerInput(
        pass: PointerEventPass,
        operation: (PointerAwaiter<*>) -> Unit,
    ) {
        synchronized(this.pendingReads) { activeReads.addAll(activeReads.size, pendingReads) }

        try {
            when (pass) {
                PointerEventPass.Main -> {
                    activeReads.forEachReversed { operation(it) }
                }
                PointerEventPass.Initial,
                PointerEventPass.Final -> {
                    activeReads.forEach { operation(it) }
                }
            }
        } finally {
            activeReads.clear()
        }
    }

    internal inner class PointerAwaiter<R>(
        private val continuation: Continuation<R>,
    ) :
        TouchEventSource,
        Density by this@MotionInputScopeImpl,
        Continuation<R> {
        override val context: CoroutineContext = EmptyCoroutineContext

        override val currentEvent: MotionEvent
            get() = this@MotionInputScopeImpl.event

        override val viewConfiguration: ViewConfiguration
            get() = this@MotionInputScopeImpl.viewConfiguration

        override val size
            get() = this@MotionInputScopeImpl.size

        override val extendedTouchPadding
            get() = this@MotionInputScopeImpl.extendedTouchPadding

        /**
         * Updated by each awaitPointerEvent, so it always holds the pass of the latest read.
         */
        var pass = PointerEventPass.Main

        var cancellable: CancellableContinuation<MotionEvent>? = null

        override suspend fun awaitPointerEvent(pass: PointerEventPass): MotionEvent =
            suspendCancellableCoroutine { continuation ->
                this.pass = pass
                cancellable = continuation
            }

        fun offerEvent(event: MotionEvent, pass: PointerEventPass) {
            // A read waiting for Final ignores the Initial and Main offers of the same event.
            if (pass == this.pass) {
                val waiting = cancellable
                if (waiting != null) {
                    // Cleared before resuming, so a read started during resume is not overwritten
                    // by this one.
                    cancellable = null
                    waiting.resume(event)
                }
            }
        }

        fun cancelContinuation(e: Throwable?) {
            cancellable?.cancel(e)
            cancellable = null
        }

        override fun resumeWith(
            result: Result<R>,
        ) {
            synchronized(pendingReads) { pendingReads.remove(this) }
            continuation.resumeWith(result)
        }

        override suspend fun <T> withTimeout(
            timeMillis: Long,
            block: suspend TouchEventSource.() -> T,
        ): T {
            if (timeMillis <= 0) {
                // A timeout of zero or less fails the pending read immediately.
                cancellable?.resumeWith(
                    Result.failure(PointerEventTimeoutCancellationException(timeMillis))
                )
            }

            val job =
                    scope.launch {

                        // The two delays add up to timeMillis, for example 299 + 1 for 300.
                        delay(timeMillis - 1)

                        delay(1)

                        // Has an effect only while the block is suspended in awaitPointerEvent.
                        // Otherwise the timer ends without a failure.
                        cancellable?.resumeWith(
                            Result.failure(PointerEventTimeoutCancellationException(timeMillis))
                        )
                    }

            try {
                return block()
            } finally {
                // The timer is cancelled whether the block returns or throws.
                job.cancel(TimeoutJobCancelledException())
            }
        }

        override suspend fun <T> withTimeoutOrNull(
            timeMillis: Long,
            block: suspend TouchEventSource.() -> T,
        ): T? {
            return try {
                // Only a timeout becomes null. Other exceptions propagate.
                withTimeout(timeMillis, block)
            } catch (e: PointerEventTimeoutCancellationException) {
                null
            }
        }
    }

    // Platform configuration with the minimum touch target reduced to 30dp
    override var viewConfiguration: ViewConfiguration = with(ViewConfigurationData) {
        create(
            AndroidViewConfiguration(android.view.ViewConfiguration.get(context)),
            minimumTouchTargetSize = DpSize(30.dp, 30.dp)
        )
    }
        set(value) {
            // Changing the configuration restarts the input block on the next event.
            if (field != value) {
                field = value
                cancelPointerInput()
            }
        }

    override val extendedTouchPadding: Size
        get() {
            // Converts the dp size to pixels. For example, at density 2 a 30dp target is 60px, and
            // a width of 40px gives (60 - 40) / 2 = 10px of padding. A size at or above the target
            // gives 0.
            val halfMinimumTouchTargetSize = viewConfiguration.minimumTouchTargetSize.toSize()
            val halfWidthDifference =
                max(0f, halfMinimumTouchTargetSize.width - this.size.width) / 2f
            val halfHeightDifference =
                max(0f, halfMinimumTouchTargetSize.height - this.size.height) / 2f
            return Size(halfWidthDifference, halfHeightDifference)

        }
}
