package unnamed

import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import com.ralbenex.commont.dialog.LoadDialog

/**
 * Each pick function receives the consumer to deliver its result to; the defaults ignore it, so no
 * result arrives until they are replaced.
 */
class PickerDialogState(
    var loadDialog: LoadDialog,
    var onDismiss: () -> Unit = {},
    var onLoad: suspend () -> Unit = {},
    var density: Density = Density(1f, 1f),
    // Receives a callback to deliver the picked image
    var pickImage: ((Uri) -> Unit) -> Unit = {},
    // Receives a callback to deliver a picked color together with a flag
    var pickColorWithFlag: ((Color, Boolean) -> Unit) -> Unit = {},
    // Receives a callback to deliver a picked color
    var pickColor: ((Color) -> Unit) -> Unit = {},
)
