/*
 * Caches GPU filter effects keyed by a layout item's packed size, creating each on first request
 * with this cache as its owner; filterRef exists only when forApplyFilter is true.
 */
package unnamed

import android.content.Context
import androidx.compose.ui.node.Ref
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * 组件共用的滤镜缓存
 */
class FilterCache(
    val glHelper: OffScreenGLSurfaceHelper,
    val context: Context,
    forApplyFilter: Boolean,
    private val maxSize: Int = 5,
) {

    val filterRef: Ref<GPUImageFilter>? = if (forApplyFilter) Ref() else null


    private val entries = mutableMapOf<FilterKey, GpuFilterEffect>()


    internal fun acquire(data: StableLayoutItem): GpuFilterEffect {

        val ret = entries.getOrPut(data.packedSize) {
            GpuFilterEffect(data, this)
        }

        if (entries.size > maxSize) {
            // Evicts the earliest-inserted key other than the one just requested, e.g. with
            // maxSize 5 a sixth distinct key drops the first; lookups never reorder keys.
            entries.keys.firstOrNull { it != data.packedSize }?.also {
                entries.remove(it)
            }
        }

        return ret
    }
}
