package unnamed

import java.util.concurrent.CancellationException

/** Stops the timer of a pointer-event timeout once the guarded block has ended. */
class TimeoutJobCancelledException : CancellationException("Timeout job was cancelled.")
