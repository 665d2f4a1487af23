/*
 * Holds a Compose-observable flag saying whether a collection is collected, set by listener
 * callbacks, along with the id passed on the latest callback.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

class CollectionTrackerState(override val collectionId: Int = 0) : CollectionListener{

    private val collectionVisible = mutableStateOf(false)
    /**
     * Stays Int.MIN_VALUE until the first onCollectionChange call, then holds that call's id
     * argument rather than collectionId.
     */
    override var collectionGenerationId: Int = Int.MIN_VALUE + 0
        private set

    override fun onCollectionChange(collectionId: Int, collected: Boolean) {
        this.collectionGenerationId = collectionId
        collectionVisible.value = collected
    }

    override fun safeHasCollection(): Boolean {
        return super.safeHasCollection()
    }

    override fun hasCollection(): Boolean {
        return collectionVisible.value
    }
}
