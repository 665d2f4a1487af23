package unnamed

import java.util.concurrent.CancellationException

/** Ends a running pointer-input block when its scope is cancelled or its block is replaced. */
class PointerInputCancelledException : CancellationException("Pointer input was cancelled.")
