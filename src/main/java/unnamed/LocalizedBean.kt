package unnamed

/** A category whose display names are kept per language. */
interface LocalizedBean {
    val languageBean: LanguageBean
}
