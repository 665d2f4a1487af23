package unnamed

/**
 * Takes over a permission request from the dialog that explains it: called when the user chose to go on.
 */
fun interface PermissionCallback {
    fun proceed()
}
