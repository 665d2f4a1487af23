package unnamed

/**
 * The function menu behind a [FunctionRoute] as its "new" mark sees it: whether the route's tag
 * still counts as new, and the hand-over of a tag whose function is used.
 */
interface FeatureProvider {
    fun isSupportedItem(item: Any): Boolean

    fun handleItem(item: Any)
}
