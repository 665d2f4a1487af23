package unnamed

import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle

/** Defaults of [AutoSizeText]. */
object AutoSizeTextDefaults {
    /** The surrounding text style without font padding, so a one-line label keeps its height while it shrinks. */
    @Composable
    fun style(): TextStyle =
        LocalTextStyle.current.merge(TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)))
}
