package unnamed

import com.ralbenex.commont.dialog.LoadDialog

/**
 * Holds the loading dialog of the screen that hosts the puzzle editor. When another dialog (or
 * none) is bound, the one held before is dismissed if it still shows, so a screen that left does
 * not keep its dialog open.
 */
class DialogBinder {

    private var dialog: LoadDialog? = null

    fun bind(dialog: LoadDialog?) {
        val previous = this.dialog
        if (previous != null && previous !== dialog && previous.isShowing) {
            previous.dismiss()
        }
        this.dialog = dialog
    }
}
