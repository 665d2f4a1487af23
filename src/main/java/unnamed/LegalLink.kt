package unnamed

/**
 * An entry of the legal-link row on the subscribe page: its [title] and the [type] of document it
 * opens.
 */
data class LegalLink(
    val title: String,
    val type: Int
)
