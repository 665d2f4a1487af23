package unnamed

import com.ralbenex.commont.dialog.LoadDialog

/** Host that lends its loading dialog to the stack head's tasks; null when it has none. */
interface StackHeadCallback {
    val dialog: LoadDialog?
}
