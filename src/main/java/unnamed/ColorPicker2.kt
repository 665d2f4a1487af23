package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Picks a colour from the photo: [previewUpdate] gets the colour under the finger while it moves,
 * the call returns the chosen one (Color.Unspecified when nothing was picked).
 */
interface ColorPicker2 {
    suspend fun pickColor(previewUpdate: (Color) -> Unit): Color
}
