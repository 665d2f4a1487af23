/*
 * Turns a bitmask of up to four flags into a ToneCurveItem and hands it to coroutines waiting in
 * awaitCurve. setFlags or selectAll store the mask on the main thread and then try to wake the
 * newest waiter. Each waiter remembers the one it replaced and passes its result back along that
 * chain. Flags are consumed when a curve is built from them, so each mask is delivered once.
 */
package unnamed

import androidx.annotation.MainThread
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ToneCurveController3(
    private val curveSource: OffsetProvider
) {

    /**
     * Only the newest waiter is held here; older ones are reached through the previousContinuation
     * each awaitCurve call keeps.
     */
    private var pendingContinuation: CancellableContinuation<ToneCurveItem>? = null
    /**
     * Only bits 1, 2, 4 and 8 are read, and takeFlags resets this to zero.
     */
    private var pendingFlags: Int = 0

    suspend fun awaitCurve(): ToneCurveItem? = withContext(Dispatchers.Main.immediate) {
        buildCurve()?.let {
            return@withContext it
        }

        var previousContinuation: CancellableContinuation<ToneCurveItem>? = null
        var ownContinuation: CancellableContinuation<ToneCurveItem>? = null
        try {
            // After resuming, it passes the same curve to the waiter it replaced, which does the
            // same, so one setFlags wakes all waiters. Example: three awaits, then setFlags(2),
            // wakes the third, second and first with the same TwoCurve.
            suspendCancellableCoroutine<ToneCurveItem> {
                previousContinuation = pendingContinuation
                ownContinuation = it
                pendingContinuation = it
            }.also { curve -> previousContinuation?.resume(curve) }
        } catch (e: CancellationException) {
            // The waiter replaced by this call receives the failure.
            previousContinuation?.cancel(e)
            throw e
        } catch (e: Exception) {
            // Other failures travel back down the chain in the same way.
            previousContinuation?.resumeWithException(e)
            throw e
        } finally {
            // The field is cleared only if it still holds this call's continuation, so a newer
            // waiter is not dropped.
            if (pendingContinuation === ownContinuation) pendingContinuation = null
        }
    }

    private fun resumePending() {
        val continuation = pendingContinuation ?: return
        // With no flags set, the waiter stays pending until a later setter supplies them.
        val curve = buildCurve() ?: return
        pendingContinuation = null
        continuation.resume(curve)
    }

    private inline fun forEachFlag(flags: Int, block: (Int) -> Unit) {
        if (flags and 1 != 0) block(1)
        if (flags and 2 != 0) block(2)
        if (flags and 4 != 0) block(4)
        if (flags and 8 != 0) block(8)
    }

    private fun takeFlags(): Int = pendingFlags.also { pendingFlags = 0 }

    /**
     * A single bit gives a bare item, and several bits give a CompositeCurve in ascending bit
     * order. Example: 5 gives [OneCurve, FourCurve]. Bits above 8 are never visited.
     */
    private fun buildCurve(): ToneCurveItem? {
        val flags = takeFlags()
        if (flags == 0) return null
        if (isSingleFlag(flags)) {
            val pointData = curveSource.getOffsets(flags)
            return when (flags) {
                1 -> ToneCurveItem.OneCurve(pointData)
                2 -> ToneCurveItem.TwoCurve(pointData)
                4 -> ToneCurveItem.FourCurve(pointData)
                8 -> ToneCurveItem.EightCurve(pointData)
                else -> {
                    StateChecks2.fail("Invalid tone curve type")
                    return null
                }
            }
        }
        return buildList<ToneCurveItem.Channel> {
            forEachFlag(flags) {
                val offsets = curveSource.getOffsets(it)
                val item = when (it) {
                    1 -> ToneCurveItem.OneCurve(offsets)
                    2 -> ToneCurveItem.TwoCurve(offsets)
                    4 -> ToneCurveItem.FourCurve(offsets)
                    8 -> ToneCurveItem.EightCurve(offsets)
                    else -> return@forEachFlag
                }
                add(item)
            }
        }.let(ToneCurveItem::CompositeCurve)
    }

    @MainThread
    fun setFlags(value: Int) {
        pendingFlags = value
        resumePending()
    }

    @MainThread
    fun selectAll() {
        // Setting all four bits yields a CompositeCurve with four channels.
        pendingFlags = 0xf
        resumePending()
    }

    private fun isSingleFlag(flags: Int): Boolean {
        return flags == 1 || flags == 2 || flags == 4 || flags == 8
    }
}
