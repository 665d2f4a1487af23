/*
 * Predicate that answers false for every filter it is given.
 */
package unnamed

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

internal object AlwaysFalsePredicate : (GPUImageFilter) -> Boolean {
    override fun invoke(filter: GPUImageFilter): Boolean = false
}
