package unnamed

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import com.ralbenex.commont.drawable.TextAutoSizeLayoutScopeCompat

/**
 * Picks the font size at which text is laid out within the constraints. Written from its user,
 * `AutoSizeTextDrawable`, which lays its text out at the size this returns.
 */
interface TextSizer {
    fun getFontSize(scope: TextAutoSizeLayoutScopeCompat, constraints: Constraints, text: AnnotatedString): TextUnit
}
