package com.telsatec.oneclickcutout.controller.stoke

import android.content.Context
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import com.ralbenex.commont.R
import com.telsatec.oneclickcutout.ui.icon.ImageBorder
import unnamed.Invalidatable
import unnamed.MultiTouchGestureHandler
import unnamed.PointerDragHandle
import unnamed.RotateHandle
import unnamed.TransformableRect

/**
 * Border whose only drag handle is a RotateHandle showing the ic_scale icon, sized to the border's
 * DpSize in pixels. The Kotlin form of StokeImageBorder.java, which spells out compiled value-class
 * names and stays out of the build.
 */
class StokeImageBorder(
    context: Context,
    element: TransformableRect,
    density: Density,
    view: Invalidatable,
    listener: MultiTouchGestureHandler.TransformListener
) : ImageBorder(context, element, density, view, listener, {}) {

    // The handle list is built on first use, not during construction, so the size, the density
    // conversion and loadIcon run only then. Dp is converted to whole pixels per axis.
    override val items: List<PointerDragHandle> by lazy {
        listOf(
            RotateHandle(
                loadIcon(R.drawable.ic_scale),
                IntSize(size.width.roundToPx(), size.height.roundToPx()),
                this
            )
        )
    }
}
