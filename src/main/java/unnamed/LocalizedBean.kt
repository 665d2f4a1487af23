package unnamed

/** A category whose display names are kept per language. */
interface LocalizedBean {
    val languageBean: LanguageBean

    /** The name in language [code] ("en", "zh", ...), or null when none is kept. */
    fun getLanguage(code: String): String? = languageBean.get(code)
}
