/*
 * Wraps a color callback in a function object that forwards each color and gallery flag unchanged.
 */
package com.telsatec.oneclickcutout

import androidx.compose.ui.graphics.Color

class ColorSelectWrapper(
    private val callback: (Color, Boolean) -> Unit,
) : (Color, Boolean) -> Unit {

    override fun invoke(color: Color, isColorFromGallery: Boolean) {
        callback(color, isColorFromGallery)
    }
}
