package unnamed

import android.content.Context

/**
 * Carries DialogBuilder's flags into the DialogContent it builds, the way DialogStyle carries
 * DialogBuilder3's into a SnapItemConfig: a cancelable dialog shows its close image, and a
 * single-button dialog gets the fixed-width layout that hides the cancel button.
 */
class DialogHelper(@Suppress("UNUSED_PARAMETER") context: Context) {

    var cancelable: Boolean = false
    var singleButton: Boolean = false
    var outsideDismissible: Boolean = false

    fun setContent(content: DialogContent) {
        content.isImageVisible = cancelable
        content.fixedWidth = singleButton
    }
}
