package unnamed

import androidx.compose.ui.graphics.Color

/** Picks a colour from the screen; [block] hears each colour passed over before the final one is returned. */
interface ColorScrollState {
    suspend fun pickColor(block: ((Color) -> Unit)? = null): Color
}
