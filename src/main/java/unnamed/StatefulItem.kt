package unnamed

/**
 * An edit tool shown as an item of the tool list. Its display state and edit history live in its
 * ItemStateHandler; the tool supplies whether its edit is applied and how to apply it.
 */
interface StatefulItem {
    fun getStateHandler(): ItemStateHandler

    fun isItemApplied(): Boolean

    fun applyItem()

    /** The tool's controller. */
    fun asPendingItem(): ToggleStateHolder

    fun getPendingItem(): ToggleStateHolder = asPendingItem()

    fun isItemVisible(): Boolean = getStateHandler().visible

    fun setItemVisible(value: Boolean) {
        getStateHandler().visible = value
    }

    fun isItemSelected(): Boolean = getStateHandler().selected

    fun setItemSelected(value: Boolean) {
        getStateHandler().selected = value
    }

    fun isItemEnabled(): Boolean = getStateHandler().enabled

    fun setItemEnabled(value: Boolean) {
        getStateHandler().enabled = value
    }

    fun isItemLoading(): Boolean = getStateHandler().loading

    fun isItemReady(): Boolean = !isItemLoading()

    fun isItemAvailable(): Boolean = isItemVisible() && isItemEnabled()

    fun isItemValid(): Boolean = isItemAvailable() && isItemReady()

    fun isItemChanged(): Boolean = getStateHandler().canUndoOrRedo()

    fun onItemShown() = setItemVisible(true)

    fun onItemHidden() = setItemVisible(false)

    fun refreshItem() = getStateHandler().syncFlags()

    fun resetState() = getStateHandler().restoreState(false)

    fun getItemTitle(): String = getStateHandler().title

    fun getItemSubtitle(): String = getStateHandler().subtitle

    fun getItemOrder(): Int = getStateHandler().order

    fun getItemTags(): List<String> = getStateHandler().tags

    suspend fun loadItemText(): String = getItemTitle()
}
