package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colours of the hair colour page: the panel surface and background, item borders, and the
 * secondary and tertiary text.
 */
@Immutable
class HairColorItems(
    val surface: Color = Color(0xFFFFFFFF),
    val background: Color = Color(0xFFF5F5F5),
    val border: Color = Color(0xFFEBEBEB),
    val secondary: Color = Color(0x990F172A),
    val tertiary: Color = Color(0x660F172A),
)
