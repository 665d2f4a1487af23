package unnamed

/**
 * A change a panel state hands to its store (MmkvValueStore.setCallback): the page's controller
 * (a Matcher2) first updates its views for it, then runs it with [execute]. Items that only carry
 * values, like a slider change, have nothing of their own to run.
 */
interface ItemModel2 {
    /** Applies the item's own change to the state that made it. */
    fun execute() {}
}
