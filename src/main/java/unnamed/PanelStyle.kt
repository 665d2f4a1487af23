package unnamed

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The backdrop a tool's panel draws under its controls; a tool provides it to what it composes. */
class PanelStyle(val background: Color) {
    companion object {
        /** The cutout and edit pages' light, slightly see-through panel. */
        val Default = PanelStyle(Color(0xE6FFFFFF))
    }
}

val LocalPanelStyle = staticCompositionLocalOf { PanelStyle.Default }
