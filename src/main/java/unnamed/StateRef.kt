/*
 * Ties one asset to a CollectionManager: construction, collect and update each bind the current
 * item to the current owner, and unbind releases it. Clicks reach onClick only while clickEnabled
 * is true. collect returns at once, because the add or refresh runs in a coroutine launched in
 * scope.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

data class StateRef<T : AssetSource>(
    var clickEnabled : Boolean,
    var item: T,
    var owner: CollectionManager,
    var scope: CoroutineScope,
    var onClick: (T) -> Unit
) {

    init {
        bindManager(owner, item)
    }

    fun click(permission: Long) {
        if (clickEnabled) {
            onClick(item)
        }
    }

    fun collect(permission: Long) {
        bindManager(owner, item)
        scope.launch {
            try {
                // An item that already has a collection is refreshed and any other item is added.
                // A failure is reported with the item's class name instead of escaping the
                // coroutine.
                if (item.safeHasCollection()) {
                    owner.refreshItem(item.collectionId, item)
                } else {
                    owner.addItem(item.collectionId, item)
                }
            } catch (e: Exception) {
                AppFeatures.reportException(e, "添加收藏失败 ${item::class.java.simpleName}")
            }
        }
    }

    fun unbind() {
        owner.unbindItem(item)
    }

    fun bindManager(mgr: CollectionManager, cfg: T) {
        mgr.bindItem(cfg)
    }

    fun update(enable: Boolean, source: T, collectionMgr: CollectionManager, scope: CoroutineScope, onClick: (T) -> Unit) {
        this.clickEnabled = enable
        this.item = source
        this.owner = collectionMgr
        this.scope = scope
        this.onClick = onClick
        bindManager(collectionMgr, source)
    }
}
