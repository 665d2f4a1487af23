/*
 * Makes callers of runChained wait while the gate is enabled and runs their chains when it is
 * disabled; when the gate is off, each chain runs at once. The enabled flag and both lists are
 * guarded by the instance lock. Call enable() before the calls that should wait; disableAndDrain()
 * then releases them in the order they were queued.
 */
package unnamed

import coil3.request.ImageResult
import androidx.compose.runtime.collection.MutableVector
import kotlin.coroutines.startCoroutine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 利用可能状態を切り替えることで [runChained] 呼び出しのゲートを構成する [ChainableContinuation] 実装。
 *
 * 無効状態（[disableAndDrain] 呼び出し後）では [runChained] が即座に受け取った [chain] をそのまま実行する。
 * 有効状態（[enable] 呼び出し後）では [runChained] が内部でコルーチンを保留状態にして呼び出しをブロックし、
 * [disableAndDrain] が呼ばれるまで待機させる。[disableAndDrain] を呼ぶとブロック中のすべてのコルーチンが
 * 保留順に再開される。
 */
class SuspendGate : ChainableContinuation {
    private val pending = MutableVector<ContinuationChain>()
    private val running = MutableVector<ContinuationChain>()
    private var enabled = false

    override suspend fun runChained(chain: ChainStep): ImageResult {
        return if (enabled) {
            suspendCancellableCoroutine { cont ->
                val entry = ContinuationChain(chain, cont)
                // enabled is checked again under the lock because disableAndDrain() may have run
                // after the unlocked check; in that case the entry starts at once instead of
                // waiting in a list nobody will drain.
                val flag = synchronized(this@SuspendGate) {
                    if (enabled) {
                        pending += entry
                        true
                    } else {
                        false
                    }
                }
                if (flag) {
                    // A cancelled waiter is removed from pending, so a later drain does not start
                    // its chain.
                    cont.invokeOnCancellation { synchronized(this@SuspendGate) { pending -= entry } }
                } else {
                    entry.start()
                }
            }
        } else {
            chain()
        }
    }

    fun enable() {
        synchronized(this) {
            enabled = true
        }
    }

    fun disableAndDrain() {
        synchronized(this) {
            enabled = false

            // Move the pending chains to the running list so new registrations start from an empty list
            running.addAll(running.size, pending)
            pending.clear()

            // Resume the moved chains in the order they were registered
            try {
                // Each chain runs on this thread while the lock is held, up to its first
                // suspension; finally clears running even if a start throws.
                running.forEach { it.start() }
            } finally {
                running.clear()
            }
        }
    }

    internal data class ContinuationChain(
        internal val chain: ChainStep,
        internal val continuation: CancellableContinuation<ImageResult>
    ) {
        /**
         * The chain's result or exception resumes the caller suspended in runChained.
         */
        fun start() = ::resumeIml.startCoroutine(continuation)
        private suspend fun resumeIml(): ImageResult {
            return chain()
        }
    }


    companion object {
        private val sharedLazy = lazy { SuspendGate() }

        /**
         * 共有される[SuspendGate]のインスタンスを公開する。
         */
        val instance: SuspendGate get() = sharedLazy.value
    }
}
