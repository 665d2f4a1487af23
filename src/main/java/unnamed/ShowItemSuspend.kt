/*
 * Delegates showing the item at index to the target generator's scrollToItem.
 */
package unnamed

suspend fun ShowItemSuspend(index: Int, target: HairGenerator) {
    target.scrollToItem(index)
}
