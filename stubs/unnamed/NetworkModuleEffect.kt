// Stand-in for the eraser's server-side effect 9 (FilterRegistry.createFilter(9)): the service it
// calls is not part of this build, so every render fails as an unavailable network effect and the
// erase list shows its usual failure message.
package unnamed

import android.graphics.Bitmap
import java.io.IOException

class NetworkModuleEffect(renderer: BrushMaskRenderer) : EffectProcessor(renderer) {

    override fun setup() {}

    override fun isCacheable(): Boolean = true

    override suspend fun render(image: Bitmap, selectedMask: PathSegmentList): Bitmap? =
        throw IOException("$this: the erase service is not available in this build")

    override fun toString(): String = javaClass.simpleName
}
