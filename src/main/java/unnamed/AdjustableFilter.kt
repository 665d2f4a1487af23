package unnamed

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * One adjustment of the adjust filter group: it owns one or more parameter ids, takes slider values
 * for them and says whether it is away from neutral, so the group chains only changed filters.
 */
interface AdjustableFilter {
    /** Orders the changed filters in the chain. */
    fun getParamType(): Int

    fun isParamSupported(paramId: Int): Boolean

    fun setParamValue(paramId: Int, value: Float)

    fun hasChanges(): Boolean

    fun reset()

    /** Every adjustable filter is itself the GPU filter the group chains. */
    fun createGpuFilter(): GPUImageFilter = this as GPUImageFilter
}
