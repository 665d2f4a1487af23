/*
 * Solid-colour background material: it reports no intrinsic size and draws as a ColorDrawable of
 * its colour. Both its key and its equality come from the colour alone.
 */
package com.telsatec.oneclickcutout.controller.background

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntSize
import unnamed.AsyncDrawableLoader

open class ColorMaterial(val color: Color) : BaseMaterial(), AsyncDrawableLoader {
    override val key = color.toString()
    override val type = 1

    /**
     * A flat colour has no pixel size of its own, so IntSize.Zero is always reported.
     */
    override fun estimateSize(context: Context): IntSize = IntSize.Zero

    /**
     * Any ColorMaterial, including a CustomColorMaterial, with the same colour compares equal even
     * when the keys differ.
     */
    override fun equals(other: Any?) = other is ColorMaterial && color == other.color

    override fun hashCode() = color.hashCode()

    override suspend fun loadDrawable(
        context: Context,
        preview: Boolean,
    ): Drawable = ColorDrawable(color.toArgb())
}
