package unnamed

/**
 * An undo/redo step of the face-remodeling levels, keyed by its cache key: [load] and [put] swap
 * the step's stored levels with the ones in the [FloatMapStore].
 */
abstract class KeyedTask(private var taskKey: String?) : KeyedStore<FloatMapStore> {
    override fun getKey(): String? = taskKey

    override fun remove(key: String?) {
        taskKey = key
    }
}
