package unnamed

/** A category whose display names are kept as a language-to-name map. */
interface LocalizedNames {
    val languageBean: Map<String, String>
}
