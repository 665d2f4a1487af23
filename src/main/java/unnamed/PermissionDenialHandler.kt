package unnamed

/**
 * Told how a permission request ended: all granted, denied with a reason worth showing, or denied for good (only
 * the system settings can grant it then).
 */
interface PermissionDenialHandler {
    fun notifyGranted()

    fun showRationale()

    fun showPermanentDenied()
}
