package unnamed

import android.graphics.Bitmap

/**
 * Effect 7 of the erase list: fills the brushed area on the device with the Criminisi exemplar
 * inpainting ([CriminisiInpaintEffect]); the base class keeps the result inside the strokes.
 */
class RepositoryEffect(renderer: BrushMaskRenderer) : EffectProcessor(renderer) {

    private val effect = CriminisiInpaintEffect(renderer)

    override fun setup() = effect.release()

    override suspend fun render(image: Bitmap, selectedMask: PathSegmentList): Bitmap? =
        effect.process(image, selectedMask)

    override fun toString(): String = effect.toString()
}
