package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Fills the content and the [insets] area (e.g. the navigation bar) with [color], and keeps the content out of the insets. */
fun Modifier.insetsBackground(insets: WindowInsets, color: Color): Modifier =
    this.background(color).windowInsetsPadding(insets)

/** The colour behind the bottom navigation of the editor panels. */
fun navigationBackground(): Color = Color.White
