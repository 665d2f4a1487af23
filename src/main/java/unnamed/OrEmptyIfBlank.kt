package unnamed

/** The extension form of [BlankStrings.orEmptyIfBlank]: the text itself, or "" when it is null or blank. */
fun String?.orEmptyIfBlank(): String = BlankStrings.orEmptyIfBlank(this)
