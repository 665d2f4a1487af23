package unnamed

/**
 * Secondary and extra may be null; payload carries caller data of any type T.
 */
open class GroupItem<T>(
    val primary: StringResolver,
    val secondary:StringResolver?,
    val tertiary:StringResolver,
    val extra:ComposableContent? = null,
    val payload: T,
)
