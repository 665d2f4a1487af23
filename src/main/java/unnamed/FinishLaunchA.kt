/*
 * Refreshes the controller's selection first, then invalidates its brush stroke.
 */
package unnamed

internal suspend fun BeautifyMaskController.finishLaunchA() {
    refreshSelection()
    brushStroke.invalidate()
}
