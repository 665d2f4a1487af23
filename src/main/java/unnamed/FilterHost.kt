package unnamed

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * The parameters of one GPU filter job: whether the result is kept, and what a filter of type [T]
 * takes from them. Equal hosts name the same job, so a job repeated with equal parameters is not
 * run again.
 */
interface FilterHost<T : GPUImageFilter> {
    /** False drops the cached result instead of showing it. */
    fun isEnabled(): Boolean = true

    /** Hands the parameters to [filter] before it renders. */
    fun attachFilter(filter: GPUImageFilter)

    /** [filter] no longer renders for this host. */
    fun detachFilter(filter: GPUImageFilter) {}
}
