package unnamed

/**
 * One step of a photo-fix tool's history, kept under [key]: undo ([load]) and redo ([put]) both
 * hand the tool to [restore], which swaps the step's state with the tool's, so the same step
 * serves both directions.
 */
abstract class SnapshotFactory<T : BaseImageFixController>(private var key: String?) : KeyedStore<T> {
    override fun getKey(): String? = key

    override fun remove(key: String?) {
        this.key = key
    }

    open suspend fun restore(item: T) {}

    override suspend fun load(item: T) = restore(item)

    override suspend fun put(item: T) = restore(item)
}
