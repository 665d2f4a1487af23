package unnamed

/**
 * A saved order for a list that the user reorders by dragging (IndexedListCache): under [key],
 * [loader] puts a list back into the saved order and [remover] forgets it.
 */
class DragMigrator<T>(
    val key: String,
    val loader: (String, List<T>) -> List<T>,
    val remover: (String) -> Unit,
)
