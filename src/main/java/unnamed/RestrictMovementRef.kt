/*
 * Function object that forwards each sticker and drag offset to the owner stack's
 * restrictMovementOffset, returning the adjusted offset.
 */
package unnamed

import androidx.compose.ui.geometry.Offset

class RestrictMovementRef(private val owner: SkewWindowStack) : (Window, Float, Float) -> Offset {
    override fun invoke(sticker: Window, offsetX: Float, offsetY: Float): Offset {
        return SkewWindowStack.restrictMovementOffset(owner, sticker, offsetX, offsetY)
    }

}
