package unnamed

import android.net.Uri
import androidx.compose.ui.graphics.Color
import com.ralbenex.commont.dialog.LoadDialog

/**
 * Callback holder for a LoadDialog, with defaults that do nothing. onColorChange and onColorSelect
 * receive a listener rather than a colour.
 */
class LoadDialogState(var dialog: LoadDialog,
                      var onDismiss: () -> Unit = {},
                      var onColorChange: ((color: Color, isColorReset: Boolean) -> Unit) -> Unit = {},
                      var onColorSelect: ((color: Color) -> Unit) -> Unit = {}) {
    // Receives the saved image once an editor has written it
    var onSaved: (Uri) -> Unit = {}
}
