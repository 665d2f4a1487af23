/*
 * Makes a clickable element vanish and go inert while the soft keyboard shows.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent

// Draws the content and enables clicks only while the keyboard is hidden
@OptIn(ExperimentalLayoutApi::class)
fun Modifier.statusBarsVisibilityClick(onClick: () -> Unit): Modifier = this.composed {
    // Read inside composed, so the modifier recomposes whenever IME visibility changes.
    val visible = !WindowInsets.isImeVisible
    // Skipping drawContent hides the element but keeps its layout space.
    drawWithContent {
        if (visible) drawContent()
    }.clickable(
        onClick = onClick,
        enabled = visible
    )
}
