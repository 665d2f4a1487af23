/*
 * Ties a GPUImage filter of type T to a layout item, with a factory that builds the filter and an
 * updater that pushes this layer's current settings into it.
 */
package unnamed

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

open class FilterLayer<T : GPUImageFilter>(
  id: FilterKey,
  label: FilterName,
  dynamic: Boolean,
  stabilityParams: List<ResettableValue<*>>,
  val filterFactory: FilterLayer<T>.(GPUImageFilter?) -> T,
  val filterUpdater: (filter: T, layer: FilterLayer<T>) -> Unit
) : StableLayoutItem(id, label, dynamic, stabilityParams) {
  fun updateFilter(filter: T) = filterUpdater(filter, this)

  fun createFilter(filter: GPUImageFilter?) = filterFactory(this, filter)

  /**
   * Runs the factory, then the updater on the new filter before returning it. createFilter skips
   * the update step.
   */
  fun createAndUpdateFilter(filter: GPUImageFilter?) =
    filterFactory(this, filter).also { filterUpdater(it, this) }
}
