/*
 * Holds a filter name, its layout items and a mutable from/to index range.
 */
package unnamed

data class FilterEffectGroup(
    val name: FilterName,
    val artEffectList: List<StableLayoutItem>,
    var fromIndex: Int,
    var toIndex: Int
)
