package unnamed

import androidx.compose.ui.unit.IntRect

/** Gives the rect, in image pixels, that a drawable turns about. */
interface RectSource {
    fun getCurrentRect(): IntRect
}
