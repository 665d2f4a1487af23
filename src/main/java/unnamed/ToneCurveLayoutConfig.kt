package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * How the tone-curve panel lays out for the photo-fix page's orientation value, which the other
 * photo-fix panels switch on too: 1 is the landscape side panel (white, filling it, buttons on
 * top), anything else the portrait bottom panel (content height, the button bar on the panels'
 * translucent white, a divider above the curve).
 */
class ToneCurveLayoutConfig(
    private val fillPanel: Boolean,
    /** Behind the button bar only; fully transparent adds none. */
    val backgroundColor: Color,
    val verticalArrangement: Arrangement.Vertical,
    val showDivider: Boolean,
) {
    /** The panel's own modifier, applied inside the caller's. */
    fun modifier(): Modifier = if (fillPanel) Modifier.fillMaxSize().background(Color.White) else Modifier

    companion object {
        fun layoutFor(orientation: Int): ToneCurveLayoutConfig = if (orientation == 1) {
            ToneCurveLayoutConfig(true, Color.Transparent, Arrangement.Top, false)
        } else {
            ToneCurveLayoutConfig(false, Color(0xE6FEFEFE), Arrangement.Bottom, true)
        }
    }
}
