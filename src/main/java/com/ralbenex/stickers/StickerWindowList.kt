/*
 * Holds the sticker items, tracks which one is selected, reports each change of selection and
 * draws the items in two passes. drawOverlay paints each enabled item's drawable, while
 * drawContent paints outlines and handles. Both passes skip everything when drawingEnabled is
 * false. createControls builds five handles for each item, all sharing the touch handler. The
 * clone handle reaches newItemCenter through a wrapper that reads the property at call time, so
 * replacing that function later still affects existing handles.
 */
package com.ralbenex.stickers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import kotlin.properties.Delegates
import unnamed.ControlledDrawable
import unnamed.DensityUtils2
import unnamed.MirrorControl
import unnamed.PositionedItem
import unnamed.ScaleControl
import unnamed.StickerContainer
import unnamed.StrokeSegmentLayer
import unnamed.TransformableShape
import unnamed.CheckableHandle

class StickerWindowList(context: Context) :
    StickerContainer(context) {

    override fun removeAt(index: Int): ControlledDrawable? {
        return super.removeAt(index)
    }

    /**
     * Assigning an item equal to the current one fires no callback. Only a real change calls
     * changeListener, with the old item first and then the new one.
     */
    private var current: ControlledDrawable? by Delegates.observable(null) { _, oldValue: ControlledDrawable?, newValue: ControlledDrawable? ->
        if (oldValue != newValue) {
            changeListener?.invoke(oldValue, newValue)
        }
    }

    /**
     * While this is null, selection changes are tracked but reported to nobody.
     */
    var changeListener: ((ControlledDrawable?, ControlledDrawable?) -> Unit)? = null
    /**
     * New items are placed at Offset.Zero until the editor supplies its own function.
     */
    var newItemCenter: (String?) -> Offset = { Offset.Zero }

    /**
     * Backed by current, so assignments made by the container also go through the change check
     * above.
     */
    override var selectedSticker: ControlledDrawable?
        get() = current
        set(value) {
            current = value
        }

    private fun getNewItemCenterWrapper(key: String?): Offset = newItemCenter(key)

    fun drawContent(canvas: Canvas, delegate: Paint) {
        if (drawingEnabled)
            for (win in this) if (win.enabled) {
                win.drawOutline(canvas, delegate)
                win.drawHandles(canvas, delegate)
            }
    }

    fun drawOverlay(canvas: Canvas, delegate: Paint) {
        if (drawingEnabled)
            for (win in this) if (win.enabled) {
                win.drawDrawable(canvas, delegate)
            }
    }

    /**
     * Returns handles in the order scale, delete, clone, mirror, checkable. Each handle has a 20
     * dp box converted to pixels, a shadow and an icon scale of 2.
     */
    override fun createControls(drawable: ControlledDrawable): Array<TransformableShape> {
        val size = DensityUtils2.dpToPxFloat(20.0f)
        val scale = 2.0f
        val scale_ctl =
            ScaleControl((size), (size), touchHandler, drawable).apply {
                shadowEnabled = true
                this.drawable = scaleIcon
                this.scale = scale
            }
        val delete_ctl =
            StrokeSegmentLayer((size), (size), touchHandler, drawable) .apply {
                shadowEnabled = true
                this.drawable = deleteIcon
                this.scale = scale
            }
        val clone_ctl =
            PositionedItem((size), (size), touchHandler, drawable, newItemCenter = ::getNewItemCenterWrapper).apply {
                shadowEnabled = true
                this.drawable = cloneIcon
                this.scale = scale
            }
        val hflip_ctl = MirrorControl((size), (size), touchHandler, drawable).apply {
            shadowEnabled = true
            this.drawable = mirroringDrawable
            this.scale = scale
        }
        val cropPoissonial_ctl =
            CheckableHandle((size), (size), touchHandler, drawable).apply {
                shadowEnabled = true
                // newDrawable gives each item's handle its own instance instead of sharing one
                // drawable. The value is null when the icon failed to load.
                this.drawable = poissonDrawable?.constantState?.newDrawable()
                this.scale = scale
            }
        return arrayOf(
            scale_ctl,
            delete_ctl,
            clone_ctl,
            hflip_ctl,
            cropPoissonial_ctl
        )
    }

    /**
     * Loaded lazily, so the resource is resolved on first use rather than during construction.
     */
    private val mirroringDrawable by lazy {  getDrawableById(com.ralbenex.commont.R.drawable.ic_mirroring) }
    private val poissonDrawable by lazy { getDrawableById( R.drawable.ic_poisson) }

}
