/*
 * Extension helpers on MonitorLock that use its intrinsic Java monitor. The assert helpers check
 * lock ownership only when SourceUtil.assertionsEnabled is set. The wait and notify helpers cast
 * to Object, so the caller must already hold the monitor, for example inside synchronizedCall,
 * which runs its block exactly once under synchronized(this).
 */
package unnamed

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

fun MonitorLock.assertHoldsLock() {
    if (SourceUtil.assertionsEnabled && !Thread.holdsLock(this)) {
        AssertionHelper.fail("Thread ", Thread.currentThread().name, " MUST hold lock on ", this)
    }
}

fun MonitorLock.assertNotHoldsLock() {
    if (SourceUtil.assertionsEnabled && Thread.holdsLock(this)) {
        AssertionHelper.fail("Thread ", Thread.currentThread().name, " MUST NOT hold lock on ", this)
    }
}

/**
 * Splits the nanoseconds into milliseconds plus a remainder: 2_500_000 ns gives wait(2, 500_000).
 * Zero or negative input skips the call, because wait(0, 0) would block until notified.
 */
fun MonitorLock.waitNanos(nanos: Long) {
    val ms = nanos / 1_000_000L
    val remainingNs = nanos - 1_000_000L * ms
    if (ms > 0L || nanos > 0L) {
        (this as Object).wait(ms, remainingNs.toInt())
    }
}

fun MonitorLock.notifyMonitor() {
    (this as Object).notify()
}

fun MonitorLock.notifyAllMonitors() {
    (this as Object).notifyAll()
}

fun MonitorLock.waitMonitor() {
    (this as Object).wait()
}

@OptIn(ExperimentalContracts::class)
inline fun <T> MonitorLock.synchronizedCall(block: () -> T) : T {
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    return synchronized(this) {
        block()
    }
}
