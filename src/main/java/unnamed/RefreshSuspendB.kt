/*
 * Suspending wrapper whose only step is invalidating the controller's brush stroke.
 */
package unnamed

internal suspend fun BeautifyMaskController.refreshSuspendB() {
    brushStroke.invalidate()
}
