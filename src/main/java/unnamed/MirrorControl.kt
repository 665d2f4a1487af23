package unnamed

/**
 * The sticker's mirror handle on corner 1: a release flips the sticker horizontally
 * ([ControlledDrawable.mirrored]) unless the click interceptor took it, and reports the change.
 */
class MirrorControl(
    width: Float,
    height: Float,
    controller: StickerContainer.StickerController,
    sticker: ControlledDrawable
) : ShadowedDrawableMarker(width, height, controller, sticker) {

    override fun getCircleSize(): Int = 1

    override fun onPressUnhandled(x: Float, y: Float) {}

    override fun onDragUnhandled(x: Float, y: Float) {}

    override fun onReleaseUnhandled(x: Float, y: Float) {
        if (isContained()) return
        container.mirrored = !container.mirrored
        notifyChanged()
    }
}
