package unnamed

import android.graphics.Matrix

/**
 * The sticker handle on the bottom-left corner (corner 2). Tapping it clones the sticker: the
 * clone listener decides first, and when none handles it a copy with the same look is added a
 * little below and to the right of the original.
 */
class BaseOffsetNode(
    width: Float,
    height: Float,
    controller: StickerContainer.StickerController,
    sticker: ControlledDrawable
) : ShadowedDrawableMarker(width, height, controller, sticker) {

    override fun getCircleSize(): Int = 2

    override fun onPressUnhandled(x: Float, y: Float) {
    }

    override fun onDragUnhandled(x: Float, y: Float) {
    }

    override fun onReleaseUnhandled(x: Float, y: Float) {
        if (!isContained()) {
            val sticker = container
            val owner = transform.container
            val offset = SizeUtils.dp(20F)
            val matrix = Matrix(sticker.matrix).apply { postTranslate(offset, offset) }
            // The copy gets its own drawable instance, so changing one sticker's alpha leaves the
            // other alone.
            val drawable = sticker.drawable?.constantState?.newDrawable()?.mutate() ?: sticker.drawable
            owner.addStickerWithMatrix(matrix, sticker.width, sticker.height, drawable) {
                sticker.copyStateTo(it)
            }
            notifyChanged()
        }
    }
}
