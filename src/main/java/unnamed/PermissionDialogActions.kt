package unnamed

/**
 * A dialog that explains a permission request before it is made.
 */
interface PermissionDialogActions {
    /** Shows the dialog; going on runs [callback] instead of the dialog's own request. */
    fun showWithCallback(callback: PermissionCallback)

    /** Shows the explanation at the top of the screen while the system asks. */
    fun showTopTips()
}
