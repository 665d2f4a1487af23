package unnamed

import com.ralbenex.commont.dialog.LoadDialog

/** Holds the loading dialog of the host that is bound now; null while no host is bound. */
class DialogTracker : StackHeadCallback {
    override var dialog: LoadDialog? = null
}
