/*
 * Bundles a reshape render's source size, effects and revision.
 */
package unnamed

data class ReshapeRenderParam(
    val sourceWidth: Int,
    val sourceHeight: Int,
    val effects: List<BodyShapingEffect>,
    val revision: Int,
) {
    /**
     * Ignores effects; compares only size and revision.
     */
    fun isSameLayout(other: ReshapeRenderParam): Boolean = sourceWidth == other.sourceWidth &&
            sourceHeight == other.sourceHeight &&
            revision == other.revision
}
