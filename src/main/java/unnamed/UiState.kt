package unnamed

/** What a decoder produced: the decoded image and whether it was sampled down from the source. */
data class UiState(
    val image: DrawableSurface,
    val isSampled: Boolean
)
