package unnamed

/** Opens one drag on this listener. */
fun ColorListener2.onTrackingStarted() = onStartTrackingTouch(null)

/** Closes the drag that onTrackingStarted opened. */
fun ColorListener2.onTrackingStopped() = onStopTrackingTouch(null)
