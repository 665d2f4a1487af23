package unnamed

import android.graphics.Matrix
import androidx.compose.ui.geometry.Offset
import kotlin.math.abs

/**
 * The sticker's clone handle (corner 2): releasing it adds a copy of the sticker, centred on the
 * offset [newItemCenter] gives for the sticker's label, and makes the copy [target].
 */
class PositionedItem(
    width: Float,
    height: Float,
    controller: StickerContainer.StickerController,
    sticker: ControlledDrawable,
    val newItemCenter: (String?) -> Offset,
) : ShadowedDrawableMarker(width, height, controller, sticker) {

    var target: ControlledDrawable? = null

    override fun getCircleSize(): Int = 2

    /** Press and drag are ignored; only release acts. */
    override fun onPressUnhandled(x: Float, y: Float) {}

    override fun onDragUnhandled(x: Float, y: Float) {}

    override fun onReleaseUnhandled(x: Float, y: Float) {
        // A click the interceptor or a clone listener handled adds nothing here.
        if (isContained()) return
        val sticker = container
        // Rotation is taken modulo 360, so 360 or -720 degrees counts as unrotated. Only scaleX is
        // compared with 1, within 1e-6; scaleY is not checked.
        val rotated = abs(sticker.getRotation() % 360.0f) > 1.0E-6
        val scaled = abs(sticker.getScaleX() - 1.0f) > 1.0E-6
        // The label is only kept for an unrotated, unscaled sticker
        val label = if (!rotated && !scaled) sticker.label else null
        // The new sticker starts from an identity matrix, and onStickerAdded then moves it into
        // place.
        transform.container.addStickerWithMatrix(Matrix(), sticker.width, sticker.height, sticker.getIcon()) {
            onStickerAdded(label, it)
        }
        notifyChanged()
        // If addStickerWithMatrix runs its callback immediately, the target that callback sets is
        // cleared here.
        target = null
    }

    private fun onStickerAdded(label: String?, drawable: ControlledDrawable) {
        val offset = newItemCenter(label)
        // Centers the drawable on the offset. For example, offset (100, 50) with a 40x20 drawable
        // translates by (80, 40).
        drawable.translateBy(offset.x - drawable.width / 2, offset.y - drawable.height / 2)
        container.copyStateTo(drawable)
        // Every handle is attached to the new drawable before it becomes target.
        for (handle in container.handles) {
            handle.onAttach(drawable)
        }
        target = drawable
    }
}
