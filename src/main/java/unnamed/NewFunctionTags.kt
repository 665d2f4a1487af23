package unnamed

/**
 * A route shows the "new" mark only when it was built as a new function and its menu still
 * counts its tag as new.
 */
object NewFunctionTags {
    fun isNew(route: FunctionRoute): Boolean =
        route.isNewFunc && route.newFuncTagController?.isSupportedItem(route.tag) == true
}
