/*
 * Wraps a GPUImageLookupFilter as a filter layer with one float state ranged 0 to 1, whose first
 * value filterUpdater passes to setIntensity.
 */
package unnamed

import androidx.annotation.DrawableRes
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter

class LookupFilterEffect(
    @DrawableRes val drawableRes: Int,
    key: FilterKey,
    name: FilterName,
    enabled: Boolean,
    intensity: Float = 1f,
    isClamped: Boolean = true
) : FilterLayer<GPUImageLookupFilter>(
    key,
    name,
    enabled,
    listOf(ClampedFloatState(0f, 0f..1f, intensity, isClamped)),
    filterFactory = { GPUImageLookupFilter() },
    filterUpdater = { filter, layer -> filter.setIntensity(layer.firstFloat()) },
)
