/*
 * A sticker container whose selection, removal and control-building hooks are tailored for skew
 * editing. The observable current property reports selection changes through onSelectionChanged,
 * and every removal path reports through onChanged. Each sticker gets four controls. The
 * DynamicOffsetNode control receives a RestrictMovementRef, which calls back into
 * onRestrictMovement so that an optional restrictMovement callback can adjust the drag offset.
 * createWindow fits new windows to the drawable's aspect ratio before they are added.
 */
package unnamed

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import androidx.compose.ui.geometry.Offset
import com.ralbenex.body.R
import kotlin.math.roundToInt
import kotlin.properties.Delegates

class SkewWindowStack : StickerContainer {

    var onSelectionChanged: ((oldWindow: DrawableWindow?, newWindow: DrawableWindow?) -> Unit)? = null

    var restrictMovement: (
        (sticker: Window, offsetX: Float, offsetY: Float) -> Offset
    )? = null

    var onChanged: (() -> Unit)? = null

    /**
     * The observer fires only when the old and new values differ by equals. Values that are not a
     * DrawableWindow are reported as null, so a switch between two such windows reports null to
     * null.
     */
    override var current: Window? by Delegates.observable<Window?>(
        null,
        onChange = { _, oldWindow, newWindow ->
            if (oldWindow != newWindow) {
                onSelectionChanged?.invoke(if (oldWindow is DrawableWindow) oldWindow else null, if (newWindow is DrawableWindow) newWindow else null)
            }
        }
    )

    /**
     * Loaded lazily, so the resource lookup happens on first access, normally the first
     * createControls call.
     */
    val icon: Drawable by lazy { createIconDrawable() }

    constructor(context: Context
    ) : super(context) {
        showControls(false)
        BitmapCache.create("WindowGlobalStack").clear()
        // Both minimums grow by half and are rounded, so a minimum of 100 becomes 150.
        minWidth = (minWidth * 1.5f).roundToInt()
        minHeight = (minHeight * 1.5f).roundToInt()
    }

    /**
     * Returns current only when it is a DrawableWindow, and null for any other window type.
     */
    override fun getSelectedStickerOrNull(): DrawableWindow? {
        return if (current == null) {
            null
        } else {
            val selected = current
            if (selected is DrawableWindow) {
                selected
            } else {
                null
            }
        }
    }

    private fun createIconDrawable(): Drawable {
        return getDrawableById(R.drawable.ic_skew)
    }

    fun onRestrictMovement(
        sticker: Window,
        offsetX: Float,
        offsetY: Float
    ): Offset {
        // Without a callback, the drag offset passes through unchanged.
        return restrictMovement?.invoke(
            sticker,
            offsetX,
            offsetY
        ) ?: Offset(offsetX, offsetY)
    }

    fun clearCurrent() {
        current = null
    }

    /**
     * The observer already ignores equal values, so this guard only skips the setter call itself.
     */
    fun setCurrentIfChanged(newCurrent: DrawableWindow?) {
        if (current == newCurrent) return
        current = newCurrent
    }

    /**
     * All four controls share a 20dp size, the container's icon padding and a 1.4 scale, and the
     * returned array keeps this order.
     */
    override fun createControls(sticker: Window): Array<TransformableShape> {
        val stickerIconSize = SizeUtils.dp2px(20F)
        val scaleControl = ScaleControl(
            stickerIconSize,
            stickerIconSize,
            iconPadding,
            sticker
        ).also {
            it.setDrawable(scaleIcon)
            it.setScale(1.4f)
        }
        val deleteControl = StrokeSegmentLayer(
            stickerIconSize,
            stickerIconSize,
            iconPadding,
            sticker
        ).also {
            it.setDrawable(deleteIcon)
            it.setScale(1.4f)
        }
        val cloneControl = DynamicOffsetNode(
            stickerIconSize,
            stickerIconSize,
            iconPadding,
            sticker,
            RestrictMovementRef(this)
        ).also {
            it.setDrawable(cloneIcon)
            it.setScale(1.4f)
        }
        val skewControl = FinishSkewHandle(
            stickerIconSize,
            stickerIconSize,
            iconPadding,
            sticker
        ).also {
            it.setDrawable(icon)
            it.setScale(1.4f)
        }
        return arrayOf(scaleControl, deleteControl, cloneControl, skewControl)
    }

    override fun bringToFront(index: Int) {
        // The last index is already on top, so only earlier indices move. The super call bypasses
        // the overridden removal, so reordering does not fire onChanged.
        if (index >= 0 && index < size - 1) {
            add(super.removeStickerAt(index))
        }
    }

    override fun removeSticker(sticker: Window?): Boolean {
        val removed = super.removeSticker(sticker)
        if (removed) {
            onChanged?.invoke()
        }
        return removed
    }

    override fun removeStickerAt(index: Int): Window {
        return super.removeStickerAt(index).also {
            onChanged?.invoke()
        }
    }

    /**
     * Routed through removeStickerAt so this path also fires onChanged exactly once.
     */
    override fun removeAt(index: Int): Window {
        return removeStickerAt(index)
    }

    override fun createWindow(
        boundW: Int,
        boundH: Int,
        drawable: Drawable?,
        matrix: Matrix
    ): DrawableWindow {
        var targetW = boundW
        var targetH = boundH
        drawable?.let {
            // Cross-multiplying tests for an equal aspect ratio without float division. For
            // example, with bounds of 100x200 and a 50x40 drawable, the height becomes 100*40/50 =
            // 80, giving 100x80. With bounds of 200x100 and a 40x50 drawable, the width becomes
            // 80. A null drawable keeps the bounds as given.
            if (it.intrinsicWidth * targetH != it.intrinsicHeight * targetW) {
                if (boundW < boundH) {
                    targetH = (boundW.toFloat() * it.intrinsicHeight / it.intrinsicWidth).toInt()
                } else {
                    targetW = (boundH.toFloat() * it.intrinsicWidth / it.intrinsicHeight).toInt()
                }
            }
        }
        return DrawableWindow(targetW, targetH, drawable, matrix)
    }

    companion object {
        @JvmStatic
        fun restrictMovementOffset(
            thisRef: SkewWindowStack,
            sticker: Window,
            offsetX: Float,
            offsetY: Float
        ): Offset {
            return thisRef.onRestrictMovement(sticker, offsetX, offsetY)
        }
    }

}
