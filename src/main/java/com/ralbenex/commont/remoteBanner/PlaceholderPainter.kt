/*
 * Paints a flat grey rectangle with a placeholder icon in place of a remote banner image. Its
 * intrinsic size depends on the module type, and every dp value is converted with the context's
 * density.
 */
package com.ralbenex.commont.remoteBanner

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R
import com.ralbenex.commont.utils.CompatibilityCompatEx

class PlaceholderPainter(context: Context, moduleType: String) : Painter(), Density by Density(context) {
    /**
     * SMain and HMain each get their own proportions; any other type falls back to 375 by 320 dp,
     * which is 1125 by 960 px at density 3.
     */
    override val intrinsicSize: Size = when (moduleType) {
        "SMain" -> Size(400.dp.toPx(), 234.dp.toPx())
        "HMain" -> Size(412.dp.toPx(), 212.dp.toPx())
        else -> Size(375.dp.toPx(), 320.dp.toPx())
    }
    private val placeholderColor = Color(0xFFE7E8EA)
    private val drawable: Drawable? by lazy {
        CompatibilityCompatEx.getDrawableCompat(context, R.drawable.ic_banner_placeholder)?.apply {
            // A fixed box of 179 by 94 dp whose centre, at 187.5 by 160 dp, is the centre of the
            // default 375 by 320 dp size; the box is not re-centred for the other sizes.
            setBounds(98.dp.roundToPx(), 113.dp.roundToPx(), 277.dp.roundToPx(), 207.dp.roundToPx())
        }
    }

    override fun DrawScope.onDraw() {
        // Drawing errors are printed and swallowed, so the rest of the frame still draws.
        try {
            drawRect(color = placeholderColor)
            drawIntoCanvas {
                drawable?.draw(it.nativeCanvas)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
