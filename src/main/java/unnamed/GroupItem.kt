/*
 * Bundles three text resolvers, optional extra content and a typed payload.
 */
package unnamed

open class GroupItem<T>(
    val primary: StringResolver3,
    val secondary:StringResolver3?,
    val tertiary:StringResolver3,
    val extra:ComposableContent? = null,
    val payload: T,
)
