package unnamed

/** The text itself, or "" when it is null or blank. */
fun String?.orEmptyIfBlank(): String = if (isNullOrBlank()) "" else this
