/*
 * Bundles the text color, vertical arrangement and bottom padding for the welcome text, all picked
 * by one Boolean. forMode turns a window mode into that Boolean and hands off to forDark, so both
 * entry points produce the same two styles.
 */
package com.ralbenex.telsatec.splash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.base.windowadapter.WindowMode

@Immutable
data class WelcomeTextStyle(
    val textColor: Color,
    val verticalArrangement: Arrangement.Vertical,
    val bottomPadding: Modifier,
) {
    companion object {
        /**
         * Maps a window mode to a style through WindowMode's dark check (mode 1).
         */
        fun forMode(mode: Int): WelcomeTextStyle {
            return forDark(WindowMode.Companion.getWPA(mode))
        }

        fun forDark(dark: Boolean): WelcomeTextStyle {
            // A true flag gives black text spread out with SpaceBetween and no padding; false
            // gives white text packed at the top with 80 dp of bottom padding.
            return if (dark) {
                WelcomeTextStyle(
                    textColor = Color.Black,
                    verticalArrangement = Arrangement.SpaceBetween,
                    bottomPadding = Modifier,
                )
            } else {
                WelcomeTextStyle(
                    textColor = Color.White,
                    verticalArrangement = Arrangement.Top,
                    bottomPadding = Modifier.padding(bottom = 80.dp),
                )
            }
        }
    }
}
