// Stand-in for the eraser's server-side effect 17 (FilterRegistry.createFilter(17), listed only
// while the AI switch is on): the service it calls is not part of this build, so every render
// fails as an unavailable network effect and the erase list shows its usual failure message.
package unnamed

import android.content.Context
import android.graphics.Bitmap
import java.io.IOException

class BitmapTransform(
    @Suppress("unused") private val appContext: Context,
    renderer: BrushMaskRenderer,
) : EffectProcessor(renderer) {

    override fun setup() {}

    override fun isCacheable(): Boolean = true

    override suspend fun render(image: Bitmap, selectedMask: PathSegmentList): Bitmap? =
        throw IOException("$this: the erase service is not available in this build")

    override fun toString(): String = javaClass.simpleName
}
