/*
 * Maps the default locale's language to a "lang_" key, or to null when the language is
 * unsupported. Each of the three log calls follows the same pattern, and only when logging is
 * enabled. The method offset and count in Logger3.config are captured and written back before
 * logging. After logging, the earlier pair is restored only if no other caller has changed the
 * config meanwhile.
 */
package unnamed

import java.util.Locale

class LanguageResolver {

    /**
     * Matched against Locale.language, which holds only the language code without a region.
     */
    private val supportedLanguages = setOf(
        "ar", "bg", "ca", "cs", "da", "de", "el", "en", "es", "et", "fi",
        "fr", "hr", "hu", "id", "is", "it", "iw", "ja", "ko", "lt", "lv",
        "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sr", "sv", "tr",
        "zh-CN", "zh-TW"
    )

    fun resolveLangKey(): String? {
        val language = Locale.getDefault().language

        // Captured before the enabled check; these are the values the log call runs with.
        val languageOffset = Logger3.config.methodOffset
        val languageCount = Logger3.config.methodCount
        if (Logger3.config.isEnabled) {
            var previousOffset = 0
            var previousCount = 0
            // Reading under the config lock gives a consistent pair to restore after logging.
            synchronized(Logger3.config) {
                previousOffset = Logger3.config.methodOffset
                previousCount = Logger3.config.methodCount
            }
            Logger3.config.methodOffset = languageOffset
            Logger3.config.methodCount = languageCount
            try {
                Logger3
                    .d3("getLr: language = $language")
            } finally {
                // 输出日志后恢复之前的配置，除非其间已被其他调用修改
                synchronized(Logger3.config) {
                    if (Logger3.config.methodOffset == languageOffset && Logger3.config.methodCount == languageCount) {
                        Logger3.config.methodOffset = previousOffset
                        Logger3.config.methodCount = previousCount
                    }
                }
            }
        }

        val langCode = when {
            // Any language not in the set, other than zh and iw, logs a warning and resolves to
            // null; for example, xx gives null.
            !supportedLanguages.contains(language) && language != "zh" && language != "iw" -> {
                val warnOffset = Logger3.config.methodOffset
                val warnCount = Logger3.config.methodCount
                if (Logger3.config.isEnabled) {
                    var previousOffset = 0
                    var previousCount = 0
                    synchronized(Logger3.config) {
                        previousOffset = Logger3.config.methodOffset
                        previousCount = Logger3.config.methodCount
                    }
                    Logger3.config.methodOffset = warnOffset
                    Logger3.config.methodCount = warnCount
                    try {
                        Logger3
                            .w("Unsupported language: $language, using default lr value.")
                    } finally {
                        synchronized(Logger3.config) {
                            if (Logger3.config.methodOffset == warnOffset && Logger3.config.methodCount == warnCount) {
                                Logger3.config.methodOffset = previousOffset
                                Logger3.config.methodCount = previousCount
                            }
                        }
                    }
                }

                null
            }

            language == "zh" -> {
                val country = Locale.getDefault().country
                // The country decides the Chinese variant: TW or HK, in any case, give lang_zh-TW,
                // and every other country, even an empty one, gives lang_zh-CN.
                if (country.equals("TW", ignoreCase = true) || country.equals("HK", ignoreCase = true)) {
                    "lang_zh-TW"
                } else {
                    "lang_zh-CN"
                }
            }

            // iw maps to lang_he, and other supported codes are simply prefixed, so fr gives
            // lang_fr.
            language == "iw" -> "lang_he"
            else -> "lang_$language"
        }

        val resultOffset = Logger3.config.methodOffset
        val resultCount = Logger3.config.methodCount
        if (Logger3.config.isEnabled) {
            var previousOffset = 0
            var previousCount = 0
            synchronized(Logger3.config) {
                previousOffset = Logger3.config.methodOffset
                previousCount = Logger3.config.methodCount
            }
            Logger3.config.methodOffset = resultOffset
            Logger3.config.methodCount = resultCount
            try {
                Logger3
                    .d3("getLr: lr = $langCode")
            } finally {
                synchronized(Logger3.config) {
                    if (Logger3.config.methodOffset == resultOffset && Logger3.config.methodCount == resultCount) {
                        Logger3.config.methodOffset = previousOffset
                        Logger3.config.methodCount = previousCount
                    }
                }
            }
        }

        // Null comes back only for unsupported languages.
        return langCode
    }
}
