package com.ralbenex.commont.drawable

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit

/**
 * Lays text out at a given font size, for sizing text outside Compose's text modifiers (Compose's own
 * `TextAutoSizeLayoutScope` is sealed). Written from its user, `AutoSizeTextDrawable`.
 */
interface TextAutoSizeLayoutScopeCompat : Density {
    fun performLayout(constraints: Constraints, text: AnnotatedString, fontSize: TextUnit): TextLayoutResult
}
