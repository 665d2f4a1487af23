/*
 * Pairs a key with a language; formatting yields null without a language.
 */
package unnamed

data class MaskTranslateBean(
    var key: String? = null,
    var language: LanguageBean? = null,
) {
    fun formatLanguage(): String? {
        val language = this.language ?: return null
        return language.getResult()
    }
}
