/*
 * Suspending wrapper whose only step is the controller's awaitRefresh call.
 */
package unnamed

internal suspend fun BeautifyMaskController.refreshSuspendA() {
    awaitRefresh()
}
