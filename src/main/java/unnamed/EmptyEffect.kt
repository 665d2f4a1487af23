package unnamed

/**
 * The art-effect selection when no effect is chosen: an empty collection with nothing selected.
 * Like a chosen effect, it carries in isDragging whether the selection changed silently.
 */
class EmptyEffect(isSilence: Boolean) : CollectionSelectionState(
    StableLayoutItem(FilterKey(0L), FilterName.fromRes(0), false, emptyList()),
    selectedIndex = -1
) {
    init {
        isDragging = isSilence
    }
}
