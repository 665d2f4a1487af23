/*
 * Colour material whose key gets a custom_ prefix, keeping it apart from a plain ColorMaterial key
 * for the same colour.
 */
package com.telsatec.oneclickcutout.controller.background

import androidx.compose.ui.graphics.Color

class CustomColorMaterial(color: Color) : ColorMaterial(color) {
    override val key = "custom_" + super.key
}
