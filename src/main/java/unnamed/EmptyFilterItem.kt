package unnamed

/**
 * The entry of a filter list that applies no filter (the original image). It counts as unset
 * whatever id it carries, so the list shows it as the empty item and picking it clears the effect.
 */
class EmptyFilterItem(packed: Long = FilterKey.INVALID) :
    StableLayoutItem(FilterKey(packed), FilterName.fromRes(com.ralbenex.fu.R.string.yuantu), false, emptyList()) {

    override fun isUnset(): Boolean = true
}
