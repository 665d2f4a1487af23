package unnamed

import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Gesture state of one collectable item: a tap hands the item to clickHandler, a long press adds
 * it to the owner's collection, or removes it when it is already collected.
 */
class CollectionClickState<T : CollectionListener>(
    private var isCollected: Boolean,
    private var data: T,
    private var owner: CollectionActions,
    private var coroutineScope: CoroutineScope,
    private var clickHandler: (T) -> Unit,
) {
    private var job: Job? = null

    fun update(isCollected: Boolean, data: T, owner: CollectionActions, coroutineScope: CoroutineScope, clickHandler: (T) -> Unit) {
        this.isCollected = isCollected
        this.data = data
        this.owner = owner
        this.coroutineScope = coroutineScope
        this.clickHandler = clickHandler
    }

    fun click(offset: Offset) {
        clickHandler(data)
    }

    fun longPress(offset: Offset) {
        // A running toggle is not doubled by a second long press.
        if (job?.isActive == true) return
        val item = data
        val collected = isCollected
        val actions = owner
        job = coroutineScope.launch {
            if (collected) actions.removeFromCollection(item.collectionId, item)
            else actions.addToCollection(item.collectionId, item)
        }
    }

    fun dispose() {
        job?.cancel()
        job = null
    }
}
